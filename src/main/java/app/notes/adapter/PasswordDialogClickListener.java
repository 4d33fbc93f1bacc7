/*
 * Serves as the positive listener of a folder password dialog. The three modes run the same steps
 * and differ in holder type and writer. Mode 0 uses NoteViewHolder.saveNoteRecord and shows a
 * Snackbar, mode 1 uses NoteViewHolder.updateNoteRecord and shows none, and other modes use
 * RecycleBinViewHolder.moveNoteToFolder. Mode 0 comes from the folder button's picker and mode 1
 * from NoteViewHolder.openPasswordDialog. An empty or wrong password only shows a toast and leaves
 * the dialog open; once unlock succeeds, the dialog is dismissed whatever the outcome of the
 * encryption and the write.
 */
package app.notes.adapter;

import android.view.View;
import android.widget.EditText;

import com.selverel.zaldero.R;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import app.handlers.ConfirmInputDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.notes.Attachment;
import app.notes.ChecklistItem;
import app.notes.Note;
import app.notes.NoteFolder;
import zaldero.util.AppUtils;

/**
 * Positive-button handler of the folder password dialog. It checks the typed password, encrypts
 * the note in memory and moves it. The note's fields are put back whenever encryption or the
 * database write fails.
 */
public final class PasswordDialogClickListener implements android.view.View.OnClickListener {

    // 0: move by saving the note record, 1: move by updating the note record, other: alternate holder
    public final int mode;

    public PasswordDialogClickListener(RecyclerView.ViewHolder viewHolder, ConfirmInputDialog confirmInputDialog, NoteFolder noteFolder, Note note, int mode) {
        this.mode = mode;
        this.holder = viewHolder;
        this.dialog = confirmInputDialog;
        this.folder = noteFolder;
        this.note = note;
    }

    /**
     * Typed as the base ViewHolder because the default mode needs a RecycleBinViewHolder, while
     * modes 0 and 1 cast it to NoteViewHolder.
     */
    public final RecyclerView.ViewHolder holder;
    public final ConfirmInputDialog dialog;
    public final NoteFolder folder;
    public final Note note;

