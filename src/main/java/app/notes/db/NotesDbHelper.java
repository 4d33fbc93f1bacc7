/*
 * Creates the notes database with four tables and one default folder, and copies the database file
 * out to, or in from, a content Uri. Export streams the database file straight to the Uri. Import
 * first copies the Uri into a cache file and checks its 16-byte SQLite header. Only then does it
 * close this helper and overwrite the database file. Once the cache copy has been written, it is
 * deleted whether the check and copy succeed or throw.
 */
package app.notes.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.selverel.zaldero.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The notes database. The code reads rows by column index, so each table's column order is fixed.
 */
public final class NotesDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "notes.db";
    /**
     * The standard 16-byte header that begins every SQLite 3 database file, including its closing
     * NUL byte.
     */
    private static final byte[] SQLITE_HEADER = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);

    private final Context context;

    public NotesDbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
        // one self-contained file, so that a backup is a plain copy
        setWriteAheadLoggingEnabled(false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table Folders (_id integer primary key autoincrement, Name text not null, Pos integer,"
                + " EnS text not null default '', Ht text default '')");
        db.execSQL("create table Notes (_id integer primary key autoincrement, Note text not null default '',"
                + " Title text not null default '', CustBgColor integer default 0, BgColor integer,"
                + " CustTxtColor integer default 0, TxtColor integer, CreatedTime integer, ModifiedTime integer,"
                + " IsDeleted integer default 0, Pos integer, FolderId integer, DeletedTime integer default 0,"
                + " IsFake integer default 0, Type integer default 0)");
        db.execSQL("create table CheckItems (_id integer primary key autoincrement, Name text not null default '',"
                + " Done integer default 0, NoteId integer)");
        db.execSQL("create table Pictures (_id integer primary key autoincrement, Thumbnail blob, Image blob,"
                + " NoteId integer)");
        // A new database gets one folder with Pos 1, and EnS and Ht take their '' defaults. Notes,
        // CheckItems and Pictures start empty.
        ContentValues folder = new ContentValues();
        folder.put("Name", context.getString(R.string.default_folder_name));
        folder.put("Pos", 1);
        db.insert("Folders", null, folder);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Copies the database file to uri. Returns 0 on success, 1 when uri can't be written. */
    public int exportDatabase(Uri uri) throws IOException {
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // openOutputStream can return null, which gives 1. If it throws instead, the
            // IOException reaches the caller and no code is returned.
            if (out == null) {
                return 1;
            }
            try (InputStream in = new FileInputStream(context.getDatabasePath(DATABASE_NAME))) {
                copy(in, out);
            }
        }
        return 0;
    }

    /**
     * Replaces the database with the file at uri. Returns 0 on success, 1 when uri can't be read,
     * 2 when it is not a database file.
     */
    public int importDatabase(Uri uri) throws IOException {
        // The name is fixed, so any file left there under that name is truncated and overwritten
        // by this copy.
        File incoming = new File(context.getCacheDir(), "import.db");
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 1;
            }
            try (OutputStream out = new FileOutputStream(incoming)) {
                copy(in, out);
            }
        }
        try {
            byte[] header = new byte[SQLITE_HEADER.length];
            try (InputStream in = new FileInputStream(incoming)) {
                // A single read must fill all 16 bytes. A 10-byte file, or a read that returns
                // fewer bytes, yields 2 even if the bytes it did read match.
                if (in.read(header) != header.length || !Arrays.equals(header, SQLITE_HEADER)) {
                    return 2;
                }
            }
            // Closing drops the helper's open connection before its file is replaced. The next
            // getWritableDatabase call opens the copied file.
            close();
            try (InputStream in = new FileInputStream(incoming);
                 OutputStream out = new FileOutputStream(context.getDatabasePath(DATABASE_NAME))) {
                copy(in, out);
            }
            return 0;
        } finally {
            // The result of delete is ignored, so a file that cannot be deleted stays in the cache
            // directory.
            incoming.delete();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream, so the > 0 test ends the loop there.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
