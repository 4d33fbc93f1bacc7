/*
 * Click listener for a color picker dialog. The chosen item must be an Integer color, which
 * becomes the background of the note held by owner. The note is then marked unsynced, its row is
 * redrawn and the dialog closes.
 */
package app.notes;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import app.notes.adapter.NoteViewHolder;

import zaldero.util.AppUtils;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final NoteHost owner;
    public final AlertDialog dialog;
    
    public ItemClickHandler(NoteHost owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        int selectedValue = (Integer) parent.getItemAtPosition(position);
        // owner must actually be a NoteViewHolder, or this cast throws ClassCastException.
        NoteViewHolder holder = (NoteViewHolder) this.owner;
        Note note = holder.note;
        note.hasBgColor = true;
        note.bgColor = selectedValue;
        note.synced = false;
        AppUtils.updateNoteColors(note);
        int holderPosition = holder.getAdapterPosition();
        holder.adapter.notifyItemChanged(holderPosition);
        this.dialog.dismiss();
    }
}
