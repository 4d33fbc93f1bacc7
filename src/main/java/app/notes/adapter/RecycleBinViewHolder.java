/*
 * Holds one recycle-bin card's views and handles its taps. The constructor looks up the views and
 * records the unscaled text sizes that RecycleBinAdapter's bind scales from. A tap on the card
 * lifts the text's line limit. A tap on move_button loads the note's attachments and opens a
 * folder picker whose selection goes to a MultiClickListener built with this holder.
 * moveNoteToFolder writes the note into a chosen folder in one database transaction.
 */
package app.notes.adapter;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.selverel.zaldero.R;
import com.google.android.gms.internal.play_billing.A_2;

import app.handlers.FolderListDialogFragment;
import app.handlers.MultiClickListener;
import app.notes.Note;
import app.notes.NoteFolder;
import app.notes.db.DatabaseHelper;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import zaldero.util.AppUtils;
import storage.DbUtils;

public final class RecycleBinViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Supplies the context for strings, toasts and the fragment manager, and the notes list that
     * onClick locks on.
     */
    public final RecycleBinAdapter adapter;
    /**
     * Replaced on every bind, so a tap acts on the note currently shown.
     */
    public Note note;
    public final LinearLayout headerLayout;
    public final LinearLayout checklistHolder;
    public final LinearLayout colorLayout;
    public final CardView card;
    public final TextView titleView;
    public final TextView contentView;
    public final LinearLayout checklistLayout;

    public final ImageButton folderButton;
    public final TextView dateView;

    public final LinearLayout imagesLayout;
    public final float titleTextSize;
    public final float contentTextSize;
    public final HorizontalScrollView imageScroll;

    public RecycleBinViewHolder(RecycleBinAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        // The inflated root view itself is the card.
        card = (CardView) view;
        headerLayout = view.findViewById(R.id.header_layout);
        // These ids differ from the field names: checklistHolder is days_container and colorLayout
        // is body_layout, which takes the note's background.
        checklistHolder = view.findViewById(R.id.days_container);
        colorLayout = view.findViewById(R.id.body_layout);
        titleView = view.findViewById(R.id.title_view);
        contentView = view.findViewById(R.id.preview_view);
        // Checklist rows are drawn into action_container2.
        checklistLayout = view.findViewById(R.id.action_container2);
        // folderButton is the move_button view, so its taps reach the move_button branch of
        // onClick.
        folderButton = view.findViewById(R.id.move_button);
        dateView = view.findViewById(R.id.edited_view);

        // Sizes are read once, in pixels, before any bind changes them. Reading them again on each
        // bind would add A_2.notesFontSize once more every time.
        titleTextSize = titleView.getTextSize();
        contentTextSize = contentView.getTextSize();
        imagesLayout = view.findViewById(R.id.attachments_container);
        imageScroll = view.findViewById(R.id.scroll_view);
    }

    @Override
    public void onClick(View v) {
        // Both the card and folderButton share this handler and are told apart by view id.
        int vId = v.getId();

        if (vId == R.id.card_view) {
            // A tap on the card removes the text's line limit.
            titleView.setMaxLines(Integer.MAX_VALUE);
        } else if (vId == R.id.move_button) {
            Note note = this.note;
            // Attachment data is loaded by note id before the picker opens.
            AppUtils.loadPicturesWithData(note.attachments, note.id);
            synchronized (adapter.notes) {
                // adapter.context must be a FragmentActivity or this cast throws.
                FragmentManager fragmentManager = ((FragmentActivity) adapter.context).getSupportFragmentManager();
                // The picker is created with -1 and shown under the tag "folder_dialog".
                FolderListDialogFragment dialog = FolderListDialogFragment.newInstance(-1);

                dialog.pathText = adapter.context.getString(R.string.notefolder);
                // The selection is handed to a MultiClickListener of kind 5, given this holder and
                // the dialog.
                dialog.selectListener = new MultiClickListener(this, 5, dialog);

                dialog.show(fragmentManager, "folder_dialog");

            }
        }

    }

    /**
     * noteFolder must not be null. With update true, the note, its checklist items (when
     * checklistMode is 1) and its pictures are written before the note is restored to noteFolder's
     * folderId. Everything shares one transaction and the method returns true only on commit. Only
     * the database changes, not adapter.notes.
     */
    public boolean moveNoteToFolder(Note note, NoteFolder noteFolder, boolean update) {
         boolean operationSuccessful = false;
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            if (update) {
                AppUtils.saveNote(note);
                if (note.checklistMode == 1)
                    A_2.updateChecklistItems(note.checklistItems);
                AppUtils.updatePictures(note.attachments);
            }
            AppUtils.restoreNoteToFolder(noteFolder.folderId, note);

            db.setTransactionSuccessful();
            operationSuccessful = true;
        } catch (Exception e) {
            // A failure shows a toast with the exception message, and the transaction is then
            // ended without committing.
            Toast.makeText(adapter.context, adapter.context.getString(R.string.error_update_notes) + " \n" + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            DbUtils.endTransaction(db);
        }
        return operationSuccessful;
    }


}
