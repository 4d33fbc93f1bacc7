package app.notes.adapter;

import android.content.DialogInterface;

/**
 * Dialog handler that passes the stored position and 1 to adapter.a.d, whichever button was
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
        adapter.a.d(position, 1, null);
    }
}
