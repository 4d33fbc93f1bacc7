/*
 * Robolectric tests for the main activity: which folder it opens, the add menu, the folder picker,
 * search, swipe and drag, backup and restore, the back key, the drawer, card menus and swipes in a
 * locked folder. Each test seeds notes, folders and preferences before launchMain. Screens the
 * activity starts are checked through the intents it records, and their results are fed back with
 * receiveResult, followed by settle or an idle of the main looper. Reflection reaches two things
 * the public API hides: the ItemTouchHelper callback behind swipe and drag, and the window roots
 * that hold the popup menu.
 */
package com.selverel.zaldero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.android.gms.internal.play_billing.A_2;
import com.selverel.zaldero.activities.DonateActivity;
import com.selverel.zaldero.activities.EditNoteActivity;
import com.selverel.zaldero.activities.EditNoteListActivity;
import com.selverel.zaldero.activities.FoldersActivity;
import com.selverel.zaldero.activities.MainActivity;
import com.selverel.zaldero.activities.RecycleBinActivity;
import com.selverel.zaldero.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import app.compat.CompatUtils;
import app.handlers.FolderListDialogFragment;
import app.notes.Attachment;
import app.notes.Note;
import app.notes.NoteFolder;
import app.notes.adapter.NoteViewHolder;
import app.notes.db.DatabaseHelper;
import zaldero.util.AppUtils;

