package model;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.play_billing.A_2;
import com.selverel.zaldero.activities.MainActivity;

import java.util.Collections;

import app.notes.Note;
import app.notes.adapter.NotesAdapter;

/**
 * Swiping a note sideways moves it to the recycle bin (NotesAdapter.openNote); dragging it
 * swaps its Pos with the neighbour's. Nothing moves while a worker task uses the list, and
 * notes are not dragged in search results or when they are sorted by title.
 */
public final class SwipeCallback extends ItemTouchHelper.Callback {
    public final NotesAdapter adapter;

    public SwipeCallback(NotesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        MainActivity activity = (MainActivity) adapter.hostActivity;
        Thread worker = activity.workerThread;
        if (worker != null && worker.isAlive()) {
            return 0;
        }
        int dragFlags = activity.searchMode || A_2.sortNotesByTitle ? 0 : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from < 0 || to < 0) {
            return false;
        }
        synchronized (adapter.notes) {
            Note first = adapter.notes.get(from);
            Note second = adapter.notes.get(to);
            int pos = first.position;
            first.position = second.position;
            second.position = pos;
            if (!adapter.swapNotes(first, second)) {
                second.position = first.position;
                first.position = pos;
                return false;
            }
            Collections.swap(adapter.notes, from, to);
        }
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        Note note = adapter.notes.get(position);
        adapter.openNote(position);
        // A note that was not removed (or waits for the dialog) is drawn back in place.
        if (adapter.notes.contains(note)) {
            adapter.notifyItemChanged(position);
        }
    }
}
