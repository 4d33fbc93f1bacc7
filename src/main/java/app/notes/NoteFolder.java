package app.notes;

import android.database.Cursor;

import app.notes.db.DatabaseHelper;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

public final class NoteFolder {
    public int folderId;
    public String name;
    public int index;
    public String salt;
    public String hint;

    public NoteFolder(int folderId, String name, int index, String salt, String hint) {
        this.folderId = folderId;
        this.name = name;
        this.index = index;
        this.salt = salt;
        this.hint = hint;
    }

    /**
     * Tests the password against the folder's fake note. It succeeds only when that note's fields
     * convert without error under keys derived from the password, with salt as the salt.
     * An empty salt, or a folder with no fake note, gives false.
     */
    public final boolean unlock(String password) {
        if(this.salt.isEmpty()) {
            return false;
        }

        int folderId = this.folderId;
        StringBuilder selection = new StringBuilder();
        selection.append("FolderId=");
        selection.append(folderId);
        selection.append(" and IsFake=1");
        Cursor cursor = DatabaseHelper.getInstance().getDatabase().query("Notes", null, selection.toString(), null, null, null, null);
        Note fakeNote = null;
        try {
            if(cursor.moveToFirst()) {
                // Columns are read by index, so the Notes column order must match these
                // constructor arguments.
                fakeNote = new Note(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(5) == 1, cursor.getInt(5) == 1 ? cursor.getInt(6) : 0, cursor.getInt(3) == 1, cursor.getInt(3) == 1 ? cursor.getInt(4) : 0, cursor.getLong(7), cursor.getLong(8), true, cursor.getInt(9) == 1, cursor.getInt(10), cursor.getInt(11), cursor.getLong(12), cursor.getInt(13) == 1, cursor.getInt(14));
            }
        }
        finally {
            cursor.close();
        }

        DatabaseHelper.getInstance().closeDatabase();
        if(fakeNote != null) {
            try {
                // Only whether this throws matters. The converted note is discarded.
                fakeNote.decryptFields(password, this.salt);
                return true;
            }
            catch(GeneralSecurityException | UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * True only for a non-null, non-empty salt. Unlike unlock, a null value here does not
     * throw.
     */
    public final Boolean hasPassword() {
        boolean result;
        String salt = this.salt;
        if(salt != null && !salt.isEmpty()) {
            result = true;
        }
        else {
            result = false;
        }

        return result;
    }
}
