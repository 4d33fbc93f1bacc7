package app.notes.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one SQLiteDatabase among all callers. Each open adds to a counter and each close takes
 * from it; the database closes when the last holder lets go, so nested opens inside a transaction
 * keep it open. The files use several names for the same open and close.
 */
public final class DatabaseHelper {
    public static DatabaseHelper instance;
    public static SQLiteOpenHelper openHelper;

    private int openCount;
    private SQLiteDatabase database;

    public DatabaseHelper(int openCount) {
        this.openCount = openCount;
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DatabaseHelper is not initialized");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCount == 0) {
            database = openHelper.getWritableDatabase();
        }
        openCount++;
        return database;
    }

    public SQLiteDatabase getDatabase() {
        return openDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return openDatabase();
    }

    public SQLiteDatabase getWritableDb() {
        return openDatabase();
    }

    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0) {
            database.close();
        }
    }

    public void release() {
        closeDatabase();
    }

    public void notifyChanged() {
        closeDatabase();
    }

    public void notifyDataChanged() {
        closeDatabase();
    }
}
