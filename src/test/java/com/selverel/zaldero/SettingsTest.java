/*
 * Drives the settings and about screens through their UI under Robolectric and checks the stored
 * values, the visible effects and the intents that get started. openDrawerItem opens a screen from
 * the main activity's navigation menu. prefs looks up the live settings fragment, and pick chooses
 * an entry from a list preference's dialog. The main test changes settings, returns to the main
 * screen, and checks that the new values are applied there and read again at the next start. The
 * other tests cover the about dialog's links, the missing-store case and a single back press.
 */
package com.selverel.zaldero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.internal.play_billing.A_2;
import com.google.android.material.navigation.NavigationView;
import com.selverel.zaldero.activities.MainActivity;
import com.selverel.zaldero.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.compat.CompatUtils;
import app.handlers.SettingsFragment;
import app.notes.NoteFolder;
import app.notes.adapter.NoteViewHolder;
import zaldero.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * Calls the selection handler directly instead of tapping the drawer, then idles the main
     * looper so that posted work, such as starting an activity or adding a dialog fragment, is
     * done before any assertion.
     */
    static void openDrawerItem(MainActivity main, int id) {
        MenuItem item = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
        main.onNavigationItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The settings screen's fragment; a theme change rebuilds the screen.
    static SettingsFragment prefs(ActivityController<SettingsActivity> controller) {
        // Looked up again on every call rather than kept, so an instance from before a rebuild is
        // never used.
        return (SettingsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    // A list preference's row is tapped and the entry at index picked in its dialog.
    static void pick(ActivityController<SettingsActivity> controller, String key, int index) {
        // The first idle lets the choice dialog show; the second lets the change be saved and any
        // rebuild finish before the caller reads the fragment again.
        prefs(controller).findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // getChildAt(index) only works while the entry is one of the rows already laid out in the
        // dialog; the same index serves as both position and id.
        list.performItemClick(list.getChildAt(index), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsAreSavedAppliedOnReturnAndReadAtNextStart() {
        // The names are chosen so that title sorting changes the order: "Notes" comes before
        // "Zeta" and "apple" before "banana", while the newest-first order seen on the main screen
        // would put banana first.
        NoteFolder zeta = new NoteFolder(-1, "Zeta", 0, "", "");
        CompatUtils.insertFolder(zeta);
        AppUtils.insertNote(DataLayerTest.newNote("apple", "A", zeta.folderId, 0));
        AppUtils.insertNote(DataLayerTest.newNote("banana", "B", zeta.folderId, 0));
        ActivityController<MainActivity> mainController = launchMain();
        MainActivity main = mainController.get();
        // Baseline size taken before the font setting changes; later the expected size is this
        // plus 3 sp, e.g. 14 px + 3 × 1.0 scaledDensity = 17 px, with 0.5 px tolerance.
        float textSize = ((NoteViewHolder) main.notesList.findViewHolderForAdapterPosition(0)).titleView.getTextSize();
        openDrawerItem(main, R.id.m_settings);

        // The same intent builds the settings activity and is later used to deliver its result,
        // while main is paused and stopped as if covered.
        Intent started = shadowOf(main).getNextStartedActivity();
        mainController.pause().stop();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, started).setup();
        assertEquals("Settings", controller.get().getSupportActionBar().getTitle().toString());
        // Both summaries show the default values before anything is changed.
        assertEquals("Light", prefs(controller).findPreference("themePref").getSummary().toString());
        assertEquals("5 min", prefs(controller).findPreference("autoLockTime").getSummary().toString());

        // Index 1 turns night mode on; index 3 turns it off again and gives the toolbar its own
        // colour, which is checked straight away.
        pick(controller, "themePref", 1);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        pick(controller, "themePref", 3);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(0xFF4F814A, ((ColorDrawable) controller.get().toolbar.getBackground()).getColor());
        // Autumn keeps the night mode, so the main screen is rebuilt only when the settings return.
        pick(controller, "themePref", 2);
        // Index 3 is stored as "3" with the summary "+3 sp" for font size, and as "10" with the
        // summary "10 min" for the lock time.
        pick(controller, "notesFontSize", 3);
        pick(controller, "autoLockTime", 3);
        SettingsFragment fragment = prefs(controller);
        // Each switch starts off and is clicked once, so all three end up on, as the stored
        // booleans below confirm.
        for (String key : new String[]{"doubleBackAppExit", "sortNotesByTitle", "sortFoldersByTitle"}) {
            fragment.findPreference(key).performClick();
        }
        assertEquals("Autumn", fragment.findPreference("themePref").getSummary().toString());
        assertEquals("+3 sp", fragment.findPreference("notesFontSize").getSummary().toString());
        assertEquals("10 min", fragment.findPreference("autoLockTime").getSummary().toString());
        // List preferences are stored as strings and switches as booleans, so each value is read
        // back with the matching getter.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("autumn", prefs.getString("themePref", null));
        assertEquals("3", prefs.getString("notesFontSize", null));
        assertEquals("10", prefs.getString("autoLockTime", null));
        assertTrue(prefs.getBoolean("doubleBackAppExit", false) && prefs.getBoolean("sortNotesByTitle", false)
                && prefs.getBoolean("sortFoldersByTitle", false));

        // Mimics returning from settings: main restarts, receives a cancelled result for the start
        // intent, resumes, and the looper is idled so the changes are applied before the checks.
        controller.get().onBackPressed();
        main = mainController.restart().get();
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        mainController.resume();
        shadowOf(Looper.getMainLooper()).idle();
        main = mainController.get();
        settle(main);
        // The toolbar container now has the colour for Autumn, which differs from the colour
        // checked on the settings toolbar.
        assertEquals(0xFFDE6D1E, ((ColorDrawable) main.findViewById(R.id.toolbar_container).getBackground()).getColor());
        NoteViewHolder first = (NoteViewHolder) main.notesList.findViewHolderForAdapterPosition(0);
        assertEquals("apple", first.titleView.getText().toString());
        assertEquals(textSize + 3 * main.getResources().getDisplayMetrics().scaledDensity, first.titleView.getTextSize(), 0.5f);
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.headerLayout);
        // The drawer header background is checked by the resource it was created from, not by
        // comparing pixels.
        assertEquals(R.drawable.drawer_header_bkg_autumn, shadowOf(header.getBackground()).getCreatedFromResId());
        ArrayList<NoteFolder> folders = new ArrayList<>();
        CompatUtils.loadAllFolders(folders);
        // With folder sorting by title on, "Notes" is listed before the inserted "Zeta".
        assertEquals("Notes", folders.get(0).name);

        // The next start reads every setting back.
        A_2.theme = "light";
        A_2.notesFontSize = 0;
        A_2.autoLockMinutes = 5;
        A_2.doubleBackAppExit = A_2.sortNotesByTitle = A_2.sortFoldersByTitle = false;
        // Its static fields were just set back to the starting values, so these checks only pass
        // if this launch reads the saved values back.
        launchMain();
        assertEquals("autumn", A_2.theme);
        assertEquals(3, A_2.notesFontSize);
        assertEquals(10, A_2.autoLockMinutes);
        assertTrue(A_2.doubleBackAppExit && A_2.sortNotesByTitle && A_2.sortFoldersByTitle);
    }

    @Test
    public void aboutDialogShowsTextFeedbackMailRateLinkAndPrivacyText() throws Exception {
        MainActivity main = launchMain().get();
        openDrawerItem(main, R.id.m_about);
        DialogFragment about = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("about_dialog");
        TextView text = about.requireView().findViewById(R.id.tv_about);
        assertTrue(text.getText().toString().startsWith("Notes, checklists"));

        // The started intent wraps the mail intent in EXTRA_INTENT, so the action, mailto address
        // and subject are read from the inner intent.
        text.performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals(main.getString(R.string.app_name) + ", feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        about.requireView().findViewById(R.id.rate_button).performClick();
        // The rate button opens the store details URI for this package.
        assertEquals("market://details?id=com.selverel.zaldero", shadowOf(main).getNextStartedActivity().getData().toString());

        about.requireView().findViewById(R.id.tv_privacy).performClick();
        // Idling lets the privacy dialog fragment be added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment privacy = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("privacy_dialog");
        // The raw policy is decoded as UTF-8, and both sides are trimmed so that whitespace at
        // either end does not affect the comparison.
        String policy = new String(main.getResources().openRawResource(R.raw.privacy_policy).readAllBytes(), "UTF-8");
        assertEquals(policy.trim(), ((TextView) privacy.requireView().findViewById(R.id.tv_privacy)).getText().toString().trim());
    }

    @Test
    public void rateLinkWithoutAStoreShowsAToast() {
        MainActivity main = launchMain().get();
        openDrawerItem(main, R.id.m_about);
        DialogFragment about = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("about_dialog");
        // With activity checking on, starting an intent that nothing resolves throws, which sends
        // the rate click down its no-store path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about.requireView().findViewById(R.id.rate_button).performClick();
        assertEquals(main.getString(R.string.no_store_app), ShadowToast.getTextOfLatestToast());
        // Nothing is recorded as started, because the failed start is handled by showing the toast
        // instead.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // With the setting on, MainJobsTest checks the second press; off, the first press exits.
    @Test
    public void withoutDoubleBackExitOnePressExits() {
        MainActivity main = launchMain().get();
        main.onBackPressed();
        // finish only marks the activity, so the check is on isFinishing rather than on
        // destruction.
        assertTrue(main.isFinishing());
    }
}
