// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package textview;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class ActionModeCallbackWrapper implements ActionMode.Callback {

    public ActionMode.Callback wrappedCallback;

    public ActionModeCallbackWrapper(ActionMode.Callback callback, TextView textView) {
        wrappedCallback = callback;
    }

    /**
     * Returns false without calling wrappedCallback; the AndroidX wrapper delegates each call.
     */
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    public void onDestroyActionMode(ActionMode mode) {
    }
}
