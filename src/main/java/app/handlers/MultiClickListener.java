/*
 * Handles view clicks for several screens. It chooses its behaviour by an action code fixed at
 * construction and casts target and extra to the types that code needs. Code 0 sets up a password,
 * 1 handles password entry, 2 runs snackbar actions, 3 deletes a checklist item and 4 ticks one,
 * and any other code moves a recycle-bin note to a folder. The checklist actions write to the
 * database first, inside a transaction. They change the in-memory note and views only after the
 * write succeeds, and restore the model if it fails.
 */
package app.handlers;

import com.selverel.zaldero.R;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selverel.zaldero.activities.EditNoteListActivity;
import com.selverel.zaldero.activities.MainActivity;
import com.google.android.gms.internal.play_billing.A_2;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import app.notes.ChecklistItem;
import app.notes.Note;
import app.notes.NoteFolder;
import app.notes.adapter.RecycleBinViewHolder;
import app.notes.adapter.PasswordDialogClickListener;
import app.notes.db.DatabaseHelper;
import app.task.SaveNoteTask;
import zaldero.util.AppUtils;
import app.compat.CompatUtils;
import storage.DbUtils;
import com.google.android.material.snackbar.Snackbar;

public final class MultiClickListener implements View.OnClickListener {
    public final int action;
    /**
     * What these hold depends on action; each case of onClick casts them to the types that code
     * expects.
     */
    public final Object target, extra;

