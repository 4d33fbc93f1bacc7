package app.notes.adapter;

import android.content.DialogInterface;

/**
 * Dialog handler that redraws the item at the stored position, whichever button was
 * pressed.
 */
public final class ItemActionListener implements DialogInterface.OnClickListener {

    public final NotesAdapter adapter;
    public final int position;

    public ItemActionListener(NotesAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.notifyItemChanged(position);
    }
}
