package com.selverel.zaldero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.selverel.zaldero.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.notes.Attachment;
import app.notes.Note;
import app.notes.db.DatabaseHelper;
import zaldero.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class FolderLockTest extends AppTestBase {

    // A text note with a picture and a checklist with one item in the first folder.
    static int[] addNotes(int folderId) {
        Note text = DataLayerTest.newNote("my text", "My heading", folderId, 0);
        AppUtils.insertNote(text);
        AppUtils.insertPicture(new Attachment(-1, new byte[]{1, 2}, new byte[]{3, 4, 5}, text.id));
        Note list = DataLayerTest.newNote("", "Shopping", folderId, 1);
        AppUtils.insertNote(list);
        ContentValues values = new ContentValues();
        values.put("Name", "milk");
        values.put("Done", false);
        values.put("NoteId", list.id);
        DatabaseHelper.getInstance().openDatabase().insert("CheckItems", null, values);
        DatabaseHelper.getInstance().closeDatabase();
        return new int[]{text.id, list.id};
    }

    static String[] row(String sql, Object... args) {
        String[] params = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = String.valueOf(args[i]);
        }
        Cursor cursor = DatabaseHelper.getInstance().openDatabase().rawQuery(sql, params);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String[] values = new String[cursor.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? new String(cursor.getBlob(i)) : cursor.getString(i);
            }
            return values;
        } finally {
            cursor.close();
            DatabaseHelper.getInstance().closeDatabase();
        }
    }

    static AlertDialog dialog(MainActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    // Menu lock item; the warning (with its "don't ask again" box left clear) is confirmed.
    static void lockFolder(MainActivity activity, String password, String hint) {
        activity.onOptionsItemSelected(activity.lockMenuItem);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AlertDialog create = dialog(activity, "psw_crt_dialog");
        type(create, R.id.et_password, password);
        type(create, R.id.et_password_repeat, password);
        type(create, R.id.et_password_hint, hint);
        create.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle(activity);
    }

    @Test
    public void lockingAFolderStoresItsNotesEncryptedAndShowsThemOpen() {
        int folderId = DataLayerTest.firstFolderId();
        int[] ids = addNotes(folderId);
        MainActivity activity = launchMain().get();

        lockFolder(activity, "secret", "pet name");

        String[] folder = row("select EnS, Ht from Folders where _id=?", folderId);
        assertFalse(folder[0].isEmpty());
        assertEquals("pet name", folder[1]);
        assertNotNull(row("select _id from Notes where FolderId=? and IsFake=1", folderId));
        String[] text = row("select Note, Title from Notes where _id=?", ids[0]);
        assertEquals(3, text[0].split(":").length);
        assertEquals(3, text[1].split(":").length);
        String[] picture = row("select Thumbnail, Image from Pictures where NoteId=?", ids[0]);
        assertEquals(3, picture[0].split(":").length);
        assertEquals(3, picture[1].split(":").length);
        assertEquals(3, row("select Name from CheckItems where NoteId=?", ids[1])[0].split(":").length);

        assertEquals(View.VISIBLE, activity.notesList.getVisibility());
        assertEquals(View.VISIBLE, activity.lockButton.getVisibility());
        assertEquals(2, activity.notes.size());
        assertEquals("My heading", ((Note) activity.notes.get(1)).heading);
        assertEquals("my text", ((Note) activity.notes.get(1)).text);
        assertEquals("milk", ((Note) activity.notes.get(0)).checklistItems.get(0).text);
    }

    @Test
    public void newFolderPasswordMustBeGivenTwiceAndTheWarningCanBeTurnedOff() {
        int folderId = DataLayerTest.firstFolderId();
        MainActivity activity = launchMain().get();
        activity.onOptionsItemSelected(activity.lockMenuItem);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.dont_ask_again).performClick();
        warning.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AlertDialog create = dialog(activity, "psw_crt_dialog");
        create.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.password_fields_empty), ShadowToast.getTextOfLatestToast());
        type(create, R.id.et_password, "secret");
        type(create, R.id.et_password_repeat, "secrte");
        create.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.passwords_differ), ShadowToast.getTextOfLatestToast());
        assertTrue(create.isShowing());
        create.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", row("select EnS from Folders where _id=?", folderId)[0]);

        // "don't ask again" was ticked: the menu item now opens the password dialog at once
        ShadowDialog.reset();
        activity.onOptionsItemSelected(activity.lockMenuItem);
        assertSame(dialog(activity, "psw_crt_dialog"), ShadowDialog.getLatestDialog());
    }

    @Test
    public void lockButtonSavesEditsClosesTheFolderAndItsPasswordOpensIt() {
        int folderId = DataLayerTest.firstFolderId();
        int[] ids = addNotes(folderId);
        MainActivity activity = launchMain().get();
        lockFolder(activity, "secret", "pet name");
        Note note = (Note) activity.notes.get(1);
        note.heading = "Changed";
        note.synced = false;

        activity.lockButton.performClick();

        assertEquals(View.VISIBLE, activity.lockedLabel.getVisibility());
        assertEquals(View.GONE, activity.notesList.getVisibility());
        assertEquals("Changed", note.heading);
        assertEquals(3, row("select Title from Notes where _id=?", ids[0])[0].split(":").length);

        activity.lockedLabel.performClick();
        AlertDialog ask = dialog(activity, "psw_dialog");
        type(ask, R.id.et_password, "secret");
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle(activity);

        assertEquals(View.VISIBLE, activity.notesList.getVisibility());
        assertEquals(2, activity.notes.size());
        assertEquals("Changed", ((Note) activity.notes.get(1)).heading);
        assertEquals("my text", ((Note) activity.notes.get(1)).text);
    }

    @Test
    public void wrongFolderPasswordLeavesItLockedAndTheHintButtonShowsTheHint() {
        addNotes(DataLayerTest.firstFolderId());
        MainActivity activity = launchMain().get();
        lockFolder(activity, "secret", "pet name");
        activity.lockButton.performClick();

        activity.lockButton.performClick();
        AlertDialog ask = dialog(activity, "psw_dialog");
        ask.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        assertEquals("pet name", ShadowToast.getTextOfLatestToast());
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());
        type(ask, R.id.et_password, "wrong");
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle(activity);

        assertEquals(activity.getString(R.string.error_incorrect_password), ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.currentPassword);
        assertEquals(View.VISIBLE, activity.lockedLabel.getVisibility());
        assertEquals(View.GONE, activity.notesList.getVisibility());
    }

    @Test
    public void removingTheLockStoresTheNotesPlainAgain() {
        int folderId = DataLayerTest.firstFolderId();
        int[] ids = addNotes(folderId);
        lockFolder(launchMain().get(), "secret", "pet name");
        MainActivity activity = launchMain().get();
        assertEquals(View.VISIBLE, activity.lockedLabel.getVisibility());

        removeLock(activity, "secret");

        assertEquals("|", String.join("|", row("select EnS, Ht from Folders where _id=?", folderId)));
        assertEquals(null, row("select _id from Notes where FolderId=? and IsFake=1", folderId));
        assertEquals("my text|My heading", String.join("|", row("select Note, Title from Notes where _id=?", ids[0])));
        assertEquals("milk", row("select Name from CheckItems where NoteId=?", ids[1])[0]);
        assertEquals("\u0001\u0002|\u0003\u0004\u0005", String.join("|", row("select Thumbnail, Image from Pictures where NoteId=?", ids[0])));
        assertEquals(View.VISIBLE, activity.notesList.getVisibility());
        assertEquals(View.INVISIBLE, activity.lockButton.getVisibility());
        assertEquals(2, activity.notes.size());
    }

    @Test
    public void wrongPasswordRemovesNoLockAndTheRightOneThenKeepsEveryNote() {
        int folderId = DataLayerTest.firstFolderId();
        Note note = DataLayerTest.newNote("my text", "My heading", folderId, 0);
        AppUtils.insertNote(note);
        MainActivity activity = launchMain().get();
        lockFolder(activity, "secret", "pet name");
        activity.lockButton.performClick();

        removeLock(activity, "wrong");
        assertEquals(activity.getString(R.string.error_incorrect_password), ShadowToast.getTextOfLatestToast());
        assertFalse(row("select EnS from Folders where _id=?", folderId)[0].isEmpty());
        assertEquals(View.VISIBLE, activity.lockedLabel.getVisibility());

        removeLock(activity, "secret");
        assertEquals("", row("select EnS from Folders where _id=?", folderId)[0]);
        assertEquals("my text|My heading", String.join("|", row("select Note, Title from Notes where _id=?", note.id)));
    }

    // Menu lock item of a locked folder; the warning is confirmed and the password typed.
    static void removeLock(MainActivity activity, String password) {
        activity.onOptionsItemSelected(activity.lockMenuItem);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AlertDialog ask = dialog(activity, "psw_dialog");
        type(ask, R.id.et_password, password);
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle(activity);
    }
}
