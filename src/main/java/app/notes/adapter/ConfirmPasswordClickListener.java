/*
 * A dialog click handler that FolderClickListener passes to AppUtils.showCheckboxDialog. On click
 * it hands its stored folder and note to NoteViewHolder.removeNoteFromList, which saves the note
 * and moves it.
 */
package app.notes.adapter;

import app.notes.Note;
import app.notes.NoteFolder;

public final class ConfirmPasswordClickListener implements android.content.DialogInterface.OnClickListener {

    public ConfirmPasswordClickListener(NoteViewHolder noteViewHolder, Note note, NoteFolder noteFolder) {
        this.holder = noteViewHolder;
        this.note = note;
        this.folder = noteFolder;
    }

    public final NoteViewHolder holder;
    public final Note note;
    public final NoteFolder folder;

    @Override
    public final void onClick(android.content.DialogInterface dialogInterface, int which) {
        NoteViewHolder noteViewHolder = this.holder;
        Note note = this.note;
        // The which argument is never read, so any button routed to this listener performs the
        // move.
        noteViewHolder.removeNoteFromList(this.folder, note);
    }
}
