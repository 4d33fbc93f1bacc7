/*
 * Exercises the note storage layer directly, without any screen, on the app that Robolectric
 * starts for each test. The tests write notes, checklist rows and pictures through AppUtils and
 * CompatUtils or raw SQL, then load them back and compare field by field. For a folder with a
 * salt, notes are encrypted before insertion and decrypted after loading. The decryption rejects a
 * wrong password. Each openDatabase call on the shared DatabaseHelper is followed by closeDatabase
 * before the next layer call.
 */
package com.selverel.zaldero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;



import com.google.android.gms.internal.play_billing.A_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import app.compat.CompatUtils;
import app.notes.Attachment;
import app.notes.ChecklistItem;
import app.notes.Note;
import app.notes.NoteFolder;
import app.notes.db.DatabaseHelper;
import zaldero.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends AppTestBase {

    /**
     * Builds an unsaved note with id -1 and the same current time for creation and modification.
     * insertNote later fills in note.id, which every caller reads after insertion. The last
     * argument selects the kind of note: these tests pass 0 for a text note and 1 for a checklist.
     */
    static Note newNote(String text, String heading, int folderId, int type) {
        long now = System.currentTimeMillis();
        return new Note(-1, text, heading, false, 0, false, 0, now, now, false, false, 0, folderId, 0L, false, type);
    }

    /**
     * Returns the id of the first folder that loadAllFolders yields. A fresh app has exactly one
     * folder, as the next test shows, so this is the default folder; an empty list would throw
     * here.
     */
    static int firstFolderId() {
        ArrayList<NoteFolder> folders = new ArrayList<>();
        CompatUtils.loadAllFolders(folders);
        return folders.get(0).folderId;
    }

    @Test
    public void appStartsWithItsFirstFolder() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.instance);
        // Right after startup the app is expected to be locked and to hold a single folder that
        // has the default name and no password.
        assertTrue(app.locked);
        ArrayList<NoteFolder> folders = new ArrayList<>();
        CompatUtils.loadAllFolders(folders);
        assertEquals(1, folders.size());
        assertEquals(app.getString(R.string.default_folder_name), folders.get(0).name);
        assertFalse(folders.get(0).hasPassword());
    }

    @Test
    public void checklistNoteWithPictureIsSavedAndLoadedBack() {
        Note note = newNote("", "Shopping", firstFolderId(), 1);
        AppUtils.insertNote(note);
        // The checklist rows are inserted with raw SQL into CheckItems, tied to the note by
        // NoteId. The two rows are inserted in order, so milk is item 0 and eggs is item 1 below.
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        for (String name : new String[]{"milk", "eggs"}) {
            ContentValues values = new ContentValues();
            values.put("Name", name);
            values.put("Done", false);
            values.put("NoteId", note.id);
            db.insert("CheckItems", null, values);
        }
        DatabaseHelper.getInstance().closeDatabase();
        Attachment picture = new Attachment(-1, new byte[]{1, 2}, new byte[]{3, 4, 5}, note.id);
        AppUtils.insertPicture(picture);

        // Passing true loads the attachments with both byte arrays. The call with false at the end
        // shows that the preview comes back empty in that form.
        Note loaded = AppUtils.loadNote(note.id, true);
        loaded.heading = "Groceries";
        loaded.checklistItems.get(1).checked = true;
        AppUtils.saveNote(loaded);
        // After both calls, the reload below checks that the new heading, the two items, and the
        // tick on eggs but not milk were all stored.
        A_2.updateChecklistItems(loaded.checklistItems);

        Note again = AppUtils.loadNote(note.id, true);
        assertEquals("Groceries", again.heading);
        assertEquals(2, again.checklistItems.size());
        assertEquals("milk", again.checklistItems.get(0).text);
        assertFalse(again.checklistItems.get(0).checked);
        assertTrue(again.checklistItems.get(1).checked);
        assertEquals("[ ] milk\n[+] eggs\n", again.toChecklistText());
        assertArrayEquals(new byte[]{1, 2}, again.attachments.get(0).data);
        assertArrayEquals(new byte[]{3, 4, 5}, again.attachments.get(0).preview);
        // the list form leaves the full picture out
        assertEquals(0, AppUtils.loadNote(note.id, false).attachments.get(0).preview.length);
    }

    @Test
    public void noteOfLockedFolderIsStoredEncryptedAndOnlyItsPasswordOpensIt() throws Exception {
        NoteFolder folder = CompatUtils.getFolderById(firstFolderId());
        // Giving the folder a salt is what the encrypt and decrypt calls below take together with
        // the password.
        folder.salt = Base64.encodeToString(new byte[128], Base64.NO_WRAP);
        CompatUtils.updateFolder(folder);
        // The placeholder note is encrypted with the same password and salt and stored in the
        // folder before the real note. Afterwards unlock is expected to accept "secret" and refuse
        // "wrong".
        Note fake = new Note(-1, "fake note", "", false, 0, false, 0, 0L, 0L, false, false, -1, folder.folderId, 0L, true, 0);
        fake.encryptFields("secret", folder.salt);
        AppUtils.insertNote(fake);
        Note note = newNote("my text", "my heading", folder.folderId, 0);
        note.encryptFields("secret", folder.salt);
        AppUtils.insertNote(note);

        // Reads the raw columns so that the check does not go through decryption. The stored text
        // must differ from the plain text. The stored heading must split into exactly three
        // colon-separated parts.
        Cursor cursor = DatabaseHelper.getInstance().openDatabase()
                .rawQuery("select Note, Title from Notes where _id=?", new String[]{String.valueOf(note.id)});
        cursor.moveToFirst();
        assertNotEquals("my text", cursor.getString(0));
        assertEquals(3, cursor.getString(1).split(":").length);
        cursor.close();
        DatabaseHelper.getInstance().closeDatabase();

        assertTrue(folder.unlock("secret"));
        assertFalse(folder.unlock("wrong"));
        Note loaded = AppUtils.loadNote(note.id, false);
        // The lambda loads its own copy of the note. That way `loaded` is decrypted only once,
        // with the right password, on the next line.
        assertThrows(GeneralSecurityException.class, () -> AppUtils.loadNote(note.id, false).decryptFields("wrong", folder.salt));
        loaded.decryptFields("secret", folder.salt);
        assertEquals("my text", loaded.text);
        assertEquals("my heading", loaded.heading);
    }
}
