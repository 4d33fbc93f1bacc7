package listeners;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.selverel.zaldero.activities.MainActivity;

import zaldero.util.AppUtils;

/**
 * Shows the number of notes in the current folder beside the drawer's counter item when the
 * drawer opens.
 */
public final class DrawerCounterListener extends DrawerLayout.SimpleDrawerListener {
    public final MainActivity activity;

    public DrawerCounterListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        activity.navCounterView.setText(String.valueOf(AppUtils.countNotesInFolder(activity.currentFolderId)));
    }
}
