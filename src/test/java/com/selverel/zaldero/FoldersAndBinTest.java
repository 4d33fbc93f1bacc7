/*
 * Robolectric tests that drive the folders screen and the recycle bin through their own views and
 * dialogs, then check both the screen and the database rows behind it. Each test seeds rows with
 * the data-layer helpers before opening the main activity, then builds the screen from the intent
 * it started, so the extras it sends carry over. Each direct database access pairs openDatabase
 * with closeDatabase on the shared DatabaseHelper. Most view lookups and button clicks are
 * preceded by an idle of the main looper, so that posted adapter and dialog work has run before
 * anything is read.
 */
package com.selverel.zaldero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.selverel.zaldero.activities.FoldersActivity;
import com.selverel.zaldero.activities.MainActivity;
import com.selverel.zaldero.activities.RecycleBinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.compat.CompatUtils;
import app.handlers.ConfirmInputDialog;
import app.handlers.FolderListDialogFragment;
import app.notes.Attachment;
import app.notes.Note;
import app.notes.NoteFolder;
import app.notes.adapter.RecycleBinViewHolder;
import app.notes.db.DatabaseHelper;
import zaldero.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class FoldersAndBinTest extends AppTestBase {

    /**
     * Clicking the title only records a started intent; the FoldersActivity is then built and set
     * up from that intent by hand.
     */
    static FoldersActivity openFolders(MainActivity main) {
        main.folderTitle.performClick();
        return Robolectric.buildActivity(FoldersActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    // The list row showing the folder of that name.
    static View row(ViewGroup list, String name) {
        // Runs the posted adapter work first, or the list could still show rows from before the
        // last add, rename or delete.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                return row;
            }
        }
        // Null means no row has that title, which the tests use to prove a folder left the list.
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads every folder from the database each time, so the result follows renames and deletes
     * whatever the screen shows. It returns the first folder with that name, or null if there is
     * none.
     */
    static NoteFolder folder(String name) {
        ArrayList<NoteFolder> folders = new ArrayList<>();
        CompatUtils.loadAllFolders(folders);
        for (NoteFolder f : folders) {
            if (f.name.equals(name)) {
                return f;
            }
        }
        return null;
    }

    // A folder locked with "secret" the way the data layer stores it: a salt and an
    // encrypted fake note.
    static NoteFolder lockedFolder(String name) throws Exception {
        // Inserted with id -1 and empty strings, then looked up by name to get the id the database
        // assigned.
        CompatUtils.insertFolder(new NoteFolder(-1, name, -1, "", ""));
        NoteFolder f = folder(name);
        // The salt is stored with a second write, updateFolder, after the insert has given the
        // folder its id.
        f.salt = Base64.encodeToString(new byte[128], Base64.NO_WRAP);
        CompatUtils.updateFolder(f);
        // Later password prompts in these tests accept "secret" and refuse other text, because
        // this note was encrypted with it and the folder salt.
        Note fake = new Note(-1, "fake note", "", false, 0, false, 0, 0L, 0L, false, false, -1, f.folderId, 0L, true, 0);
        fake.encryptFields("secret", f.salt);
        AppUtils.insertNote(fake);
        return f;
    }

    /**
     * The note is inserted as live and then marked deleted by a direct update. DeletedTime sets
     * its place in the bin, where a larger value sorts first.
     */
    static Note binned(String text, int folderId, long deletedTime) {
        Note note = DataLayerTest.newNote(text, "", folderId, 0);
        AppUtils.insertNote(note);
        ContentValues values = new ContentValues();
        values.put("IsDeleted", 1);
        values.put("DeletedTime", deletedTime);
        DatabaseHelper.getInstance().openDatabase().update("Notes", values, "_id=?", new String[]{String.valueOf(note.id)});
        DatabaseHelper.getInstance().closeDatabase();
        return note;
    }

    /**
     * Each argument becomes a selection string through String.valueOf. A null where clause counts
     * every row of the table.
     */
    static long count(String table, String where, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        long n = DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().openDatabase(), table, where, values);
        DatabaseHelper.getInstance().closeDatabase();
        return n;
    }

    /**
     * Selecting the drawer item only records the intent; the bin activity is built from it, like
     * openFolders.
     */
    static RecycleBinActivity openBin(MainActivity main) {
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.m_recycle_bin));
        return Robolectric.buildActivity(RecycleBinActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Idles first so the cards are bound; the holder is null for a position that is not laid out.
     */
    static RecycleBinViewHolder card(RecycleBinActivity bin, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return (RecycleBinViewHolder) bin.recyclerView.findViewHolderForAdapterPosition(position);
    }

    // The restore button of a card, then the folder of that name in the picker and its select button.
    static void restore(RecycleBinActivity bin, int position, String folderName) {
        card(bin, position).folderButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FolderListDialogFragment picker = (FolderListDialogFragment) bin.getSupportFragmentManager().findFragmentByTag("folder_dialog");
        // With a null name nothing is chosen before Select, which the tests use to reach the
        // no-folder toast.
        if (folderName != null) {
            row(picker.listView, folderName).findViewById(R.id.tv_title).performClick();
        }
        picker.selectButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Yes or no on the dialog showing now.
    static void answer(boolean yes) {
        // The confirmation is often shown from posted work, so the looper runs before the latest
        // dialog is taken.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void foldersScreenListsAddsRenamesAndDeletesAnEmptyFolder() {
        int firstId = DataLayerTest.firstFolderId();
        AppUtils.insertNote(DataLayerTest.newNote("a", "", firstId, 0));
        AppUtils.insertNote(DataLayerTest.newNote("b", "", firstId, 0));
        FoldersActivity screen = openFolders(launchMain().get());
        // The default folder's name comes from resources, so the test matches any locale.
        String firstName = screen.getString(R.string.default_folder_name);

        View first = row(screen.folderList, firstName);
        // Two notes were added to it, so the info line reads the quantity string filled with "2".
        assertEquals(String.format(screen.getString(R.string.string_qty), "2"), text(first, R.id.tv_info));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.ib_locked).getVisibility());

        screen.findViewById(R.id.addFolderButton).performClick();
        assertEquals(View.VISIBLE, screen.editPanel.getVisibility());
        screen.folderNameEdit.setText("Work");
        screen.findViewById(R.id.okButton).performClick();
        assertEquals(View.GONE, screen.editPanel.getVisibility());
        View work = row(screen.folderList, "Work");
        assertEquals(String.format(screen.getString(R.string.string_qty), "0"), text(work, R.id.tv_info));

        work.findViewById(R.id.ib_edit).performClick();
        assertEquals("Work", screen.folderNameEdit.getText().toString());
        screen.folderNameEdit.setText("Projects");
        screen.findViewById(R.id.okButton).performClick();
        // Renaming replaces the row: the old name is gone and no second folder appears.
        assertNull(folder("Work"));
        assertNotNull(folder("Projects"));

        row(screen.folderList, "Projects").findViewById(R.id.ib_delete).performClick();
        answer(true);
        assertNull(folder("Projects"));
        assertNull(row(screen.folderList, "Projects"));
        // Only the default folder is left after Projects is deleted.
        assertEquals(1, screen.folders.size());

        Bundle data = new Bundle();
        data.putBoolean("readOnly", true);
        // The readOnly flag travels inside a Bundle stored under the "bundle" extra.
        FoldersActivity readOnly = Robolectric.buildActivity(FoldersActivity.class, new Intent().putExtra("bundle", data)).setup().get();
        assertEquals(View.GONE, readOnly.addButtonPanel.getVisibility());
    }

    @Test
    public void folderDeletionKeepsTheLastFolderAndSendsNotesToTheBinOrDeletesLockedOnes() throws Exception {
        FoldersActivity screen = openFolders(launchMain().get());
        String firstName = screen.getString(R.string.default_folder_name);
        // Deleting the only folder is refused with a toast rather than a confirmation.
        row(screen.folderList, firstName).findViewById(R.id.ib_delete).performClick();
        assertEquals(screen.getString(R.string.folder_no_delete), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.addFolderButton).performClick();
        // Pressing OK with an empty name keeps the panel open and adds no row, so the count stays
        // at 1.
        screen.findViewById(R.id.okButton).performClick();
        assertEquals(View.VISIBLE, screen.editPanel.getVisibility());
        assertEquals(1, count("Folders", null));

        screen.folderNameEdit.setText("Plain");
        screen.findViewById(R.id.okButton).performClick();
        Note plain = DataLayerTest.newNote("plain note", "", folder("Plain").folderId, 0);
        AppUtils.insertNote(plain);
        NoteFolder safe = lockedFolder("Safe");
        AppUtils.insertNote(DataLayerTest.newNote("secret note", "", safe.folderId, 0));
        // Folders added straight to the database are not seen by the screen until it reloads.
        screen.reloadFolders();
        assertEquals(View.VISIBLE, row(screen.folderList, "Safe").findViewById(R.id.ib_locked).getVisibility());

        row(screen.folderList, "Plain").findViewById(R.id.ib_delete).performClick();
        answer(false);
        assertNotNull(folder("Plain"));
        row(screen.folderList, "Plain").findViewById(R.id.ib_delete).performClick();
        answer(true);
        assertNull(folder("Plain"));
        // After the plain folder is deleted, its note stays in Notes, marked deleted.
        assertEquals(1, count("Notes", "IsDeleted=1 and _id=?", plain.id));

        row(screen.folderList, "Safe").findViewById(R.id.ib_delete).performClick();
        answer(true);
        assertNull(folder("Safe"));
        // The count is 0 for that folder id, which covers both the fake note and the secret note.
        assertEquals(0, count("Notes", "FolderId=?", safe.folderId));
        assertEquals(1, count("Folders", null));
        assertNull(row(screen.folderList, "Safe"));
    }

    @Test
    public void recycleBinShowsDeletedNotesNewestFirstAndRestoresOneIntoAFolder() {
        int firstId = DataLayerTest.firstFolderId();
        // The second note has the larger DeletedTime, so it must appear first.
        binned("older", firstId, 1577880000000L);
        Note newer = binned("newer", firstId, 1609502400000L);
        CompatUtils.insertFolder(new NoteFolder(-1, "Other", -1, "", ""));
        RecycleBinActivity bin = openBin(launchMain().get());

        assertEquals(2, bin.adapter.getItemCount());
        assertEquals("newer", card(bin, 0).titleView.getText().toString());
        assertEquals("older", card(bin, 1).titleView.getText().toString());
        // The card must show exactly this format: time, numeric date and year, after the
        // deleted_at label.
        String time = DateUtils.formatDateTime(bin, 1609502400000L, DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
        assertEquals(bin.getString(R.string.deleted_at) + " " + time, card(bin, 0).dateView.getText().toString());

        restore(bin, 0, "Other");
        assertEquals(1, bin.adapter.getItemCount());
        assertEquals("older", card(bin, 0).titleView.getText().toString());
        Note back = AppUtils.loadNote(newer.id, false);
        // The restored note now lives in Other and, by the count below, is no longer marked
        // deleted.
        assertEquals(folder("Other").folderId, back.folderId);
        assertEquals(1, count("Notes", "IsDeleted=0 and _id=?", newer.id));
    }

    @Test
    public void emptyingTheBinRemovesDeletedNotesWithTheirItemsAndPictures() {
        int firstId = DataLayerTest.firstFolderId();
        Note gone = binned("gone", firstId, 1000L);
        Note kept = DataLayerTest.newNote("kept", "", firstId, 0);
        AppUtils.insertNote(kept);
        // Both notes get one picture and one checklist item, so the counts show that only the
        // binned note's children went.
        for (Note n : new Note[]{gone, kept}) {
            AppUtils.insertPicture(new Attachment(-1, new byte[]{1}, new byte[]{2}, n.id));
            ContentValues item = new ContentValues();
            item.put("Name", "item");
            item.put("NoteId", n.id);
            DatabaseHelper.getInstance().openDatabase().insert("CheckItems", null, item);
            DatabaseHelper.getInstance().closeDatabase();
        }
        RecycleBinActivity bin = openBin(launchMain().get());
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem empty = ((Toolbar) bin.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_empty_bin);

        bin.onOptionsItemSelected(empty);
        // Answering no leaves the single binned card in place.
        answer(false);
        assertEquals(1, bin.adapter.getItemCount());
        bin.onOptionsItemSelected(empty);
        answer(true);
        assertEquals(0, bin.adapter.getItemCount());
        assertEquals(0, count("Notes", "_id=?", gone.id));
        assertEquals(0, count("Pictures", "NoteId=?", gone.id));
        assertEquals(0, count("CheckItems", "NoteId=?", gone.id));
        assertEquals(1, count("Pictures", "NoteId=?", kept.id));
        assertEquals(1, count("CheckItems", "NoteId=?", kept.id));

        // With an empty bin the menu item opens no new dialog, so the latest dialog stays the same
        // object.
        Dialog last = ShadowDialog.getLatestDialog();
        bin.onOptionsItemSelected(empty);
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void restoringIntoALockedFolderNeedsAFolderAndItsPassword() throws Exception {
        NoteFolder safe = lockedFolder("Safe");
        Note note = binned("my text", DataLayerTest.firstFolderId(), 1000L);
        AppUtils.insertPicture(new Attachment(-1, new byte[]{1, 2}, new byte[]{3}, note.id));
        RecycleBinActivity bin = openBin(launchMain().get());

        // Select is pressed with no folder chosen.
        restore(bin, 0, null);
        assertEquals(bin.getString(R.string.not_selected_folder), ShadowToast.getTextOfLatestToast());
        restore(bin, 0, "Safe");
        // The locked folder's password prompt uses the tag psw_dialog2.
        ConfirmInputDialog ask = (ConfirmInputDialog) bin.getSupportFragmentManager().findFragmentByTag("psw_dialog2");
        EditText password = ask.requireDialog().findViewById(R.id.et_password);
        Button ok = ((AlertDialog) ask.requireDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        ok.performClick();
        assertEquals(bin.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());
        password.setText("wrong");
        ok.performClick();
        assertEquals(bin.getString(R.string.error_incorrect_password), ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the note in the bin.
        assertEquals(1, count("Notes", "IsDeleted=1 and _id=?", note.id));

        password.setText("secret");
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bin.adapter.getItemCount());
        Note back = AppUtils.loadNote(note.id, true);
        assertEquals(safe.folderId, back.folderId);
        // Read back, the text is stored encrypted, not as typed.
        assertNotEquals("my text", back.text);
        // The Image column no longer holds the single byte 3, so the picture was also encrypted
        // for the locked folder.
        assertEquals(1, count("Pictures", "NoteId=? and Image<>x'03'", note.id));
        back.decryptFields("secret", safe.salt);
        assertEquals("my text", back.text);
        // Decrypting with the same password and salt gives back the note text and the picture
        // bytes.
        assertArrayEquals(new byte[]{3}, back.attachments.get(0).preview);
    }
}
