/*
 * Serves as the selection listener of the folder picker opened for one note row, and moves the
 * note into the chosen folder. Mode 0 comes from the row's folder button and writes through
 * NoteViewHolder.saveNoteRecord. Any other mode comes from the popup menu and writes through
 * updateNoteRecord or removeNoteFromList, after comparing the password state of the current folder
 * and the target folder. Both paths read the choice from the picker's adapter. A move into a
 * protected folder goes through a ConfirmInputDialog whose PasswordDialogClickListener uses the
 * same mode number as the path (0 or 1).
 */
package app.notes.adapter;

import android.view.View;

import com.selverel.zaldero.R;
import com.google.android.gms.internal.play_billing.A_2;

import app.compat.CompatUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import app.handlers.ConfirmInputDialog;
import app.handlers.FolderListDialogFragment;
import listeners.DialogCallback;
import app.notes.Note;
import app.notes.NoteFolder;
import zaldero.util.AppUtils;

public final class FolderClickListener implements android.view.View.OnClickListener {

    // 0: folder chosen from the folder button, other: folder chosen from the popup menu
    public final int mode;

    public FolderClickListener(NoteViewHolder noteViewHolder, FolderListDialogFragment folderListDialogFragment, int mode) {
        this.mode = mode;
        this.holder = noteViewHolder;
        this.dialog = folderListDialogFragment;
    }

    public final NoteViewHolder holder;
    public final FolderListDialogFragment dialog;

    @Override
    public final void onClick(android.view.View view) {
        switch (this.mode) {
            case 0:
                NoteViewHolder noteViewHolder = this.holder;
                FolderListDialogFragment folderListDialogFragment = this.dialog;
                // A selectedPosition below 0 means nothing is picked. The folder is then null, a
                // long toast (duration 1 is Toast.LENGTH_LONG) asks for a choice, and the picker
                // stays open.
                int position = folderListDialogFragment.adapter.selectedPosition;
                NoteFolder selectedFolder = position >= 0 ? (NoteFolder) folderListDialogFragment.folders.get(position) : null;
                if (selectedFolder == null) {
                    android.widget.Toast.makeText(noteViewHolder.adapter.context, R.string.not_selected_folder, 1).show();
                    return;
                }
                // From here on the picker is closed on every path, including the one that opens
                // the password prompt.
                folderListDialogFragment.dismiss();
                if (selectedFolder.hasPassword()) {
                    Note note = noteViewHolder.note;
                    // The prompt is built while holding the lock on the adapter's notes list, the
                    // same monitor that openPasswordDialog and removeNoteFromList take.
                    synchronized (noteViewHolder.adapter.notes) {
                        FragmentManager fragmentManager = ((FragmentActivity) noteViewHolder.adapter.context).getSupportFragmentManager();
                        ConfirmInputDialog confirmInputDialog = ConfirmInputDialog.newInstance(selectedFolder.hint);
                        // In mode 0 the listener encrypts the note with the typed password and
                        // then calls saveNoteRecord with saveContent true.
                        confirmInputDialog.positiveListener = new PasswordDialogClickListener(noteViewHolder, confirmInputDialog, selectedFolder, note, 0);
                        confirmInputDialog.show(fragmentManager, "psw_dialog2");
                    }
                    return;
                }
                // For an unprotected target, saveContent false writes only the folder change and
                // skips text, checklist and pictures. If the write fails, saveNoteRecord has
                // already shown the error toast and the row stays.
                if (noteViewHolder.saveNoteRecord(noteViewHolder.note, selectedFolder, false)) {
                    NotesAdapter adapter = noteViewHolder.adapter;
                    adapter.notes.remove(noteViewHolder.note);
                    // The position is read after the note left the list but before the adapter is
                    // notified, so it still points at this row's slot.
                    noteViewHolder.adapter.notifyItemRemoved(noteViewHolder.getAdapterPosition());
                    View folderButton = noteViewHolder.folderButton;
                    com.google.android.material.snackbar.Snackbar.make(folderButton, folderButton.getContext().getString(R.string.message_note_moved_to_another_folder), com.google.android.material.snackbar.Snackbar.LENGTH_SHORT).show();
                }
                break;
            default:
                NoteViewHolder noteViewHolder2 = this.holder;
                FolderListDialogFragment folderListDialogFragment2 = this.dialog;
                int position2 = folderListDialogFragment2.adapter.selectedPosition;
                NoteFolder targetFolder = position2 >= 0 ? (NoteFolder) folderListDialogFragment2.folders.get(position2) : null;
                NotesAdapter adapter3 = noteViewHolder2.adapter;
                if (targetFolder == null) {
                    android.widget.Toast.makeText(adapter3.context, R.string.not_selected_folder, 1).show();
                    return;
                }
                folderListDialogFragment2.dismiss();
                // The current folder is looked up from note.folderId. If it is not found, the click
                // does nothing further.
                NoteFolder currentFolder = CompatUtils.getFolderById(noteViewHolder2.note.folderId);
                if (currentFolder != null) {
                    // Protected to unprotected asks for confirmation, unless A_2.noAskMoveLockedNote is set, in
                    // which case the move runs directly. Unprotected to unprotected only updates
                    // the folder. Any move into a protected folder asks for its password.
                    if (currentFolder.hasPassword()) {
                        if (!targetFolder.hasPassword()) {
                            if (!A_2.noAskMoveLockedNote) {
                                // ConfirmPasswordClickListener later calls removeNoteFromList,
                                // which re-saves the full note content together with the new
                                // folder.
                                AppUtils.showCheckboxDialog(adapter3.context, R.string.app_name, R.string.password_deleting_note_dialog_message, new ConfirmPasswordClickListener(noteViewHolder2, noteViewHolder2.note, targetFolder), null, new DialogCallback(5));
                                return;
                            } else {
                                noteViewHolder2.removeNoteFromList(targetFolder, noteViewHolder2.note);
                                return;
                            }
                        }
                    } else if (!targetFolder.hasPassword()) {
                        // saveContent false means only the folder is updated. The row is dropped
                        // only if that write succeeds; a failure has already produced a toast.
                        if (noteViewHolder2.updateNoteRecord(noteViewHolder2.note, targetFolder, false)) {
                            adapter3.notes.remove(noteViewHolder2.note);
                            adapter3.notifyItemRemoved(noteViewHolder2.getAdapterPosition());
                            return;
                        }
                        return;
                    }
                    // Reached for protected-to-protected and unprotected-to-protected moves.
                    // openPasswordDialog wires PasswordDialogClickListener mode 1, which writes
                    // through updateNoteRecord.
                    noteViewHolder2.openPasswordDialog(targetFolder, noteViewHolder2.note);
                }
                break;
        }
    }
}
