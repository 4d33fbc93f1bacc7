/*
 * Bundles small callbacks chosen by kind. onPreferenceChange stores boolean settings, apply either
 * loads the contexts that still have stored events or tests a cursor for rows, and dispatch
 * forwards a lifecycle call to an EventListener. CallbackHandler's scheduling branch uses kind 5
 * inside a store transaction, and the BillingResult handler does nothing.
 */
package app.handlers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import androidx.preference.Preference;

import backends.BackendContext;

import billing.BillingResult;

import com.google.android.gms.internal.play_billing.A_2;

import events.EventDispatch;
import events.EventListener;
import events.EventSource;

import java.io.Serializable;
import java.util.ArrayList;

import persistence.StoreFunction;

import androidx.preference.Preference.OnPreferenceChangeListener;

import priorities.PriorityMapping;

import textfield.ValueFunction;

/**
 * Callback implementation whose behaviour is selected by {@link #kind}.
 */
public final class ValueHandler implements
        OnPreferenceChangeListener,
        ValueFunction,
        StoreFunction,
        EventDispatch {

    /** Identifies which inner-class shape this instance implements. */
    public final int kind;

    /**
     * No target is kept; each method works only on its arguments and on static fields.
     */
    public ValueHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 0 sets doubleBackAppExit, kind 1 sortNotesByTitle, and any other kind
     * sortFoldersByTitle, each from the Boolean new value. The change is always accepted.
     */
    @Override
    public boolean onPreferenceChange(Preference p, Object newValue) {
        switch (kind) {
            case 0: {
                try {
                    A_2.doubleBackAppExit = (Boolean) newValue;
                } catch (NumberFormatException e) {
                    A_2.doubleBackAppExit = false;
                }
                return true;
            }
            case 1: {
                try {
                    A_2.sortNotesByTitle = (Boolean) newValue;
                } catch (NumberFormatException e) {
                    A_2.sortNotesByTitle = false;
                }
                return true;
            }

            default: {
                try {
                    A_2.sortFoldersByTitle = (Boolean) newValue;
                } catch (NumberFormatException e) {
                    A_2.sortFoldersByTitle = false;
                }
                return true;
            }
        }
    }

    /**
     * Kind 5 takes a SQLiteDatabase and returns a list of BackendContext. Any other kind takes a
     * Cursor and returns whether it has at least one row.
     */
    @Override
    public Object apply(Object db) {
        switch (kind) {
            case 5: /* Loads the contexts that still have stored events */ {
                // DISTINCT over the join lists each context once, however many events point to it;
                // contexts with no events are left out.
                final Cursor cursor = ((SQLiteDatabase) db).rawQuery(
                        "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        new String[0]);
                try {
                    ArrayList<BackendContext> result = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        BackendContext.Builder newBuilder = BackendContext.builder();
                        newBuilder.setBackendName(cursor.getString(1));
                        newBuilder.setPriority(PriorityMapping.fromValue(cursor.getInt(2)));
                        String extras = cursor.getString(3);
                        // A null extras column stays null; otherwise it is decoded from Base64
                        // with default flags.
                        newBuilder.extras = extras == null ? null : Base64.decode(extras, 0);
                        result.add(newBuilder.build());
                    }
                    return result;
                } finally {
                    // The cursor is closed even when building a context throws, and the partial
                    // list is then lost.
                    cursor.close();
                }
            }
            default:
                return ((Cursor) db).getCount() > 0;
        }
    }

    /**
     * Kinds 7, 8 and 9 pass ctx to onCreate, onStart or onStop. Kind 10 calls onPause, and any
     * other kind calls onResume, both without ctx.
     */
    @Override
    public void dispatch(EventListener c, EventSource ctx) {
        switch (kind) {
            case 7:
                c.onCreate(ctx);
                return;
            case 8:
                c.onStart(ctx);
                return;
            case 9:
                c.onStop(ctx);
                return;
            case 10:
                c.onPause();
                return;
            default:
                c.onResume();
        }
    }

    public static void handle(BillingResult e) {
        // The result is not inspected.
    }
}