/** The main screen's jobs, from the app's start. A tall screen keeps every card laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MainJobsTest extends AppTestBase {

    /**
     * The id comes from a second lookup by name, since insertFolder is not used here for its
     * result.
     */
    static int addFolder(String name) {
        CompatUtils.insertFolder(new NoteFolder(-1, name, -1, "", ""));
        return CompatUtils.getFolderIdByName(name);
    }

    /**
     * All checklist items share one open and close of the database. Each becomes a CheckItems row
     * tied to the new note id.
     */
    static Note addNote(String text, String heading, int folderId, int type, String... items) {
        Note note = DataLayerTest.newNote(text, heading, folderId, type);
        AppUtils.insertNote(note);
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        for (String item : items) {
            ContentValues values = new ContentValues();
            values.put("Name", item);
            values.put("NoteId", note.id);
            db.insert("CheckItems", null, values);
        }
        DatabaseHelper.getInstance().closeDatabase();
        return note;
    }

    /**
     * Real PNG bytes, so card thumbnails and the picture dialog can decode them into bitmaps.
     */
    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * commit writes at once, so the value is in place before the activity reads it on launch.
     */
    static void remember(int folderId) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("lastSelectedFolderId", folderId).commit();
    }

    /**
     * Null if that position has no laid-out holder; the tall-screen qualifier keeps the cards the
     * tests use on screen.
     */
    static NoteViewHolder card(MainActivity activity, int position) {
        return (NoteViewHolder) activity.notesList.findViewHolderForAdapterPosition(position);
    }

    static void click(MainActivity activity, View view) {
        view.performClick();
        settle(activity);
    }

    @Test
    public void openShowsRememberedFolderWithItsNotes() {
        addNote("elsewhere", "", DataLayerTest.firstFolderId(), 0);
        int work = addFolder("Work");
        // Twelve items are stored; the card's tag container is expected to hold eleven children.
        addNote("", "Shopping", work, 1, "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12");
        Note text = addNote("call Bob", "Calls", work, 0);
        text.hasBgColor = true;
        text.bgColor = 0xFFFFCC80;
        AppUtils.updateNoteColors(text);
        AppUtils.insertPicture(new Attachment(-1, png(), png(), text.id));
        // Newer is added after Work, so opening Work shows that the remembered id wins.
        addFolder("Newer");
        remember(work);

        MainActivity activity = launchMain().get();

        assertEquals("Work", activity.folderTitle.getText().toString());
        // Only Work's two notes count; the note in the first folder is left out.
        assertEquals(2, activity.notesList.getAdapter().getItemCount());
        NoteViewHolder list = card(activity, 1);
        // For a checklist card the heading shows in dateView.
        assertEquals("Shopping", list.dateView.getText().toString());
        assertEquals(11, list.tagContainer.getChildCount());
        NoteViewHolder note = card(activity, 0);
        assertEquals("call Bob", note.titleView.getText().toString());
        assertEquals(0xFFFFCC80, ((ColorDrawable) note.contentContainer.getBackground()).getColor());
        // One picture gives the card one child in its action container.
        assertEquals(1, note.actionContainer.getChildCount());
    }

    @Test
    public void fabMenuCreatesTextNote() {
        MainActivity activity = launchMain().get();
        click(activity, activity.menuFab);
        assertEquals(View.VISIBLE, activity.addNoteMenuLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.dimOverlay.getVisibility());
        // Tapping the dim overlay closes the add menu.
        click(activity, activity.dimOverlay);
        assertFalse(activity.fabMenuOpen);
        assertEquals(View.GONE, activity.addNoteMenuLayout.getVisibility());
        click(activity, activity.menuFab);
        click(activity, activity.findViewById(R.id.addNoteFab));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditNoteActivity.class.getName(), started.getComponent().getClassName());
        // The note already exists in the database when the editor starts, since it loads by the id
        // sent in the extra.
        Note note = AppUtils.loadNote(started.getIntExtra("noteId", -1), false);
        assertEquals(0, note.checklistMode);
        assertEquals(DataLayerTest.firstFolderId(), started.getIntExtra("folderId", -1));
        // In this unlocked folder the ps extra is an empty string.
        assertEquals("", started.getStringExtra("ps"));
        assertEquals(1, activity.notesList.getAdapter().getItemCount());
    }

    @Test
    public void fabMenuCreatesChecklist() {
        MainActivity activity = launchMain().get();
        click(activity, activity.menuFab);
        click(activity, activity.findViewById(R.id.addCheckListTxt));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditNoteListActivity.class.getName(), started.getComponent().getClassName());
        Note note = AppUtils.loadNote(started.getIntExtra("noteId", -1), false);
        assertEquals(1, note.checklistMode);
        // A new checklist starts with one blank, unchecked item.
        assertEquals(1, note.checklistItems.size());
        assertEquals("", note.checklistItems.get(0).text);
        assertFalse(note.checklistItems.get(0).checked);
    }

    @Test
    public void folderPickerMakesChosenFolderCurrent() {
        addNote("at home", "", DataLayerTest.firstFolderId(), 0);
        int work = addFolder("Work");
        MainActivity activity = launchMain().get();

        click(activity, activity.findViewById(R.id.btn_folder));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        FoldersActivity picker = Robolectric.buildActivity(FoldersActivity.class, pick).setup().get();
        ListView rows = picker.findViewById(R.id.fList);
        int row = 0;
        while (!"Work".equals(((NoteFolder) rows.getAdapter().getItem(row)).name)) row++;
        rows.getChildAt(row).findViewById(R.id.tv_title).performClick();
        // Choosing a row finishes the picker with its result.
        assertTrue(picker.isFinishing());
        // The picker's result is delivered to the main activity by hand.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle(activity);

        assertEquals("Work", activity.folderTitle.getText().toString());
        // Both the A_2 field and the stored preference now hold Work's id.
        assertEquals(work, A_2.lastSelectedFolderId);
        assertEquals(work, PreferenceManager.getDefaultSharedPreferences(activity).getInt("lastSelectedFolderId", -1));
        assertEquals(0, activity.notesList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.emptyLayout.getVisibility());

        click(activity, activity.folderTitle);
        pick = shadowOf(activity).getNextStartedActivity();
        // A cancelled pick leaves the current folder and its title as they were.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        settle(activity);
        assertEquals(work, activity.currentFolderId);
        assertEquals("Work", activity.folderTitle.getText().toString());
    }

    /**
     * The helper is read as the list's first item decoration, and its private mCallback field is
     * read by reflection. The lookup fails if the decoration order or that field name changes.
     */
    static ItemTouchHelper.Callback touchCallback(MainActivity activity) throws Exception {
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        return (ItemTouchHelper.Callback) field.get(activity.notesList.getItemDecorationAt(0));
    }

    /**
     * Reloads the note so the flag reflects the database, not the object on the card.
     */
    static boolean deleted(Note note) {
        return AppUtils.loadNote(note.id, false).isDeleted;
    }

    @Test
    public void searchFindsNotesAndDeletedOnesUntilClosed() {
        int home = DataLayerTest.firstFolderId();
        addNote("buy milk", "", home, 0);
        addNote("", "list", home, 1, "milk", "bread");
        Note old = addNote("old milk", "", home, 0);
        // Marked deleted, but still expected among the search results.
        AppUtils.markNoteDeleted(old);
        addNote("other", "", home, 0);
        ActivityController<MainActivity> controller = launchMain();
        MainActivity activity = controller.get();
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);

        search.expandActionView();
        assertTrue(activity.searchMode);
        // The query is set on the view and also delivered as an ACTION_SEARCH intent, the way a
        // submitted search reaches the activity.
        activity.searchView.setQuery("milk", true);
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "milk"));
        settle(activity);
        // Three notes match: the text note, the checklist through its item, and the deleted note.
        // "other" does not match.
        assertEquals(3, activity.notesList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.searchHintText.getVisibility());
        for (int i = 0; i < 3; i++) {
            NoteViewHolder holder = card(activity, i);
            // Only the deleted match shows its folder button.
            assertEquals(holder.note.id == old.id ? View.VISIBLE : View.GONE, holder.folderButton.getVisibility());
        }

        click(activity, activity.findViewById(R.id.addNoteFab));
        // In search mode the add button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        search.collapseActionView();
        settle(activity);
        assertFalse(activity.searchMode);
        // After search closes, the three live notes return and the newest, "other", is first.
        assertEquals(3, activity.notesList.getAdapter().getItemCount());
        assertEquals("other", card(activity, 0).titleView.getText().toString());
        assertEquals(View.GONE, activity.searchHintText.getVisibility());
    }

    @Test
    public void swipeMovesNoteToBinAndUndoBringsItBack() throws Exception {
        int home = DataLayerTest.firstFolderId();
        Note keep = addNote("keep", "", home, 0);
        Note gone = addNote("gone", "", home, 0);
        MainActivity activity = launchMain().get();

        // Position 0 holds the newest note, "gone".
        touchCallback(activity).onSwiped(card(activity, 0), ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.notesList.getAdapter().getItemCount());
        assertTrue(deleted(gone));
        assertFalse(deleted(keep));

        // The snackbar's undo action brings the note back to the top.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle(activity);
        assertFalse(deleted(gone));
        assertEquals(2, activity.notesList.getAdapter().getItemCount());
        assertEquals(gone.id, card(activity, 0).note.id);
    }

    @Test
    public void dragSwapsPositionsThatStayAfterReload() throws Exception {
        int home = DataLayerTest.firstFolderId();
        Note lower = addNote("lower", "", home, 0);
        Note upper = addNote("upper", "", home, 0);
        MainActivity activity = launchMain().get();

        ItemTouchHelper.Callback callback = touchCallback(activity);
        // onMove returns true and writes the swap at once: upper takes lower's stored position.
        assertTrue(callback.onMove(activity.notesList, card(activity, 0), card(activity, 1)));
        assertEquals(lower.position, AppUtils.loadNote(upper.id, false).position);
        // The refresh reads from the database, so the order seen here is the stored one.
        activity.refreshNotes();
        settle(activity);
        assertEquals("lower", card(activity, 0).titleView.getText().toString());
        assertEquals("upper", card(activity, 1).titleView.getText().toString());
    }

    /**
     * Position 0 of the help dialog's list starts a backup and 1 a restore; the choice is
     * confirmed with the positive button.
     */
    static void backupDialog(MainActivity activity, int position) {
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.m_help));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null view is enough for AlertDialog's list to take the click.
        dialog.getListView().performItemClick(null, position, 0);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backupWritesFileAndRestoreBringsItBack() throws Exception {
        int home = DataLayerTest.firstFolderId();
        addNote("saved", "", home, 0);
        MainActivity activity = launchMain().get();
        Uri file = Uri.fromFile(new File(activity.getCacheDir(), "notes.bak"));

        backupDialog(activity, 0);
        Intent create = shadowOf(activity).getNextStartedActivity();
        // A backup asks for a new document, and the result returns a file in the cache folder.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(file));
        settle(activity);
        assertTrue(new File(file.getPath()).length() > 0);

        // This note is added after the backup, so restoring must drop it.
        addNote("later", "", home, 0);
        backupDialog(activity, 1);
        // Restoring asks for one more confirmation before choosing a file.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, open.getAction());
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, new Intent().setData(file));
        settle(activity);
        // Only the backed-up note is left, and the current folder is unchanged.
        assertEquals(1, activity.notesList.getAdapter().getItemCount());
        assertEquals("saved", card(activity, 0).titleView.getText().toString());
        assertEquals(home, activity.currentFolderId);
    }

    @Test
    public void doubleBackExitsAfterDrawerClosesAndVacuumRunsAfterFifteenDays() {
        // Sixteen days old, which is past the fifteen-day interval in the test's name.
        long stale = System.currentTimeMillis() - 16 * 86400000L;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("doubleBackAppExit", true).putLong("lastVacuumTime", stale).commit();
        MainActivity activity = launchMain().get();
        // Launching runs the vacuum and stores a newer time.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("lastVacuumTime", 0) > stale);

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // The drawer closes with an animation; the idle and computeScroll finish it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer and shows no toast.
        assertNull(ShadowToast.getLatestToast());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The second press warns instead of finishing.
        assertEquals(activity.getString(R.string.press_to_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        // A third press within the warning finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerOpensBinSettingsAboutAndDonate() {
        ActivityController<MainActivity> controller = launchMain();
        MainActivity activity = controller.get();
        Menu drawer = activity.navigationView.getMenu();
        activity.onNavigationItemSelected(drawer.findItem(R.id.m_recycle_bin));
        assertEquals(RecycleBinActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onNavigationItemSelected(drawer.findItem(R.id.m_donate));
        assertEquals(DonateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onNavigationItemSelected(drawer.findItem(R.id.m_about));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("about_dialog"));

        activity.onNavigationItemSelected(drawer.findItem(R.id.m_settings));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // A cancelled settings result with no theme change keeps the same activity.
        assertSame(activity, controller.get());
        activity.onNavigationItemSelected(drawer.findItem(R.id.m_settings));
        settings = shadowOf(activity).getNextStartedActivity();
        // The theme is changed in the preference and in the A_2 field before the result comes
        // back.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("themePref", A_2.theme = "dark").commit();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // After that result the activity is recreated, so the controller holds a new one with the
        // dark theme.
        assertNotSame(activity, controller.get());
        assertEquals("dark", controller.get().themeName);
    }

    // The shown popup menu's list (androidx PopupMenu opens a window of its own).
    @SuppressWarnings("unchecked")
    static ListView popupList() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
        return find(roots.get(roots.size() - 1), ListView.class);
    }

    /**
     * Searches depth-first and returns the first view of that type, or null if there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Indexes into the card's popup used here: 0 shares, 1 copies, 2 picks a folder.
     */
    static void menuItem(MainActivity activity, NoteViewHolder card, int item) throws Exception {
        card.menuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        popupList().performItemClick(null, item, 0);
        settle(activity);
    }

    @Test
    public void cardOpensSharesCopiesAndShowsPicture() throws Exception {
        int home = DataLayerTest.firstFolderId();
        addNote("", "Trip", home, 1, "tickets", "bag");
        Note text = addNote("hello", "", home, 0);
        AppUtils.insertPicture(new Attachment(-1, png(), png(), text.id));
        MainActivity activity = launchMain().get();
        // The text note was added last, so its card is at position 0.
        NoteViewHolder textCard = card(activity, 0);
        NoteViewHolder listCard = card(activity, 1);

        textCard.cardView.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditNoteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(text.id, edit.getIntExtra("noteId", -1));
        listCard.cardView.performClick();
        assertEquals(EditNoteListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        menuItem(activity, textCard, 0);
        // Sharing starts a chooser, and the real share intent sits inside it as EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT));
        menuItem(activity, listCard, 0);
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Each unchecked item is written as "[ ] " plus its text and a newline.
        assertEquals("[ ] tickets\n[ ] bag\n", share.getStringExtra(Intent.EXTRA_TEXT));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        menuItem(activity, textCard, 1);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menuItem(activity, listCard, 1);
        assertEquals("[ ] tickets\n[ ] bag\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The picture's action opens a dialog whose custom view holds the decoded bitmap.
        textCard.actionContainer.getChildAt(0).performClick();
        ImageView picture = find(ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom), ImageView.class);
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
    }

    @Test
    public void cardMovesToOtherFolderAndTakesColour() throws Exception {
        int home = DataLayerTest.firstFolderId();
        Note stay = addNote("stay", "", home, 0);
        Note move = addNote("move", "", home, 0);
        int work = addFolder("Work");
        remember(home);
        MainActivity activity = launchMain().get();

        // On card 1, the older note "stay", this button opens a grid of colours.
        card(activity, 1).moveButton.performClick();
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        GridView grid = find(colours.getWindow().getDecorView(), GridView.class);
        // The colour at grid position 2 is saved on the note and turns its background flag on.
        grid.performItemClick(null, 2, 0);
        assertEquals(grid.getItemAtPosition(2), AppUtils.loadNote(stay.id, false).bgColor);
        assertTrue(AppUtils.loadNote(stay.id, false).hasBgColor);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(grid.getItemAtPosition(2), ((ColorDrawable) card(activity, 1).contentContainer.getBackground()).getColor());

        menuItem(activity, card(activity, 0), 2);
        FolderListDialogFragment folders = (FolderListDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("folder_dialog");
        // The picker lists only the other folder, Work.
        assertEquals(1, folders.listView.getAdapter().getCount());
        folders.listView.getChildAt(0).findViewById(R.id.rb_item).performClick();
        folders.selectButton.performClick();
        settle(activity);
        assertEquals(work, AppUtils.loadNote(move.id, false).folderId);
        // After the move the note leaves the current folder's list.
        assertEquals(1, activity.notesList.getAdapter().getItemCount());
    }

    @Test
    public void swipeInLockedFolderAsksFirstUnlessToldNotTo() throws Exception {
        NoteFolder folder = CompatUtils.getFolderById(DataLayerTest.firstFolderId());
        folder.salt = Base64.encodeToString(new byte[128], Base64.NO_WRAP);
        CompatUtils.updateFolder(folder);
        for (String text : new String[]{"fake note", "first", "second"}) {
            // Only the note whose text starts with "fake" is flagged as the folder's fake note;
            // all three are encrypted.
            Note note = new Note(-1, text, "", false, 0, false, 0, 0L, 0L, false, false, 0, folder.folderId, 0L, text.startsWith("fake"), 0);
            note.encryptFields("secret", folder.salt);
            AppUtils.insertNote(note);
        }
        MainActivity activity = launchMain().get();
        assertEquals(View.VISIBLE, activity.lockedLabel.getVisibility());
        click(activity, activity.lockButton);
        Dialog prompt = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("psw_dialog")).getDialog();
        ((EditText) prompt.findViewById(R.id.et_password)).setText("secret");
        // button1 is the dialog's positive button.
        prompt.findViewById(android.R.id.button1).performClick();
        settle(activity);
        // After unlocking, the two real notes show and the fake note stays hidden.
        assertEquals(2, activity.notesList.getAdapter().getItemCount());
        ItemTouchHelper.Callback swipe = touchCallback(activity);

        Note second = card(activity, 0).note;
        swipe.onSwiped(card(activity, 0), ItemTouchHelper.LEFT);
        // Answering no to the warning keeps the note.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, activity.notesList.getAdapter().getItemCount());
        assertFalse(deleted(second));

        swipe.onSwiped(card(activity, 0), ItemTouchHelper.LEFT);
        Dialog warning = ShadowDialog.getLatestDialog();
        // "Don't ask again" is ticked before the deletion is confirmed.
        warning.findViewById(R.id.dont_ask_again).performClick();
        press(warning, DialogInterface.BUTTON_POSITIVE);
        assertTrue(deleted(second));
        // While the note is in the bin, its stored text reads "second"; after undo it no longer
        // does, yet the card shows it as "second".
        assertEquals("second", AppUtils.loadNote(second.id, false).text);
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle(activity);
        assertFalse(deleted(second));
        assertNotEquals("second", AppUtils.loadNote(second.id, false).text);
        assertEquals("second", card(activity, 0).titleView.getText().toString());

        Note first = card(activity, 1).note;
        swipe.onSwiped(card(activity, 1), ItemTouchHelper.LEFT);
        // With the box ticked, the next swipe deletes at once and shows no new dialog.
        assertSame(warning, ShadowDialog.getLatestDialog());
        assertTrue(deleted(first));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("noAskDeleteLockedNote", false));
    }

    @Test
    public void restoreRefusesOtherFilesAndCancelKeepsFolder() throws Exception {
        int home = DataLayerTest.firstFolderId();
        addNote("kept", "", home, 0);
        remember(home);
        addFolder("Work");
        MainActivity activity = launchMain().get();
        File text = new File(activity.getCacheDir(), "notes.txt");
        // A plain text file, not a database, is offered as the backup.
        Files.write(text.toPath(), "not a database".getBytes());

        backupDialog(activity, 1);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        settle(activity);
        // The restore fails with an error toast, and the notes and current folder stay as they
        // were.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.error)));
        assertEquals(home, activity.currentFolderId);
        assertEquals("kept", card(activity, 0).titleView.getText().toString());

        backupDialog(activity, 1);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Cancelling the file choice also leaves the folder and its one note.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        settle(activity);
        assertEquals(home, activity.currentFolderId);
        assertEquals(1, activity.notesList.getAdapter().getItemCount());
    }

    @Test
    public void openFallsBackToFirstFolderWhenRememberedOneIsGone() {
        // No folder with id 99 exists here, so the first folder is opened and saved back as the
        // remembered one.
        remember(99);
        MainActivity activity = launchMain().get();
        assertEquals(DataLayerTest.firstFolderId(), activity.currentFolderId);
        assertEquals(activity.currentFolderId, PreferenceManager.getDefaultSharedPreferences(activity).getInt("lastSelectedFolderId", -1));
        assertEquals(activity.getString(R.string.no_notes), activity.emptyText.getText().toString());
    }
}