    public MultiClickListener(Object target, int what, Object extra)
    {
        action = what;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
       switch (action) { case 0: {
        AlertDialogFragment f = (AlertDialogFragment)target;
        // extra is the fragment's AlertDialog, so the fields are looked up in the dialog's content
        // rather than in a fragment view.
        AppCompatDialog fragmentDialog = (AlertDialog)extra;
        EditText etPic = fragmentDialog.findViewById(R.id.et_password);
        EditText etRe = fragmentDialog.findViewById(R.id.et_password_repeat);
        EditText etHint = fragmentDialog.findViewById(R.id.et_password_hint);
        // If either field is empty, a toast is shown and the dialog stays open, because this
        // listener replaced the button's default dismiss.
        if(etPic.getText().toString().isEmpty() | etRe.getText().toString().isEmpty()) {
            Toast.makeText(f.getContext(), R.string.password_fields_empty, Toast
                    .LENGTH_LONG).show();
        } else {
            if (!etPic.getText().toString().equals(etRe.getText().toString())) {
                Toast.makeText(f.getContext(), R.string.passwords_differ, Toast
                        .LENGTH_LONG).show();
            } else {
                AlertDialogListener listener = f.listener;
                String newPassword = etPic.getText().toString();
                String newHint = etHint.getText().toString();
                int requestCode = f.requestCode;
                MainActivity activity = (MainActivity)listener;
                // Request code 0 stores the md5Hex digest and hint in A_2's fields, passes them to
                // A_2.saveString under the keys psw and pswHnt, and refreshes the navigation
                // items. Request code 1 shows progress and starts a SaveNoteTask over the current
                // folder's notes with the new password and hint. A request made while that worker
                // thread is still alive starts nothing, but the dialog still closes.
                switch (requestCode) {
                    case 0: {
                        String md5Str =  CompatUtils.md5Hex(newPassword);
                        A_2.appPasswordMd5 = md5Str;
                        A_2.appPasswordHint = newHint;
                        A_2.saveString(md5Str, "psw");
                        A_2.saveString(newHint, "pswHnt");
                        activity.updateNavigationItems();
                        Toast.makeText(activity, R.string.app_password_set, Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 1: {
                        if (activity.workerThread == null || !activity.workerThread.isAlive()) {
                            activity.showProgress(R.string.locking_folder);
                            android.support.v4.media.session.a_2.lockOrientation(activity, true);
                            activity.currentPassword = newPassword;
                            activity.workerThread = new SaveNoteTask(activity.notes, activity.uiHandler, activity.currentFolderId, newPassword, newHint);
                            activity.workerThread.start();
                        }
                        break;
                    }
                }
                // Reached only when both entries matched; with any other request code the dialog
                // simply closes.
                fragmentDialog.dismiss();
            }
        }
    } return;
case 1: {
        PasswordDialog f = (PasswordDialog)target;
        AppCompatDialog fragmentDialog = (AlertDialog)extra;
        EditText etPic = fragmentDialog.findViewById(R.id.et_password);
        // Request code 0 compares the entry's digest with the stored app password digest, and a
        // wrong or empty entry shows an error and keeps the dialog open. Codes 1 and 2 accept any
        // non-empty text and pass it to MainActivity.onDialogResult without checking it here. Any
        // other code does nothing.
        switch (f.requestCode) {
            case 0: {
                if (!etPic.getText().toString().isEmpty()
                        && CompatUtils.md5Hex(etPic.getText().toString()).equals(A_2.appPasswordMd5)) {
                    f.confirmed = true;
                    PasswordDialogListener listener = f.listener;
                    int requestCode = f.requestCode;
                    String password = etPic.getText().toString();
                    MainActivity activity = (MainActivity)listener;
                    activity.onDialogResult(password, requestCode);
                    fragmentDialog.dismiss();
                } else {
                    Toast.makeText(f.getContext(), R.string.error_incorrect_password, Toast
                            .LENGTH_LONG)
                            .show();
                }
                break;
            }
            case 1:
            case 2: {
                if (etPic.getText().toString().isEmpty()) {
                    Toast.makeText(f.getContext(), R.string.empty_password, Toast.LENGTH_LONG).show();
                } else {
                    PasswordDialogListener listener = f.listener;
                    int requestCode = f.requestCode;
                    String password = etPic.getText().toString();
                    MainActivity activity = (MainActivity)listener;
                    activity.onDialogResult(password, requestCode);
                    fragmentDialog.dismiss();
                }
                break;
            }
        }
    } return;
case 2: {
        // Runs the wrapped listener with the clicked view, then dismisses the snackbar.
        Snackbar snackbar = (Snackbar)target;
        ((View.OnClickListener)extra).onClick(view);
        snackbar.dismiss();
    } return;
case 3: {
        EditNoteListActivity activity = (EditNoteListActivity)target;
        ImageButton b = (ImageButton)extra;
        ChecklistItem item = (ChecklistItem)b.getTag();
        // indexOf also acts as a guard: an item that has already been removed, for example by a
        // repeated click, gives -1, and the click is ignored.
        int index = activity.note.checklistItems.indexOf(item);
        if (index < 0)
            return;
        // The item leaves the model before the database write. If the write fails, it is put back
        // at the same index, which keeps checklistItems aligned with checkBoxes and itemEditTexts.
        activity.note.checklistItems.remove(item);
        long currTime = System.currentTimeMillis();
        int noteId = activity.note.id;
        int itemId = item.id;

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        db.beginTransaction();
        // The item delete and the note's modified-time update run inside the same transaction,
        // which DbUtils.endTransaction ends on every path.
        try {
            A_2.deleteChecklistItem(itemId);
            AppUtils.updateModifiedTime(noteId, currTime);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(R.string.database_error) + " \n" + e.getMessage(),
                    Toast.LENGTH_LONG).show();
            activity.note.checklistItems.add(index, item);
            return;
        } finally {
            DbUtils.endTransaction(db);
        }

        activity.note.modifiedTime = currTime;

        // checkBoxes and itemEditTexts run parallel to checklistItems, so the same index is
        // removed from each.
        activity.checkBoxes.remove(index);
        activity.itemEditTexts.remove(index);

        LinearLayout parentLayout = (LinearLayout) b.getParent();
        // Before the row is removed, focus moves to a neighbouring row in the same section: the
        // next row, or the previous one when this row is last. When this is the only row in its
        // section, focus goes to the other section, or to noteText if that section is empty too.
        // Example: with three done rows, deleting the third (pos 2, count 3) focuses child 1.
        // Child 1 of each row is the view that takes focus.
        if (item.checked) {
            int pos = activity.doneItemsLayout.indexOfChild(parentLayout);
            int count = activity.doneItemsLayout.getChildCount();
            if (count == 1) {
                if (activity.checkItemsLayout.getChildCount() > 0) {
                    ((LinearLayout) activity.checkItemsLayout.getChildAt(activity.checkItemsLayout.getChildCount() - 1))
                            .getChildAt(1).requestFocus();
                } else {
                    activity.noteText.requestFocus();
                }
            } else {
                if (pos + 1 == count) {
                    ((LinearLayout) activity.doneItemsLayout.getChildAt(count - 2)).getChildAt(1).requestFocus();
                } else {
                    ((LinearLayout) activity.doneItemsLayout.getChildAt(pos + 1)).getChildAt(1).requestFocus();
                }
            }
            activity.doneItemsLayout.removeView(parentLayout);
        } else {
            int pos = activity.checkItemsLayout.indexOfChild(parentLayout);
            int count = activity.checkItemsLayout.getChildCount();
            if (count == 1) {
                if (activity.doneItemsLayout.getChildCount() > 0) {
                    ((LinearLayout) activity.doneItemsLayout.getChildAt(0)).getChildAt(1).requestFocus();
                } else {
                    activity.noteText.requestFocus();
                }
            } else {
                if (pos + 1 == count) {
                    ((LinearLayout) activity.checkItemsLayout.getChildAt(count - 2))
                            .getChildAt(1).requestFocus();
                } else {
                    ((LinearLayout) activity.checkItemsLayout.getChildAt(pos + 1))
                            .getChildAt(1).requestFocus();
                }
            }
            activity.checkItemsLayout.removeView(parentLayout);
        }
        if (item.checked) {
            activity.doneItemsLayout.removeView(parentLayout);
        } else {
            activity.checkItemsLayout.removeView(parentLayout);
        }

        // Deleting the last item triggers the activity's add-item click, so the list always keeps
        // at least one row.
        if (activity.note.checklistItems.isEmpty()) {
            activity.onClick(activity.addItemButton);
        }

        // The done separator is visible only while the done section has rows.
        if (activity.doneItemsLayout.getChildCount() == 0) {
            activity.doneSeparator.setVisibility(View.GONE);
        } else {
            activity.doneSeparator.setVisibility(View.VISIBLE);
        }
    } return;
case 4: {
        EditNoteListActivity activity = (EditNoteListActivity)target;
        CheckBox b = (CheckBox)extra;
        ChecklistItem item = (ChecklistItem)b.getTag();
        // The flag flips before the write because the item itself is passed to
        // updateChecklistItemState. On failure it is flipped back, so the model and views stay
        // unchanged.
        item.checked = !item.checked;
        long currTime = System.currentTimeMillis();
        int noteId = activity.note.id;

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        db.beginTransaction();
        try {
            A_2.updateChecklistItemState(item);
            AppUtils.updateModifiedTime(noteId, currTime);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            item.checked = !item.checked;
            Toast.makeText(activity, activity.getString(R.string.database_error) + " \n" + e.getMessage(),
                    Toast.LENGTH_LONG).show();
            return;
        } finally {
            DbUtils.endTransaction(db);
        }

        activity.note.modifiedTime = currTime;

        // The item's position in checklistItems also indexes the parallel checkbox and edit-text
        // lists.
        int position = activity.note.checklistItems.indexOf(item);
        CheckBox cb = (CheckBox) activity.checkBoxes.get(position);
        cb.setChecked(item.checked);
        // Checking an item adds strike-through and the primary colour, and moves its row to the
        // end of the done section. Unchecking copies the paint flags and text colour from noteText
        // and appends the row to the unchecked section.
        if (item.checked) {
            ((EditText) activity.itemEditTexts.get(position)).setPaintFlags(((EditText) activity.itemEditTexts.get(position)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ((EditText) activity.itemEditTexts.get(position)).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            activity.checkItemsLayout.removeView((LinearLayout) b.getParent());
            activity.doneItemsLayout.addView((LinearLayout) b.getParent());
        } else {
            ((EditText) activity.itemEditTexts.get(position)).setPaintFlags(activity.noteText.getPaintFlags());
            ((EditText) activity.itemEditTexts.get(position)).setTextColor(activity.noteText.getCurrentTextColor());
            activity.doneItemsLayout.removeView((LinearLayout) b.getParent());
            activity.checkItemsLayout.addView((LinearLayout) b.getParent());
        }

        if (activity.doneItemsLayout.getChildCount() == 0) {
            activity.doneSeparator.setVisibility(View.GONE);
        } else {
            activity.doneSeparator.setVisibility(View.VISIBLE);
        }
    } return;
default: {
        RecycleBinViewHolder holder = (RecycleBinViewHolder)target;
        FolderListDialogFragment fragmentDialog = (FolderListDialogFragment)extra;
        NoteFolder folder = null;
        // A selectedPosition below 0 means nothing was picked, so a toast is shown and the dialog
        // stays open.
        int pos = fragmentDialog.adapter.selectedPosition;
        if (pos >= 0)
            folder = (NoteFolder) fragmentDialog.folders.get(pos);
        if (folder == null) {
            Toast.makeText(holder.adapter.context, R.string.not_selected_folder, Toast.LENGTH_LONG).show();
            return;
        }
        fragmentDialog.dismiss();
        Note note = holder.note;
        // A folder with a password first asks for it through ConfirmInputDialog, and its
        // PasswordDialogClickListener with code 2 completes the move. Otherwise the move happens
        // now. On success the note leaves the adapter list, its row is removed from view and a
        // snackbar confirms the move.
        if (folder.hasPassword()) {
            synchronized (holder.adapter.notes) {
                FragmentActivity listener = (FragmentActivity)holder.adapter.context;
                FragmentManager fm = listener.getSupportFragmentManager();
                ConfirmInputDialog confInputFragment = ConfirmInputDialog.newInstance(folder.hint);
                confInputFragment.positiveListener = new PasswordDialogClickListener(holder, confInputFragment, folder, note, 2);
                confInputFragment.show(fm, "psw_dialog2");
            }
        } else {
            if (holder.moveNoteToFolder(holder.note, folder, false)) {
                // getAdapterPosition is still valid here, because the adapter is only told about
                // the removal on the next line.
                holder.adapter.notes.remove(holder.note);
                holder.adapter.notifyItemRemoved(holder.getAdapterPosition());
                View itemView = holder.folderButton;
                Snackbar.make(itemView, itemView.getResources().getText(R.string.message_note_moved_to_another_folder), Snackbar.LENGTH_SHORT).show();
            }
        }
    }}}
}
