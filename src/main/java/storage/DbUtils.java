package storage;

import android.database.sqlite.SQLiteDatabase;

import app.notes.db.DatabaseHelper;

// Small helpers shared by the database code, under the names its callers use.
public final class DbUtils {

    // Ends the caller's transaction and lets go of its hold on the shared database.
    public static void endTransaction(SQLiteDatabase db) {
        db.endTransaction();
        DatabaseHelper.getInstance().closeDatabase();
    }

    public static void close(SQLiteDatabase db) {
        endTransaction(db);
    }

    public static void closeQuietly(SQLiteDatabase db) {
        endTransaction(db);
    }

    public static String concat(String text, int value) {
        return text + value;
    }

    public static String appendInt(String text, int value) {
        return text + value;
    }

    public static String append(String text, String value) {
        return text + value;
    }

    // What is left of a cast whose result the library code never used: it accepts any value.
    public static void check(Object value) {
    }

    public static void checkCast(Object value) {
    }
}
