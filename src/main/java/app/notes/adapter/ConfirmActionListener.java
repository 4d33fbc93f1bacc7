/*
 * Dialog button handler that asks the adapter to delete the captured note at its captured list
 * position, passing true as the third argument; the index of the pressed button is ignored.
 */
package app.notes.adapter;

import android.content.DialogInterface;

import app.notes.Note;

public final class ConfirmActionListener implements DialogInterface.OnClickListener {

    public final NotesAdapter adapter;
    public final Note note;
    public final int position;

    public ConfirmActionListener(NotesAdapter adapter, Note note, int position) {
        this.adapter = adapter;
        this.note = note;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.deleteNote(note, position, true);
    }
}
