package com.google.android.gms.internal.play_billing;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.util.Preconditions;
import androidx.preference.PreferenceManager;

import com.google.android.material.resources.MaterialAttributes;
import com.selverel.zaldero.App;
import com.selverel.zaldero.R;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import app.notes.Attachment;
import app.notes.ChecklistItem;
import app.notes.Note;
import app.notes.db.DatabaseHelper;
import zaldero.util.AppUtils;

/**
 * The app's settings, loaded from the default SharedPreferences, and the checklist item queries.
 */
public final class A_2 {
    public static int a = -1;          // last selected folder id ("lastSelectedFolderId")
    public static int b;               // notes font size: extra sp and index into the sizes array ("notesFontSize")
    public static boolean c;           // donated; nothing in the app sets it
    public static String e = "light";  // theme ("themePref")
    public static boolean f;           // press Back twice to exit ("doubleBackAppExit")
    public static boolean g;
    public static String i = "";       // MD5 of the app password ("psw")
    public static String j = "";       // app password hint ("pswHnt")
    public static int k = 5;           // minutes in the background before the app locks ("autoLockTime")
    public static boolean m;           // sort notes by title ("sortNotesByTitle")
    public static boolean n_3;         // sort folders by title ("sortFoldersByTitle")
    // "don't ask again" for: o locking a folder, p removing a folder lock, q deleting a note of a
    // locked folder, r moving a note out of a locked folder, s the app password, t restoring a backup
    public static boolean o;
    public static boolean p;
    public static boolean q;
    public static boolean r;
    public static boolean s;
    public static boolean t;
    public static long u;              // time of the last VACUUM ("lastVacuumTime")

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.appContext);
    }

    public static void R() {
        SharedPreferences prefs = prefs();
        a = prefs.getInt("lastSelectedFolderId", -1);
        try {
            b = Integer.parseInt(prefs.getString("notesFontSize", "0"));
        } catch (NumberFormatException ex) {
            b = 0;
        }
        e = prefs.getString("themePref", "light");
        f = prefs.getBoolean("doubleBackAppExit", false);
        i = prefs.getString("psw", "");
        j = prefs.getString("pswHnt", "");
        try {
            k = Integer.parseInt(prefs.getString("autoLockTime", "5"));
        } catch (NumberFormatException ex) {
            k = 1;
        }
        m = prefs.getBoolean("sortNotesByTitle", false);
        n_3 = prefs.getBoolean("sortFoldersByTitle", false);
        o = prefs.getBoolean("noAskLockFolder", false);
        p = prefs.getBoolean("noAskRemoveFolderLock", false);
        q = prefs.getBoolean("noAskDeleteLockedNote", false);
        r = prefs.getBoolean("noAskMoveLockedNote", false);
        s = prefs.getBoolean("noAskAppPassword", false);
        t = prefs.getBoolean("noAskRestore", false);
        u = prefs.getLong("lastVacuumTime", 0L);
    }

    public static void n0(String value, String key) {
        prefs().edit().putString(key, value).apply();
    }

    public static void m0(long value, String key) {
        prefs().edit().putLong(key, value).apply();
    }

    // Writes every item's text and state; runs inside the caller's transaction.
    public static void T(ArrayList<ChecklistItem> items) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        try {
            for (ChecklistItem item : items) {
                update(db, item);
            }
        } finally {
            DatabaseHelper.getInstance().closeDatabase();
        }
    }

    // Writes only the item's state: its text may be held decrypted while a locked note is edited.
    public static void S(ChecklistItem item) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("Done", item.checked);
            db.update("CheckItems", values, "_id=?", new String[]{String.valueOf(item.id)});
        } finally {
            DatabaseHelper.getInstance().closeDatabase();
        }
    }

    private static void update(SQLiteDatabase db, ChecklistItem item) {
        ContentValues values = new ContentValues();
        values.put("Name", item.text);
        values.put("Done", item.checked);
        db.update("CheckItems", values, "_id=?", new String[]{String.valueOf(item.id)});
    }

    public static void g0(int itemId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        try {
            db.delete("CheckItems", "_id=?", new String[]{String.valueOf(itemId)});
        } finally {
            DatabaseHelper.getInstance().closeDatabase();
        }
    }

    // Loads the items of a note, in the order they were added.
    public static void u(ArrayList items, int noteId) {
        items.clear();
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        try (Cursor cursor = db.query("CheckItems", null, "NoteId=?", new String[]{String.valueOf(noteId)}, null, null, "_id asc")) {
            while (cursor.moveToNext()) {
                items.add(new ChecklistItem(cursor.getInt(0), cursor.getString(1), cursor.getInt(2) == 1, cursor.getInt(3)));
            }
        } finally {
            DatabaseHelper.getInstance().closeDatabase();
        }
    }

    // Adds a picture's thumbnail to a strip: tapped in the lists, long-pressed in the editors. The
    // view's id is the picture's id. Size 0 gives the editors' height, a sixth of the screen.
    public static void a(Context context, HorizontalScrollView scroll, LinearLayout container, int size, Bitmap bitmap,
                         Attachment attachment, Note note, Object listener, boolean inList, boolean encrypted,
                         String password, String passCheck) {
        ImageView image = new ImageView(context);
        image.setId(attachment.id);
        image.setImageBitmap(bitmap);
        image.setAdjustViewBounds(true);
        if (size == 0) {
            size = android.support.v4.media.session.a_2.q(context) / 6;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size);
        params.rightMargin = (int) android.support.v4.media.session.a_2.i(4, context);
        image.setLayoutParams(params);
        if (inList) {
            image.setOnClickListener((View.OnClickListener) listener);
        } else {
            image.setOnLongClickListener((View.OnLongClickListener) listener);
        }
        container.addView(image);
        scroll.setVisibility(View.VISIBLE);
    }

    // Shows a thumbnail's picture full size. The lists hold no full pictures, so it is read from
    // the Pictures row (and decrypted in a locked folder); in the editors it can also be deleted.
    public static void w0(final Note note, Context context, final View view, final LinearLayout container,
                          String password, String passCheck, boolean inList, boolean encrypted) {
        final Attachment attachment = Attachment.findById(note.attachments, view.getId());
        if (attachment == null) {
            return;
        }
        byte[] picture = attachment.preview;
        if (inList) {
            picture = AppUtils.loadPictureImage(attachment.id);
            if (encrypted) {
                try {
                    picture = Attachment.decryptWithPasswords(password, passCheck, picture);
                } catch (GeneralSecurityException | IllegalArgumentException ex) {
                    picture = new byte[0];
                }
            }
        }
        Bitmap bitmap = android.support.v4.media.session.a_2.s(picture, android.support.v4.media.session.a_2.r(context));
        if (bitmap == null) {
            Toast.makeText(context, R.string.errorImage, Toast.LENGTH_LONG).show();
            return;
        }
        ImageView image = new ImageView(context);
        image.setImageBitmap(bitmap);
        image.setAdjustViewBounds(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(image)
                .setPositiveButton(android.R.string.ok, null);
        if (!inList) {
            builder.setNegativeButton(R.string.delete, (dialog, which) -> {
                SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
                try {
                    db.delete("Pictures", "_id=?", new String[]{String.valueOf(attachment.id)});
                } finally {
                    DatabaseHelper.getInstance().closeDatabase();
                }
                note.attachments.remove(attachment);
                container.removeView(view);
            });
        }
        builder.show();
    }

    // Library helpers that the shrinker placed here; only library code calls them.
    public static Drawable x(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    public static int f(int value) {
        return Preconditions.checkArgumentNonnegative(value);
    }

    public static TypedValue h0(Context context, int attr) {
        return MaterialAttributes.resolve(context, attr);
    }

    public static TypedValue l0(int attr, Context context, String component) {
        TypedValue value = MaterialAttributes.resolve(context, attr);
        if (value == null) {
            throw new IllegalArgumentException(component + " requires a value for the attribute " + attr);
        }
        return value;
    }
}
