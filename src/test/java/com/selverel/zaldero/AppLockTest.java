/*
 * Robolectric tests of the app password lock in MainActivity: setting it from the drawer, removing
 * it, cancelling the prompt, and locking again after time in the background. Each test launches
 * MainActivity through AppTestBase, answers the "psw_dialog" prompt with unlock and checks the
 * stored preferences, toasts, drawer title and list contents. The dialog and type helpers come
 * from FolderLockTest. The tests share state through the default SharedPreferences and
 * App.instance's locked flag and backgroundTime.
 */
package com.selverel.zaldero;

import static com.selverel.zaldero.FolderLockTest.dialog;
import static com.selverel.zaldero.FolderLockTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.gms.internal.play_billing.A_2;
import com.selverel.zaldero.activities.MainActivity;
import com.selverel.zaldero.activities.RecycleBinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zaldero.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest extends AppTestBase {

    /**
     * The value the create dialog stores under "psw" for the password "1234", as the first test
     * checks; the other tests write it directly so the app starts locked.
     */
    static final String MD5_1234 = "81dc9bdb52d04dc20036dbd8313ed055";

    /**
     * The same default preferences the app reads, taken from the test's application.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Selects a drawer item as a tap would.
     */
    static void drawer(MainActivity activity, int id) {
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(id));
        // Idling the main looper runs the work the item posted before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Answers the app-lock prompt; true if it closed.
    static boolean unlock(MainActivity activity, String password) {
        // Finds the prompt that a locked start shows.
        AlertDialog ask = dialog(activity, "psw_dialog");
        type(ask, R.id.et_password, password);
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // A correct password can start a worker task that loads the list, so settle waits for it
        // and delivers its result before item counts are read.
        settle(activity);
        // A wrong password leaves the prompt showing, so the result is false.
        return !ask.isShowing();
    }

    @Test
    public void appPasswordSetInTheDrawerIsAskedAtTheNextStart() {
        // One note in the first folder: the list shows 0 items while locked and 1 once unlocked.
        AppUtils.insertNote(DataLayerTest.newNote("secret text", "Secret", DataLayerTest.firstFolderId(), 0));
        MainActivity activity = launchMain().get();
        drawer(activity, R.id.m_lock);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AlertDialog create = dialog(activity, "psw_crt_dialog");
        type(create, R.id.et_password, "1234");
        type(create, R.id.et_password_repeat, "1234");
        type(create, R.id.et_password_hint, "digits");
        create.getButton(Dialog.BUTTON_POSITIVE).performClick();

        assertEquals(activity.getString(R.string.app_password_set), ShadowToast.getTextOfLatestToast());
        assertEquals(MD5_1234, prefs().getString("psw", null));
        assertEquals("digits", prefs().getString("pswHnt", null));
        assertEquals(activity.getString(R.string.menu_item_remove_lock),
                activity.navigationView.getMenu().findItem(R.id.m_lock).getTitle().toString());

        // Back finishes this activity, and the new launch stands for the next start, which must
        // ask for the password.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        MainActivity next = launchMain().get();
        // While locked, the folder title is hidden and the list stays empty.
        assertEquals(View.INVISIBLE, next.folderTitle.getVisibility());
        assertEquals(0, next.notesList.getAdapter().getItemCount());
        assertFalse(unlock(next, "4321"));
        assertEquals(next.getString(R.string.error_incorrect_password), ShadowToast.getTextOfLatestToast());
        assertEquals(0, next.notesList.getAdapter().getItemCount());
        assertTrue(unlock(next, "1234"));
        assertEquals(1, next.notesList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, next.notesList.getVisibility());
        // The correct password clears the app-wide locked flag.
        assertFalse(App.instance.locked);
        assertEquals(View.VISIBLE, next.folderTitle.getVisibility());
        assertFalse(next.isFinishing());
    }

    @Test
    public void appPasswordIsRemovedInTheDrawer() {
        // commit writes synchronously, so the password is in place before the launch reads it.
        prefs().edit().putString("psw", MD5_1234).putString("pswHnt", "digits").commit();
        MainActivity activity = launchMain().get();
        assertTrue(unlock(activity, "1234"));

        drawer(activity, R.id.m_lock);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.app_password_removed), ShadowToast.getTextOfLatestToast());
        // Removal stores empty strings rather than dropping the keys; a missing key would read
        // back as the null default.
        assertEquals("", prefs().getString("psw", null));
        assertEquals("", prefs().getString("pswHnt", null));
        assertEquals(activity.getString(R.string.menu_item_lock),
                activity.navigationView.getMenu().findItem(R.id.m_lock).getTitle().toString());
        activity.onBackPressed();
        MainActivity next = launchMain().get();
        assertEquals(View.VISIBLE, next.folderTitle.getVisibility());
        // With no password stored, the next start shows no prompt.
        assertEquals(null, next.getSupportFragmentManager().findFragmentByTag("psw_dialog"));
    }

    @Test
    public void cancellingThePromptClosesTheAppAndOtherScreensCloseWhileLocked() {
        prefs().edit().putString("psw", MD5_1234).putString("pswHnt", "digits").commit();
        MainActivity activity = launchMain().get();
        AlertDialog ask = dialog(activity, "psw_dialog");
        // The neutral button shows the stored hint as a toast.
        ask.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        assertEquals("digits", ShadowToast.getTextOfLatestToast());

        // The negative button cancels the prompt, which finishes the activity and leaves the app
        // locked.
        ask.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(App.instance.locked);

        // the recycle bin, opened from the drawer of an unlocked main screen, then while locked
        MainActivity unlocked = launchMain().get();
        assertTrue(unlock(unlocked, "1234"));
        drawer(unlocked, R.id.m_recycle_bin);
        Intent bin = shadowOf(unlocked).getNextStartedActivity();
        assertEquals(RecycleBinActivity.class.getName(), bin.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(RecycleBinActivity.class, bin).setup().get().isFinishing());
        // Setting the flag directly stands for a locked app, so the same intent now opens a
        // RecycleBinActivity that finishes at once.
        App.instance.locked = true;
        assertTrue(Robolectric.buildActivity(RecycleBinActivity.class, bin).setup().get().isFinishing());
    }

    @Test
    public void appLocksAgainAfterTheTimeoutInTheBackground() {
        prefs().edit().putString("psw", MD5_1234).putString("pswHnt", "digits").commit();
        ActivityController<MainActivity> controller = launchMain();
        MainActivity activity = controller.get();
        assertTrue(unlock(activity, "1234"));

        // a minute less than the timeout in the background: no prompt
        controller.pause().stop();
        // Moves the background start back one minute less than the timeout; with autoLockMinutes 5
        // that is 240000 ms, short of 300000.
        App.instance.backgroundTime = System.currentTimeMillis() - (A_2.autoLockMinutes - 1) * 60000L;
        controller.restart().resume();
        settle(activity);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("psw_dialog"));

        controller.pause().stop();
        // One minute past the timeout, so the restart shows the prompt again.
        App.instance.backgroundTime = System.currentTimeMillis() - (A_2.autoLockMinutes + 1) * 60000L;
        controller.restart().resume();
        settle(activity);
        // The locked screen hides the folder title, as at a locked start.
        assertEquals(View.INVISIBLE, activity.folderTitle.getVisibility());
        assertTrue(unlock(activity, "1234"));
    }
}
