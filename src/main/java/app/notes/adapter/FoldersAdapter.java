/*
 * Binds the folder list to rows that show the name, the note count and a lock icon for protected
 * folders, and handles every row tap in one onClick keyed by view id. Tapping a title hands the
 * folder id back to the calling activity as its result and finishes it. The edit button hands
 * renaming over to FoldersActivity's own edit field. The delete button picks one of three
 * confirmations, whose DeleteClickListener calls deleteFolder back and then drops the row. The
 * host activity is cast both to FolderSelectionListener and to FoldersActivity, so it must be
 * both.
 */
package app.notes.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selverel.zaldero.R;
import com.selverel.zaldero.activities.FoldersActivity;
import com.selverel.zaldero.objects.EditTextWithBack;

import app.compat.CompatUtils;
import app.notes.db.DatabaseHelper;
import storage.DbUtils;
import app.notes.NoteFolder;
import zaldero.util.AppUtils;

import java.util.ArrayList;

public final class FoldersAdapter extends ArrayAdapter implements View.OnClickListener {

    public final LayoutInflater inflater;
    public final ArrayList folders;
    public final FolderSelectionListener host;
    /**
     * -1 means no row is checked. getView compares each position against this value, although this
     * adapter keeps the radio buttons hidden.
     */
    public int selectedPosition = -1;

    public FoldersAdapter(Activity context, ArrayList folders) {
        super(context, R.layout.listitem_folder, folders);
        inflater = LayoutInflater.from(context);
        this.folders = folders;
        // Throws ClassCastException at construction if the activity does not implement
        // FolderSelectionListener.
        host = (FolderSelectionListener) context;
    }

    public int getCount() {
        return folders.size();
    }

