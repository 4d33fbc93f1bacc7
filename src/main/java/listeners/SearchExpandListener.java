package listeners;

import android.view.MenuItem;
import android.view.View;

import com.selverel.zaldero.activities.MainActivity;

/**
 * Opening the search action enters search mode; closing it leaves it and reloads the folder.
 * Pending edits are saved first each time, because the list is then replaced.
 */
public final class SearchExpandListener implements MenuItem.OnActionExpandListener {
    public final MainActivity activity;

    public SearchExpandListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        activity.saveNoteChanges();
        activity.searchMode = true;
        activity.searchQuery = null;
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        activity.saveNoteChanges();
        activity.searchMode = false;
        activity.searchQuery = null;
        activity.searchHintText.setVisibility(View.GONE);
        activity.refreshNotes();
        return true;
    }
}
