package persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import metrics.DropReason;

/* Stand-in for a library internal that no job reaches; it only lets CallbackHandler compile. */
public class EventStore {
    public Clock clock;
    public Config config;

    public void recordDroppedEvents(long count, DropReason reason, String logSource) {
    }

    /**
     * Null in this stub; the library's event store returns its open database.
     */
    public SQLiteDatabase getDatabase() {
        return null;
    }

    public static Object tryWithCursor(Cursor cursor, StoreFunction function) {
        return null;
    }

    public Object inTransaction(StoreFunction function) {
        return null;
    }

    public static class Clock {
        public long getTime() {
            return 0;
        }
    }

    public static class Config {
        public long retentionMillis;
    }
}