    public Object getItem(final int position) {
        return (NoteFolder)folders.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FolderRowHolder rh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_folder, parent, false);
            rh = new FolderRowHolder();
            rh.deleteButton = (ImageButton)convertView.findViewById(R.id.ib_delete);
            rh.editButton = (ImageButton)convertView.findViewById(R.id.ib_edit);
            rh.cancelButton = (ImageButton)convertView.findViewById(R.id.ib_cancel);
            rh.titleView = (TextView)convertView.findViewById(R.id.tv_title);
            rh.editText = (EditTextWithBack)convertView.findViewById(R.id.et_edit);
            rh.countView = (TextView)convertView.findViewById(R.id.tv_info);
            rh.pinnedIcon = (ImageButton)convertView.findViewById(R.id.ib_locked);
            rh.radioButton = (RadioButton)convertView.findViewById(R.id.rb_item);
            convertView.setTag(rh);
        } else {
            rh = (FolderRowHolder) convertView.getTag();
        }
        // Recycled rows are rebound in full, which also puts a reused row that was showing an
        // inline edit back into display mode.
        rh.item = (NoteFolder)folders.get(position);
        rh.titleView.setText(rh.item.name);
        rh.titleView.setVisibility(RelativeLayout.VISIBLE);
        // Title and radio views are tagged with their Integer position, and the buttons with the
        // holder itself. onClick casts getTag to match, so the two kinds of tag must not be
        // swapped.
        rh.titleView.setTag(position);
        rh.titleView.setOnClickListener(this);

        rh.radioButton.setChecked(position == selectedPosition);
        rh.radioButton.setTag(position);
        rh.radioButton.setOnClickListener(this);

        rh.editText.setText(rh.item.name);
        rh.editText.setVisibility(RelativeLayout.GONE);

        rh.deleteButton.setVisibility(RelativeLayout.VISIBLE);
        rh.deleteButton.setTag(rh);
        rh.deleteButton.setOnClickListener(this);

        rh.cancelButton.setTag(rh);
        rh.cancelButton.setOnClickListener(this);
        rh.cancelButton.setVisibility(RelativeLayout.GONE);

        Drawable d = androidx.appcompat.content.res.AppCompatResources.getDrawable(parent.getContext(), R.drawable.selector_edit);
        rh.editButton.setImageDrawable(d);
        rh.editButton.setTag(rh);
        rh.editButton.setOnClickListener(this);

        if (rh.item.hasPassword())
            rh.pinnedIcon.setVisibility(RelativeLayout.VISIBLE);
        else
            rh.pinnedIcon.setVisibility(RelativeLayout.INVISIBLE);

        // string_qty is a format string that receives the count as text, so a folder with 3 notes
        // fills its placeholder with "3". The count is looked up again on every bind.
        String folderInfo = String.format(parent.getContext().getString(R.string.string_qty), String.valueOf(AppUtils.countNotesInFolder(rh.item.folderId)));
        rh.countView.setText(folderInfo);
        rh.countView.setVisibility(RelativeLayout.VISIBLE);

        // Radio buttons stay hidden in this list, and a folder is picked by tapping its title
        // instead.
        rh.radioButton.setVisibility(RelativeLayout.GONE);

        return convertView;
    }

    public void onClick(View v) {
        int vid = v.getId();
        if(vid == R.id.rb_item) {
            selectedPosition = (Integer)v.getTag();
            notifyDataSetChanged();
        } else if(vid == R.id.tv_title) {
            // The title's tag is its position, which is used to look the folder up in the current
            // list.
            int folderId = ((NoteFolder)folders.get((Integer)v.getTag())).folderId;
            Activity activity = (FoldersActivity) host;
            Intent intent = activity.getIntent();
            if (intent != null) {
                // return the chosen folder to the caller
                Bundle bundle = new Bundle();
                // The id is nested in a Bundle under "bundle" rather than put on the intent
                // directly, so the caller has to unwrap it. The activity's own launch intent is
                // reused as the result.
                bundle.putInt("folderId", folderId);
                intent.putExtra("bundle", bundle);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        } else if(vid == R.id.ib_edit) {
            int folderId = ((FolderRowHolder)v.getTag()).item.folderId;
            FoldersActivity activity = (FoldersActivity) host;
            // Editing starts only when curMode is 0, so an edit tap while another edit is open is
            // ignored. Mode 2 marks renaming an existing folder.
            if (activity.curMode == 0) {
                // The folder is reloaded by id so the edit field gets its stored name, with the
                // cursor placed at the end of it. If the lookup fails, nothing changes and curMode
                // stays 0.
                NoteFolder folder = CompatUtils.getFolderById(folderId);
                if (folder != null) {
                    activity.folderBeingEditedId = folderId;
                    activity.folderNameEdit.setText(folder.name);
                    activity.folderNameEdit.setSelection(folder.name.length());
                    activity.curMode = 2;
                    activity.setEditMode(true);
                }
            }
        } else if(vid == R.id.ib_cancel) {
            // Restores the row to display mode: the edit field gets back the shown title, which
            // discards any typed text. The keyboard is hidden through the edit field's window
            // token, and the edit icon, delete button and count reappear.
            FolderRowHolder rh = (FolderRowHolder) v.getTag();
            rh.editText.setText(rh.titleView.getText());
            rh.titleView.setVisibility(RelativeLayout.VISIBLE);
            rh.titleView.requestLayout();
            rh.editText.setVisibility(RelativeLayout.GONE);
            Context context = getContext();
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = rh.editText;
            if(view == null)
                view = new View(context);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            Drawable d = androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.selector_edit);
            rh.editButton.setImageDrawable(d);
            rh.deleteButton.setVisibility(RelativeLayout.VISIBLE);
            rh.countView.setVisibility(RelativeLayout.VISIBLE);
        } else if(vid == R.id.ib_delete) {
            FolderRowHolder rh = (FolderRowHolder) v.getTag();
            // The list must keep at least one folder, so with a list size of 1 only a toast is
            // shown. A folder that holds notes gets a confirmation whose text and mode depend on
            // its password: mode 0 with folder_delete_message for a protected folder, and mode 1
            // with folder_delete_message2 otherwise.
            if(folders.size() < 2)
                Toast.makeText(v.getContext(), v.getContext().getString(R.string.folder_no_delete), Toast.LENGTH_SHORT).show();
            else if(AppUtils.countNotesInFolder(rh.item.folderId) > 0)
                if(rh.item.hasPassword())
                    AppUtils.showConfirmDialog(getContext(), R.string.action_delete, R.string.folder_delete_message, new DeleteClickListener(this, rh, 0));
                else
                    AppUtils.showConfirmDialog(getContext(), R.string.action_delete, R.string.folder_delete_message2, new DeleteClickListener(this, rh, 1));
            else {
                Context context = getContext();
                String title = getContext().getString(R.string.delete_folder_title);
                // The #s# marker in the message is replaced by the folder name. Mode 2 makes the
                // listener delete only the folder record.
                String message = getContext().getString(R.string.delete_folder_message).replace("#s#", rh.item.name);
                DeleteClickListener listener = new DeleteClickListener(this, rh, 2);
                // non-cancelable dialog: "no" dismisses, "yes" deletes the empty folder
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
                builder.setTitle(title);
                builder.setCancelable(false);
                builder.setMessage(message);
                builder.setNegativeButton(android.R.string.no, null);
                builder.setPositiveButton(android.R.string.yes, listener);
                builder.create().show();
            }
        }
    }

    /**
     * Runs every step inside one transaction and returns false, after showing the error, if any
     * step throws; DeleteClickListener then keeps the row. With deleteNotes true, which is used
     * for empty folders, only the folder record is deleted.
     */
    public boolean deleteFolder(NoteFolder f, boolean deleteNotes) {
        boolean result = true;
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        db.beginTransaction();
        try {
            if(deleteNotes) {
                CompatUtils.deleteFolder(f);
            } else {
                // A protected folder loses its notes first. Then CheckItems and Pictures rows
                // whose NoteId no longer matches any Notes._id are purged, with a change notice
                // after each statement. For any other folder, its id goes to
                // markFolderNotesDeleted before the folder is deleted, and no child rows are
                // touched.
                if(f.hasPassword()) {
                    AppUtils.deleteNotesInFolder(f.folderId);
                    CompatUtils.deleteFolder(f);
                    DatabaseHelper.getInstance().getDatabase().execSQL("delete from CheckItems where NoteId not in (select Notes._id from Notes)");
                    DatabaseHelper.getInstance().notifyChanged();
                    DatabaseHelper.getInstance().getDatabase().execSQL("delete from Pictures where NoteId not in (select Notes._id from Notes)");
                    DatabaseHelper.getInstance().notifyChanged();
                } else {
                    AppUtils.markFolderNotesDeleted(f.folderId);
                    CompatUtils.deleteFolder(f);
                }
            }
            // Reached only if no step threw; the finally block ends the transaction in either
            // case.
            db.setTransactionSuccessful();
        } catch(Exception e) {
            result = false;
            // The error text is the alert_error string, a space and a newline, then the exception
            // message.
            Toast.makeText(getContext(), (new StringBuilder()).append(getContext().getString(R.string.alert_error)).append(" \n").append(e.getMessage()).toString(), Toast.LENGTH_LONG).show();
        }
        finally {
            DbUtils.endTransaction(db);
        }
        return result;
    }

}
