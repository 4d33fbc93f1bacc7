package com.google.android.gms.internal.play_billing;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.media.session.a_2;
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
    public static int lastSelectedFolderId = -1;
    public static int notesFontSize;               // extra sp, and index into the sizes array
    public static boolean c;                       // donated; nothing in the app sets it
    public static String theme = "light";          // "themePref"
    public static boolean doubleBackAppExit;       // press Back twice to exit
    public static boolean forceStartPrompt;        // nothing in the app sets it
    public static String appPasswordMd5 = "";      // "psw"
    public static String appPasswordHint = "";     // "pswHnt"
    public static int autoLockMinutes = 5;         // minutes in the background before the app locks ("autoLockTime")
    public static boolean sortNotesByTitle;
    public static boolean sortFoldersByTitle;
    // "Don't ask again" for the confirmations of locking a folder, removing a folder lock, deleting a
    // note of a locked folder, moving a note out of a locked folder, the app password and restoring a backup
    public static boolean noAskLockFolder;
    public static boolean noAskRemoveFolderLock;
    public static boolean noAskDeleteLockedNote;
    public static boolean noAskMoveLockedNote;
    public static boolean noAskAppPassword;
    public static boolean noAskRestore;
    public static long lastVacuumTime;             // time of the last VACUUM

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.appContext);
    }

    public static void loadSettings() {
        SharedPreferences prefs = prefs();
        lastSelectedFolderId = prefs.getInt("lastSelectedFolderId", -1);
        try {
            notesFontSize = Integer.parseInt(prefs.getString("notesFontSize", "0"));
        } catch (NumberFormatException ex) {
            notesFontSize = 0;
        }
        theme = prefs.getString("themePref", "light");
        doubleBackAppExit = prefs.getBoolean("doubleBackAppExit", false);
        appPasswordMd5 = prefs.getString("psw", "");
        appPasswordHint = prefs.getString("pswHnt", "");
        try {
            autoLockMinutes = Integer.parseInt(prefs.getString("autoLockTime", "5"));
        } catch (NumberFormatException ex) {
            autoLockMinutes = 1;
        }
        sortNotesByTitle = prefs.getBoolean("sortNotesByTitle", false);
        sortFoldersByTitle = prefs.getBoolean("sortFoldersByTitle", false);
        noAskLockFolder = prefs.getBoolean("noAskLockFolder", false);
        noAskRemoveFolderLock = prefs.getBoolean("noAskRemoveFolderLock", false);
        noAskDeleteLockedNote = prefs.getBoolean("noAskDeleteLockedNote", false);
        noAskMoveLockedNote = prefs.getBoolean("noAskMoveLockedNote", false);
        noAskAppPassword = prefs.getBoolean("noAskAppPassword", false);
        noAskRestore = prefs.getBoolean("noAskRestore", false);
        lastVacuumTime = prefs.getLong("lastVacuumTime", 0L);
    }

    public static void saveString(String value, String key) {
        prefs().edit().putString(key, value).apply();
    }

    public static void saveLong(long value, String key) {
        prefs().edit().putLong(key, value).apply();
    }

    // Writes every item's text and state; runs inside the caller's transaction.
    public static void updateChecklistItems(ArrayList<ChecklistItem> items) {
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
    public static void updateChecklistItemState(ChecklistItem item) {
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

    public static void deleteChecklistItem(int itemId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        try {
            db.delete("CheckItems", "_id=?", new String[]{String.valueOf(itemId)});
        } finally {
            DatabaseHelper.getInstance().closeDatabase();
        }
    }

    // Loads the items of a note, in the order they were added.
    public static void loadChecklistItems(ArrayList<ChecklistItem> items, int noteId) {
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
    public static void addThumbnail(Context context, HorizontalScrollView scroll, LinearLayout container, int size,
                                    Bitmap bitmap, Attachment attachment, Note note, Object listener, boolean inList,
                                    boolean encrypted, String password, String passCheck) {
        ImageView image = new ImageView(context);
        image.setId(attachment.id);
        image.setImageBitmap(bitmap);
        image.setAdjustViewBounds(true);
        if (size == 0) {
            size = a_2.screenHeight(context) / 6;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size);
        params.rightMargin = (int) a_2.dpToPx(4, context);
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
    public static void showPicture(final Note note, Context context, final View view, final LinearLayout container,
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
        Bitmap bitmap = a_2.decodeSampledBitmap(picture, a_2.screenWidth(context));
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
    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    public static int checkNonnegative(int value) {
        return Preconditions.checkArgumentNonnegative(value);
    }

    public static TypedValue resolveAttribute(Context context, int attr) {
        return MaterialAttributes.resolve(context, attr);
    }

    public static TypedValue resolveRequiredAttribute(int attr, Context context, String component) {
        TypedValue value = MaterialAttributes.resolve(context, attr);
        if (value == null) {
            throw new IllegalArgumentException(component + " requires a value for the attribute " + attr);
        }
        return value;
    }
}