    @Override
    public final void onClick(android.view.View view) {
        Note note = this.note;
        NoteFolder folder = this.folder;
        ConfirmInputDialog dialog = this.dialog;
        RecyclerView.ViewHolder holder = this.holder;
        switch (this.mode) {
            case 0:
                NoteViewHolder noteViewHolder = (NoteViewHolder) holder;
                // requireDialog throws when the fragment has no dialog, so this listener only
                // works while the prompt is showing.
                EditText editText = (EditText) dialog.requireDialog().findViewById(R.id.et_password);
                // An empty entry is rejected before unlock is called, with a long toast, and the
                // prompt stays open.
                if (editText.getText().toString().isEmpty()) {
                    android.widget.Toast.makeText(noteViewHolder.adapter.context, R.string.empty_password, 1).show();
                } else if (folder.unlock(editText.getText().toString())) {
                    // Keep the original contents so they can be restored if the move fails
                    String text = note.text;
                    // Strings are immutable, so keeping the old references is enough to restore
                    // text and heading later.
                    String heading = note.heading;
                    // The checklist and attachment lists are held by reference, so encryptFields
                    // can change them in place. The copies taken here are what copyInto writes back
                    // on failure.
                    ArrayList checklistItems = note.checklistItems;
                    int checklistMode = note.checklistMode;
                    ArrayList checklistCopy = null;
                    if (checklistMode == 1) {
                        // Only checklist notes get a checklist copy. Every restore below checks
                        // the same mode, so a null copy is never passed to copyInto.
                        checklistCopy = ChecklistItem.copyList(checklistItems);
                    }
                    ArrayList attachments = note.attachments;
                    // Attachments are copied whatever the checklistMode.
                    ArrayList attachmentsCopy = Attachment.copyList(attachments);
                    try {
                        // The typed password and the folder's salt are the inputs to
                        // encryption. The same pair unlocked the folder just above.
                        note.encryptFields(editText.getText().toString(), folder.salt);
                    } catch (GeneralSecurityException | UnsupportedEncodingException e) {
                        // On an encryption failure the original fields are restored and an error
                        // dialog is shown. Returning here skips the move, and the note stays in
                        // the list.
                        e.printStackTrace();
                        note.text = text;
                        note.heading = heading;
                        if (checklistMode == 1) {
                            ChecklistItem.copyInto(checklistCopy, checklistItems);
                        }
                        Attachment.copyInto(attachmentsCopy, attachments);
                        // The message inserts the exception's message into the decoding_error
                        // format string.
                        AppUtils.showMessageDialog(noteViewHolder.adapter.context, noteViewHolder.adapter.context.getString(R.string.error), String.format(noteViewHolder.adapter.context.getString(R.string.decoding_error), e.getMessage()));
                        // The prompt closes after an encryption failure, unlike after an empty or
                        // wrong password.
                        dialog.dismiss();
                        return;
                    }
                    // Passing true writes the encrypted content along with the new folder in one
                    // transaction. The note leaves the adapter list only if that write succeeded.
                    if (noteViewHolder.saveNoteRecord(note, folder, true)) {
                        NotesAdapter adapter = noteViewHolder.adapter;
                        adapter.notes.remove(note);
                        noteViewHolder.adapter.notifyItemRemoved(noteViewHolder.getAdapterPosition());
                        // The Snackbar is anchored on the row's folder button.
                        View folderButton = noteViewHolder.folderButton;
                        com.google.android.material.snackbar.Snackbar.make(folderButton, folderButton.getContext().getString(R.string.message_note_moved_to_another_folder), com.google.android.material.snackbar.Snackbar.LENGTH_SHORT).show();
                    } else {
                        // The write failed, so the in-memory note is put back to its state before
                        // encryption. saveNoteRecord has already shown the database error.
                        note.text = text;
                        note.heading = heading;
                        if (checklistMode == 1) {
                            ChecklistItem.copyInto(checklistCopy, checklistItems);
                        }
                        Attachment.copyInto(attachmentsCopy, attachments);
                    }
                    // Dismissed after both outcomes of the write.
                    dialog.dismiss();
                } else {
                    android.widget.Toast.makeText(noteViewHolder.adapter.context, R.string.error_incorrect_password, 1).show();
                }
                break;
            // Same steps as mode 0, but the move is written through updateNoteRecord and no
            // Snackbar follows a success.
            case 1:
                NoteViewHolder noteViewHolder2 = (NoteViewHolder) holder;
                EditText editText2 = (EditText) dialog.requireDialog().findViewById(R.id.et_password);
                if (editText2.getText().toString().isEmpty()) {
                    android.widget.Toast.makeText(noteViewHolder2.adapter.context, R.string.empty_password, 1).show();
                } else if (folder.unlock(editText2.getText().toString())) {
                    String text2 = note.text;
                    String heading2 = note.heading;
                    ArrayList checklistItems2 = note.checklistItems;
                    int checklistMode2 = note.checklistMode;
                    ArrayList checklistCopy2 = null;
                    if (checklistMode2 == 1) {
                        checklistCopy2 = ChecklistItem.copyList(checklistItems2);
                    }
                    ArrayList attachments2 = note.attachments;
                    ArrayList attachmentsCopy2 = Attachment.copyList(attachments2);
                    try {
                        note.encryptFields(editText2.getText().toString(), folder.salt);
                    } catch (GeneralSecurityException | UnsupportedEncodingException e2) {
                        e2.printStackTrace();
                        note.text = text2;
                        note.heading = heading2;
                        if (checklistMode2 == 1) {
                            ChecklistItem.copyInto(checklistCopy2, checklistItems2);
                        }
                        Attachment.copyInto(attachmentsCopy2, attachments2);
                        AppUtils.showMessageDialog(noteViewHolder2.adapter.context, noteViewHolder2.adapter.context.getString(R.string.error), String.format(noteViewHolder2.adapter.context.getString(R.string.decoding_error), e2.getMessage()));
                        dialog.dismiss();
                        return;
                    }
                    // If the write fails, updateNoteRecord has already shown the database error
                    // toast, and only the in-memory rollback below runs.
                    if (noteViewHolder2.updateNoteRecord(note, folder, true)) {
                        NotesAdapter adapter2 = noteViewHolder2.adapter;
                        adapter2.notes.remove(note);
                        noteViewHolder2.adapter.notifyItemRemoved(noteViewHolder2.getAdapterPosition());
                    } else {
                        note.text = text2;
                        note.heading = heading2;
                        if (checklistMode2 == 1) {
                            ChecklistItem.copyInto(checklistCopy2, checklistItems2);
                        }
                        Attachment.copyInto(attachmentsCopy2, attachments2);
                    }
                    dialog.dismiss();
                } else {
                    android.widget.Toast.makeText(noteViewHolder2.adapter.context, R.string.error_incorrect_password, 1).show();
                }
                break;
            // Every mode other than 0 and 1 expects a RecycleBinViewHolder. Any other holder type
            // fails the cast.
            default:
                RecycleBinViewHolder altHolder = (RecycleBinViewHolder) holder;
                // Same password checks as the other modes, with the RecycleBinViewHolder's adapter
                // supplying the context for toasts and dialogs.
                EditText editText3 = (EditText) dialog.requireDialog().findViewById(R.id.et_password);
                if (editText3.getText().toString().isEmpty()) {
                    android.widget.Toast.makeText(altHolder.adapter.context, R.string.empty_password, 1).show();
                } else if (folder.unlock(editText3.getText().toString())) {
                    String text3 = note.text;
                    String heading3 = note.heading;
                    ArrayList checklistItems3 = note.checklistItems;
                    int checklistMode3 = note.checklistMode;
                    ArrayList checklistCopy3 = null;
                    if (checklistMode3 == 1) {
                        checklistCopy3 = ChecklistItem.copyList(checklistItems3);
                    }
                    ArrayList attachments3 = note.attachments;
                    ArrayList attachmentsCopy3 = Attachment.copyList(attachments3);
                    try {
                        note.encryptFields(editText3.getText().toString(), folder.salt);
                    } catch (GeneralSecurityException | UnsupportedEncodingException e3) {
                        e3.printStackTrace();
                        note.text = text3;
                        note.heading = heading3;
                        if (checklistMode3 == 1) {
                            ChecklistItem.copyInto(checklistCopy3, checklistItems3);
                        }
                        Attachment.copyInto(attachmentsCopy3, attachments3);
                        AppUtils.showMessageDialog(altHolder.adapter.context, altHolder.adapter.context.getString(R.string.error), String.format(altHolder.adapter.context.getString(R.string.decoding_error), e3.getMessage()));
                        dialog.dismiss();
                        return;
                    }
                    // The write goes through RecycleBinViewHolder.moveNoteToFolder with
                    // saveContent true. Success removes the note from the RecycleBinAdapter's list
                    // at this holder's position.
                    if (altHolder.moveNoteToFolder(note, folder, true)) {
                        RecycleBinAdapter adapter3 = altHolder.adapter;
                        adapter3.notes.remove(note);
                        altHolder.adapter.notifyItemRemoved(altHolder.getAdapterPosition());
                        View folderButton3 = altHolder.folderButton;
                        // getResources().getText returns a CharSequence that keeps any styling in
                        // the string resource, where mode 0 uses getString.
                        com.google.android.material.snackbar.Snackbar.make(folderButton3, folderButton3.getResources().getText(R.string.message_note_moved_to_another_folder), com.google.android.material.snackbar.Snackbar.LENGTH_SHORT).show();
                    } else {
                        // The rollback matches the other modes: the readable contents are put back
                        // and the note stays in the recycle bin list.
                        note.text = text3;
                        note.heading = heading3;
                        if (checklistMode3 == 1) {
                            ChecklistItem.copyInto(checklistCopy3, checklistItems3);
                        }
                        Attachment.copyInto(attachmentsCopy3, attachments3);
                    }
                    dialog.dismiss();
                } else {
                    // For a wrong password the prompt stays open for another try; the note has not
                    // been touched at this point.
                    android.widget.Toast.makeText(altHolder.adapter.context, R.string.error_incorrect_password, 1).show();
                }
                break;
        }
    }
}
