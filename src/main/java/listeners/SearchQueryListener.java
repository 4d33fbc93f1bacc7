package listeners;

import android.widget.SearchView;

import com.selverel.zaldero.activities.MainActivity;

/**
 * A submitted query closes the keyboard and is left to the SearchView, which sends ACTION_SEARCH
 * to MainActivity.onNewIntent.
 */
public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final MainActivity activity;

    public SearchQueryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.searchView.clearFocus();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
