/*
 * Gathers static helpers for unrelated jobs, plus an abstract base whose instance side is left to
 * subclasses. The static side maps theme names to drawables, colors and a night mode. It reads and
 * writes rows of the Folders table through the shared DatabaseHelper, and on a normal return each
 * folder helper closes what it opened. It hashes files and strings, and writes
 * id-and-size-prefixed fields into a Parcel through beginParcelHeader and finishParcelHeader.
 * deriveKeys turns a password into an AES key and an HMAC key that encrypt and decrypt use
 * together. Key dispatch and popup settings are backported to older API levels through reflection
 * results cached in static fields.
 */
package app.compat;

import com.selverel.zaldero.R;

import app.notes.NoteFolder;

import attrs.ThemedAttributes;

import androidx.appcompat.content.res.AppCompatResources;

import geometry.TextPoint;

import storage.DbUtils;

import keyevents.KeyEventTag;
import keyevents.KeyEventDispatchHelper;
import androidx.core.view.KeyEventDispatcher;

import androidx.core.widget.PopupWindowCompat;

import scoring.ItemScorer;

import api.ApiClient;
import api.ClientCallbacks;
import api.ConnectionCallbacks;
import api.ConnectionFailedListener;

import results.ResultSink;

import fontfamily.FontFamilyEntry;

import typeface.FontEntry;

import tasks.Filter;
import tasks.Request;
import tasks.Task;

import app.zaldero.misc.EncryptedData;
import app.zaldero.misc.SecretKeyPair;

import app.notes.db.DatabaseHelper;

import zaldero.util.AppUtils;

import androidx.appcompat.app.AppCompatDelegate;

import widget.ClientOptions;

import tags.TagValue;

import com.google.android.gms.internal.play_billing.A_2;
import com.google.android.gms.internal.play_billing.t_2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class CompatUtils {

    public static Context appContext;
    public static Boolean cachedBoolean;
    /**
     * Set once the onMenuKeyEvent lookup has been tried, so a failed reflection lookup is never
     * repeated; the cached Method then stays null.
     */
    public static boolean onMenuKeyEventChecked;
    public static Method onMenuKeyEventMethod;
    /**
     * Same one-time guard for the Dialog mOnKeyListener field cached in onKeyListenerField.
     */
    public static boolean onKeyListenerChecked;
    public static Field onKeyListenerField;
    /**
     * Cached private PopupWindow method, valid only once setWindowLayoutTypeChecked is true; null
     * means the lookup failed.
     */
    public static Method setWindowLayoutTypeMethod;
    public static boolean setWindowLayoutTypeChecked;
    /**
     * One-time guard and cache for the private mOverlapAnchor field; both are static and shared by
     * every popup.
     */
    public static boolean overlapAnchorFieldChecked;
    public static Field mOverlapAnchorField;

    public CompatUtils() {
        new ConcurrentHashMap();
    }

    public CompatUtils(int i) {
    }

    /**
     * Unknown names, including "light" and "dark", fall back to the base text panel drawable
     * rather than 0. A null name throws NullPointerException because equals is called on it.
     */
    public static int getThemeBackgroundRes(String themeName) {
        if (themeName.equals("autumn"))
            return R.drawable.text_panel_bkg_autumn;
        else if (themeName.equals("summer_forest"))
            return R.drawable.text_panel_bkg_summer_forest;
        else
            return R.drawable.text_panel_bkg;
    }

    /**
     * Returns an ARGB int for the two named themes and 0 for any other, so 0 marks "no theme
     * color". The same two values fill the drawables built by createThemeBackground.
     */
    public static int getThemeColor(String themeName) {
        if (themeName.equals("autumn"))
            return -2200290;
        else if (themeName.equals("summer_forest"))
            return -11566774;
        else
            return 0;
    }

    /**
     * A nonzero resource id is resolved first through AppCompatResources. The code falls back to
     * the wrapper's own getColorStateList when the attribute is absent, when it holds no resource
     * id (such as an inline color, which reads as 0), or when that lookup returns null.
     */
    public static ColorStateList getColorStateListFromAttr(Context context, ThemedAttributes attributes, int index) {
        // The typedArray field is cast, so ThemedAttributes must wrap a TypedArray here or a
        // ClassCastException follows.
        TypedArray array = (TypedArray) attributes.typedArray;
        if (array.hasValue(index)) {
            int resId = array.getResourceId(index, 0);
            if (resId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resId);
                if (colorStateList != null)
                    return colorStateList;
            }
        }
        return attributes.getColorStateList(index);
    }

    /**
     * Same resolution order as getColorStateListFromAttr, applied to a raw TypedArray.
     */
    public static ColorStateList getColorStateListFromArray(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null)
                    return colorStateList;
            }
        }
        return typedArray.getColorStateList(index);
    }

    /**
     * Drawable counterpart: a nonzero resource id is first handed to A_2.getDrawable, and only a
     * null from it or a missing id falls back to typedArray.getDrawable.
     */
    public static Drawable getDrawableFromArray(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int id = typedArray.getResourceId(index, 0);
            if (id != 0) {
                Drawable drawable = A_2.getDrawable(context, id);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return typedArray.getDrawable(index);
    }

    /**
     * Accent color for the two named themes; every other name yields 0.
     */
    public static int getThemeAccentColor(String themeName) {
        if (themeName.equals("autumn"))
            return -8014;
        else if (themeName.equals("summer_forest"))
            return -2431527;
        else
            return 0;
    }

    /**
     * Builds a fresh drawable on each call, so a caller may change it without affecting others;
     * any other theme name yields null. Shape 0 is GradientDrawable.RECTANGLE.
     */
    public static GradientDrawable createThemeBackground(String themeName) {
        if (themeName.equals("autumn")) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(0);
            float f = 32.0f;
            // Eight values give the x and y radius for each of the four corners, so every corner
            // is rounded by 32 pixels.
            drawable.setCornerRadii(new float[]{f, f, f, f, f, f, f, f});
            drawable.setColor(-2200290);
            return drawable;
        } else if (themeName.equals("summer_forest")) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(0);
            float f = 32.0f;
            drawable.setCornerRadii(new float[]{f, f, f, f, f, f, f, f});
            drawable.setColor(-11566774);
            return drawable;
        } else
            return null;
    }

    /**
     * Looks up one folder by primary key; DbUtils.concat joins the clause and the id, e.g. id 7
     * gives "_id=7". Columns are read by position 0 to 4, so the Folders column order must match
     * the NoteFolder constructor's arguments. Returns null when no row has that id.
     */
    public static NoteFolder getFolderById(int id) {
        Cursor cursor = DatabaseHelper.getInstance().openDatabase()
                .query("Folders", null, DbUtils.concat("_id=", id), null, null, null, null);
        NoteFolder folder;
        try {
            if (cursor.moveToFirst())
                folder = new NoteFolder(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4));
            else
                folder = null;
        } finally {
            // Closing in finally releases the cursor even if building the folder throws; the
            // closeDatabase below balances the openDatabase above.
            cursor.close();
        }
        DatabaseHelper.getInstance().closeDatabase();
        return folder;
    }

    /**
     * Matches case-insensitively by upper-casing both sides, so "Work" finds a row named "WORK".
     * With duplicates it takes the first row the query returns, and -1 means no match. The name is
     * bound as a parameter, so quotes in it need no escaping.
     */
    public static int getFolderIdByName(String name) {
        SQLiteDatabase sQLiteDatabase = DatabaseHelper.getInstance().openDatabase();
        String upperName = name.toUpperCase();
        Cursor cursor = sQLiteDatabase.query("Folders", null, "upper(Name)=?", new String[]{upperName}, null, null, null);
        int folderId;
        try {
            if (cursor.moveToFirst())
                folderId = cursor.getInt(0);
            else
                folderId = -1;
        } finally {
            cursor.close();
        }
        DatabaseHelper.getInstance().closeDatabase();
        return folderId;
    }

    /**
     * Clears the caller's list and refills it in place. The row whose Name equals the reserved
     * marker literal in the where clause is left out.
     */
    public static void loadAllFolders(ArrayList arrayList) {
        SQLiteDatabase sQLiteDatabase = DatabaseHelper.getInstance().openDatabase();
        arrayList.clear();
        String whereClause = "Name<>'jdghfj###WDG_FOLDER###wkjefhwjk'";
        // With A_2.sortFoldersByTitle set, folders sort by name ignoring case, with Pos descending
        // breaking ties. Otherwise they sort by Pos descending alone, so the highest Pos comes
        // first.
        String orderBy = A_2.sortFoldersByTitle ? "Upper(Name) asc, Pos desc" : "Pos desc";
        Cursor cursor = sQLiteDatabase.query("Folders", null, whereClause, null, null, null, orderBy);
        try {
            while(cursor.moveToNext()) {
                NoteFolder localNoteFolder = new NoteFolder(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4));
                arrayList.add(localNoteFolder);
            }
        } finally {
            cursor.close();
        }
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Like loadAllFolders, but also leaves out the folder with the given id; e.g. id 4 makes the
     * clause end with "_id<>4".
     */
    public static void loadFoldersExcluding(ArrayList arrayList, int id) {
        SQLiteDatabase sQLiteDatabase = DatabaseHelper.getInstance().openDatabase();
        arrayList.clear();
        String str = A_2.sortFoldersByTitle ? "Upper(Name) asc, Pos desc" : "Pos desc";
        String str2 = "Name<>'jdghfj###WDG_FOLDER###wkjefhwjk' and _id<>";
        Cursor cursor = sQLiteDatabase.query("Folders", null, DbUtils.concat(str2, id), null, null, null, str);
        try {
            while(cursor.moveToNext()) {
                NoteFolder folder = new NoteFolder(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getString(3),
                        cursor.getString(4)
                );
                arrayList.add(folder);
            }
        } finally {
            cursor.close();
        }
        DatabaseHelper.getInstance().closeDatabase();
    }

    public static void loadFoldersNotEncrypted(ArrayList results) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        results.clear();

        String orderBy = A_2.sortFoldersByTitle
            ? "Upper(Name) asc, Pos desc"
            : "Pos desc";

        // Keeps only rows whose EnS column equals the empty string; a NULL EnS does not compare
        // equal in SQL and is excluded too.
        String selection = "Name<>'jdghfj###WDG_FOLDER###wkjefhwjk' and EnS=''";

        Cursor cursor = db.query("Folders", null, selection, null, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                NoteFolder folder = new NoteFolder(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getString(4)
                );
                results.add(folder);
            }
        } finally {
            cursor.close();
        }

        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Returns a drawable resource id for the two named themes and 0 for any other name.
     */
    public static int getThemeLayoutRes(String themeName) {
        if (themeName.equals("autumn"))
            return R.drawable.theme_image_autumn;
        else if (themeName.equals("summer_forest"))
            return R.drawable.theme_image_summer_forest;
        else
            return 0;
    }

    /**
     * Secondary color for the two named themes, 0 otherwise, following the same pattern as
     * getThemeColor.
     */
    public static int getThemeSecondaryColor(String themeName) {
        if (themeName.equals("autumn"))
            return -5740478;
        else if (themeName.equals("summer_forest"))
            return -14724838;
        else
            return 0;
    }

    /**
     * Below API 26 the platform limits log tags to 23 characters, so the prefixed tag is cut to
     * that length. With the 9-character prefix, a 20-character component gives 29 characters, and
     * only its first 14 are kept.
     */
    public static String buildLogTag(String component) {
        if (Build.VERSION.SDK_INT < 26) {
            String tag = "TRuntime.".concat(component);
            return (tag.length() > 23) ? tag.substring(0, 23) : tag;
        }
        return "TRuntime.".concat(component);
    }

    /**
     * True when the configured font scale is at least 1.3; e.g. 1.3 qualifies and 1.15 does not.
     */
    public static boolean isLargeFontScale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return (configuration.fontScale >= 1.3f);
    }

    /**
     * Overwrites all four stored columns of the row whose _id equals folder.folderId. If no row
     * matches, update changes nothing and raises no error.
     */
    public static void updateFolder(NoteFolder folder) {
        SQLiteDatabase sQLiteDatabase = DatabaseHelper.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("Name", folder.name);
        values.put("Pos", folder.index);
        values.put("EnS", folder.salt);
        values.put("Ht", folder.hint);
        String[] args = new String[1];
        args[0] = String.valueOf(folder.folderId);
        sQLiteDatabase.update("Folders", values, "_id=?", args);
        DatabaseHelper.getInstance().closeDatabase();
    }

    public static void walkViewParents(InputConnection connection, EditorInfo editorInfo, View view) {
        if (connection != null && editorInfo.hintText == null) {
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            }
        }
    }

    /**
     * Stores the value under the view_tree_owner_tag key, where getTag with the same key reads it
     * back; a second call replaces the first value.
     */
    public static final void setViewTag(View view, TagValue tagValue) {
        view.setTag(R.id.view_tree_owner_tag, tagValue);
    }

    /**
     * Appends the folder after all existing ones by giving it a Pos one greater than the current
     * maximum. Both the assigned Pos and the new row id are then written back into the folder
     * object.
     */
    public static void insertFolder(NoteFolder folder) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();

        // get max(Pos)+1 as new order
        Cursor cursor = DatabaseHelper.getInstance().openDatabase().query(
                "Folders",
                new String[]{"MAX(Pos)"},
                null, null, null, null, null);

        int order;
        try {
            if (cursor.moveToFirst()) {
                // An existing maximum Pos of 5, for example, gives the new folder Pos 6.
                order = cursor.getInt(0) + 1;
            } else {
                order = -1;
            }
        } finally {
            cursor.close();
        }

        DatabaseHelper.getInstance().closeDatabase();

        // insert only if order > 0
        if (order > 0) {
            folder.index = order;
            ContentValues values = new ContentValues();
            values.put("Name", folder.name);
            values.put("Pos", folder.index);
            values.put("EnS", folder.salt);
            values.put("Ht", folder.hint);

            folder.folderId = (int) db.insert("Folders", null, values);
        }

        // This closeDatabase balances the openDatabase at the top of the method, since the query
        // opened and closed its own handle.
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Only "dark" maps to 2, MODE_NIGHT_YES. "light", both decorative themes and any unknown name
     * map to 1, MODE_NIGHT_NO, so the decorative themes always use light mode. A null name throws
     * NullPointerException, as a switch on a String does.
     */
    public static void applyTheme(String name) {
        int themeId;

        switch (name) {
            case "light":
                themeId = 1;
                break;
            case "dark":
                themeId = 2;
                break;
            case "autumn":
                themeId = 1;
                break;
            case "summer_forest":
                themeId = 1;
                break;
            default:
                themeId = 1;
                break;
        }

        // Apply theme
        AppCompatDelegate.setDefaultNightMode(themeId);
    }

    /**
     * From API 23 the compat call is used directly; below that the private mOverlapAnchor field is
     * written by reflection.
     */
    public static void setOverlapAnchor(PopupWindow popup, boolean overlapAnchor) {
        if (Build.VERSION.SDK_INT >= 23) {
            PopupWindowCompat.setOverlapAnchor(popup, overlapAnchor);
        } else {
            // The lookup runs once per process. The checked flag is set even when the field is
            // missing, and later calls then skip both the lookup and the write.
            if (!CompatUtils.overlapAnchorFieldChecked) {
                try {
                    CompatUtils.mOverlapAnchorField = PopupWindow.class.getDeclaredField("mOverlapAnchor");
                    CompatUtils.mOverlapAnchorField.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    Log.i("PopupWindowCompatApi21", "Could not fetch mOverlapAnchor field from PopupWindow", e);
                }

                CompatUtils.overlapAnchorFieldChecked = true;
            }

            Field field = CompatUtils.mOverlapAnchorField;
            if (field != null) {
                try {
                    field.set(popup, Boolean.valueOf(overlapAnchor));
                } catch (IllegalAccessException e) {
                    Log.i("PopupWindowCompatApi21", "Could not set overlap anchor field in PopupWindow", e);
                }
            }
        }
    }

    /**
     * Same pattern for the layout type: a direct compat call from API 23, otherwise a private
     * setWindowLayoutType(int) found once and cached. Any reflection failure is swallowed, so the
     * popup keeps its current type.
     */
    public static void setWindowLayoutType(PopupWindow popupWindow, int layoutType) {
        if (Build.VERSION.SDK_INT >= 23) {
            PopupWindowCompat.setWindowLayoutType(popupWindow, layoutType);
            return;
        }

        if (!CompatUtils.setWindowLayoutTypeChecked) {
            try {
                CompatUtils.setWindowLayoutTypeMethod = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", Integer.TYPE);
                CompatUtils.setWindowLayoutTypeMethod.setAccessible(true);
            } catch (Exception e) {
            }

            CompatUtils.setWindowLayoutTypeChecked = true;
        }

        Method method = CompatUtils.setWindowLayoutTypeMethod;
        if (method != null) {
            try {
                method.invoke(popupWindow, Integer.valueOf(layoutType));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Streams the file through MD5 in 8 KiB chunks, so file size does not bound memory use.
     * Returns null when MD5 or the file is unavailable, and wraps a read failure in
     * RuntimeException.
     */
    public static String computeFileMd5(File file) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        InputStream is;

        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }

        byte[] buffer = new byte[8 * 1024];
        try {
            while(true) {
                int numRead = is.read(buffer);
                // read returns -1 at end of stream, which ends the loop.
                if (numRead <= 0) break;
                digest.update(buffer, 0, numRead);
            }
            byte[] md5Bytes = digest.digest();
            BigInteger bi = new BigInteger(1, md5Bytes);
            // BigInteger drops leading zero bytes, so a digest starting with byte 0x0a prints as
            // only 31 hex digits. %32s left-pads with spaces, and replace turns them into zeros,
            // restoring exactly 32 digits.
            return String.format("%32s", bi.toString(16)).replace(' ', '0');
        } catch (IOException e) {
            throw new RuntimeException("Error processing the file while checking MD5", e);
        }
        finally {
            // Closing is attempted whatever happened, and a close failure is ignored so it cannot
            // replace the result or the earlier exception.
            try {
                is.close();
            } catch (IOException e) {

            }

        }
    }

    /**
     * Resolves attr against the platform style Animation_Activity rather than the context's theme,
     * and returns -1 when that style does not define it. recycle must follow each
     * obtainStyledAttributes.
     */
    public static int getThemeResourceId(Context ctx, int attr) {
        TypedArray arr = ctx.obtainStyledAttributes(android.R.style.Animation_Activity, new int[] { attr });
        int resourceId = arr.getResourceId(0, -1);
        arr.recycle();
        return resourceId;
    }

    /**
     * Hex-encodes the MD5 of the string's bytes in the platform default charset, two lowercase
     * digits per byte; e.g. byte 0x0f becomes "0f". Returns the empty string only when MD5 is
     * unavailable.
     */
    public static String md5Hex(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data.getBytes());
            byte byteData[] = md.digest();
            // convert the bytes to hex
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < byteData.length; i++) {
                String hex = Integer.toHexString(0xff & byteData[i]);
                while (hex.length() < 2) hex = "0" + hex;
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * A null value writes nothing at all, so a reader must treat an absent id as null. Otherwise
     * the object is written inside a header that records its id and byte size.
     */
    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        if(value == null) {
            return;
        }
        int headerEnd = beginParcelHeader(parcel, id);
        value.writeToParcel(parcel, flags);
        finishParcelHeader(parcel, headerEnd);
    }

    /**
     * Same id-and-size header around a single string; null writes nothing.
     */
    public static void writeString(Parcel parcel, int id, String value) {
        if(value == null) {
            return;
        }
        int headerEnd = beginParcelHeader(parcel, id);
        parcel.writeString(value);
        finishParcelHeader(parcel, headerEnd);
    }


    /**
     * Layout: header, element count, then for each element either a single 0 for null or a size
     * int followed by the element's bytes.
     */
    public static void writeParcelableArray(Parcel parcel, int id, Parcelable[] values, int flags) {
        if(values == null) {
            return;
        }
        int headerEnd = beginParcelHeader(parcel, id);
        int length = values.length;
        parcel.writeInt(length);
        int i = 0;
        while(i < length) {
            Parcelable item = values[i];
            if(item == null) {
                parcel.writeInt(0);
            }
            else {
                // A placeholder int reserves the size slot. After the element is written the code
                // seeks back, stores end minus start over it, and seeks forward to end so later
                // writes follow the element. E.g. a 12-byte element at 40 reserves 40..43, fills
                // 44..55, then stores 12 at 40.
                int sizePos = parcel.dataPosition();
                parcel.writeInt(1);
                int start = parcel.dataPosition();
                item.writeToParcel(parcel, flags);
                int end = parcel.dataPosition();
                parcel.setDataPosition(sizePos);
                int size = end - start;
                parcel.writeInt(size);
                parcel.setDataPosition(end);
            }
            ++i;
        }
        finishParcelHeader(parcel, headerEnd);
    }

    /**
     * Same layout as writeParcelableArray. Each entry must be a Parcelable or the cast throws
     * ClassCastException, and entries are written with flags 0.
     */
    public static void writeParcelableList(Parcel parcel, int id, List values) {
        if(values == null) {
            return;
        }
        int headerEnd = beginParcelHeader(parcel, id);
        int count = values.size();
        parcel.writeInt(count);
        int i;
        for(i = 0; i < count; ++i) {
            Parcelable item = (Parcelable)values.get(i);
            if(item == null) {
                parcel.writeInt(0);
            }
            else {
                int sizePos = parcel.dataPosition();
                parcel.writeInt(1);
                int start = parcel.dataPosition();
                item.writeToParcel(parcel, 0);
                int end = parcel.dataPosition();
                parcel.setDataPosition(sizePos);
                int size = end - start;
                parcel.writeInt(size);
                parcel.setDataPosition(end);
            }
        }
        finishParcelHeader(parcel, headerEnd);
    }

    /**
     * An int[] is widened element by element into a new long[]. A long[] is returned as the same
     * array instance, and any other type, including null, gives null.
     */
    public static long[] toLongArray(Serializable value) {
        long[] result = null;
        if (value instanceof int[]) {
            int[] ints = (int[]) value;
            result = new long[ints.length];
            int i = 0;
            int length = ints.length;
            while (i < length) {
                result[i] = ints[i];
                i++;
            }
        } else if (value instanceof long[]) {
            result = (long[]) value;
        }
        return result;
    }

    /**
     * Multiplies by the first constant, rotates left 15 bits and multiplies by the second. int
     * multiplication wraps silently on overflow, so every input has a defined result; input 0 maps
     * to 0.
     */
    public static int hashScramble(int value) {
        int multiplier1 = 0xCC9E2D51;
        int multiplier2 = 0x1B873593;

        int hashCode = Integer.rotateLeft(value * multiplier1, 15);
        hashCode = hashCode * multiplier2;

        return hashCode;
    }

    /**
     * Writes the id in the low 16 bits with all high bits set, then a 0 placeholder for the size,
     * and returns the position just past it for finishParcelHeader. Ids must fit in 16 bits to be
     * recorded unchanged.
     */
    public static int beginParcelHeader(Parcel parcel, int id) {
        parcel.writeInt(-65536 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * Loops over indices below g(), reads each byte with e(i) and escapes it C-style. Quotes,
     * backslash and control characters get named escapes, printable ASCII is copied as is, and any
     * other byte becomes a backslash and three octal digits. The builder is presized to g(), since
     * the output is never shorter.
     */
    public static String escapeByteString(t_2 byteString) {
        StringBuilder sb = new StringBuilder(byteString.g());
        for (int i = 0; i < byteString.g(); i++) {
            byte b = byteString.e(i);
            switch (b) {
                // escape double quote
                case '\"': {
                    sb.append("\\\"");
                    break;
                }
                // escape single quote
                case '\'': {
                    sb.append("\\\'");
                    break;
                }
                // escape backslash
                case '\\': {
                    sb.append("\\\\");
                    break;
                }
                // bell
                case '\007': {
                    sb.append("\\a");
                    break;
                }
                // backspace
                case '\b': {
                    sb.append("\\b");
                    break;
                }
                // form feed
                case '\f': {
                    sb.append("\\f");
                    break;
                }
                // newline
                case '\n': {
                    sb.append("\\n");
                    break;
                }
                // carriage return
                case '\r': {
                    sb.append("\\r");
                    break;
                }
                // horizontal tab
                case '\t': {
                    sb.append("\\t");
                    break;
                }
                // vertical tab
                case 11: {
                    sb.append("\\v");
                    break;
                }
                default: {
                    // just output the printable ones, octal for the others
                    if (b >= ' ' && b <= '~') {
                        sb.append((char) b);
                    } else {
                        sb.append('\\');
                        // The shift works on the sign-extended byte, but masking to 2, 3 and 3
                        // bits keeps only the byte's own bits; e.g. byte 0x80 (-128) gives digits
                        // 2, 0 and 0, printed as \200.
                        sb.append((char) ('0' + (0x3 & (b >>> 6))));
                        sb.append((char) ('0' + (0x7 & (b >>> 3))));
                        sb.append((char) ('0' + (0x7 & b)));
                    }
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * sizePos is the value beginParcelHeader returned, and the size slot sits 4 bytes before it.
     * E.g. a header begun at 100 puts the id at 100, the slot at 104 and returns 108; a payload
     * ending at 140 stores 32 at 104, then the position goes back to 140.
     */
    public static void finishParcelHeader(Parcel parcel, int sizePos) {
        int position = parcel.dataPosition();
        int size = position - sizePos;
        parcel.setDataPosition(sizePos - 4);
        parcel.writeInt(size);
        parcel.setDataPosition(position);
    }

    /**
     * Packs two 16-bit values into one int with low in the lower half; e.g. low 5 and high 3 give
     * 0x00030005. low must be below 65536, or it overlaps the bits of high.
     */
    public static void writeIntPair(Parcel parcel, int low, int high) {
        parcel.writeInt(low | (high << 16));
    }

    /**
     * Level 3 is Log.DEBUG. The tag first goes through buildLogTag for the prefix and length
     * limit, and the message is formatted only when that level is enabled.
     */
    public static void logDebug(String tag, String format, Object o) {
        String logTag = buildLogTag(tag);
        if (Log.isLoggable(logTag, 3)) {
            Log.d(logTag, String.format(format, o));
        }
    }

    /**
     * Checks the HMAC-SHA256 of IV followed by ciphertext before any decryption, so altered data
     * throws GeneralSecurityException instead of being decrypted.
     */
    public static byte[] decrypt(EncryptedData civ, SecretKeyPair keys) throws GeneralSecurityException {
        byte[] iv = civ.iv;
        byte[] data = civ.cipherText;
        byte[] combined = EncryptedData.concat(iv, data);
        byte[] macBytes = hmacSha256(combined, keys.macKey);

        if (macBytes.length != civ.mac.length) {
            throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
        }

        // Compare in constant time
        int diff = 0;
        for (int j = 0; j < macBytes.length; j++) {
            diff |= macBytes[j] ^ civ.mac[j];
        }

        if (diff != 0) {
            throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
        }

        // Cipher, mode and padding must match encrypt, and the IV stored with the data is reused
        // here.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, keys.cipherKey, ivSpec);
        return cipher.doFinal(data);
    }

    /**
     * Decodes the plaintext as UTF-8, so the encrypted bytes must have been produced in that
     * charset.
     */
    public static String decryptToString(EncryptedData civ, SecretKeyPair keys)
            throws UnsupportedEncodingException, GeneralSecurityException {
        return new String(decrypt(civ, keys), "UTF-8");
    }

    /**
     * Removes the row by _id only; no other table is changed here.
     */
    public static void deleteFolder(NoteFolder folder) {
        String[] args = new String[1];
        args[0] = String.valueOf(folder.folderId);
        DatabaseHelper.getInstance().openDatabase().delete("Folders", "_id=?", args);
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * On API 28 and above this does nothing and returns false. Below that, per-view state lives in
     * a KeyEventTag stored as a view tag. lastEvent weakly holds the event last seen, so the same
     * event arriving again is skipped, and capturedKeys maps key codes to weak references of
     * views. It returns true whenever a view reference is found for the event's key code.
     */
    public static boolean preDispatchKeyEvent(View view, KeyEvent keyEvent) {
        WeakHashMap viewMap = KeyEventDispatchHelper.viewMap;
        int version = Build.VERSION.SDK_INT;
        boolean handled = false;

        if (version < 28) {
            ArrayList viewsWithListeners = KeyEventTag.viewsWithListeners;
            KeyEventTag keyEventTag = (KeyEventTag) view.getTag(R.id.tag_unhandled_key_event_manager);
            if (keyEventTag == null) {
                keyEventTag = new KeyEventTag();
                keyEventTag.trackedViews = null;
                keyEventTag.capturedKeys = null;
                keyEventTag.lastEvent = null;
                view.setTag(R.id.tag_unhandled_key_event_manager, keyEventTag);
            }

            Reference current = keyEventTag.lastEvent;
            if (current == null || current.get() != keyEvent) {
                keyEventTag.lastEvent = new WeakReference(keyEvent);
                if (keyEventTag.capturedKeys == null) {
                    keyEventTag.capturedKeys = new SparseArray();
                }

                SparseArray byKey = keyEventTag.capturedKeys;
                int index;
                Reference ref;

                // For ACTION_UP the mapping for that key code is removed once read, so a captured
                // key is consumed a single time; other actions only read it.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP
                        && (index = byKey.indexOfKey(keyEvent.getKeyCode())) >= 0) {
                    ref = (WeakReference) byKey.valueAt(index);
                    byKey.removeAt(index);
                } else {
                    ref = null;
                }

                if (ref == null) {
                    ref = (WeakReference) byKey.get(keyEvent.getKeyCode());
                }

                if (ref != null) {
                    View matchedView = (View) ref.get();
                    if (matchedView != null && matchedView.isAttachedToWindow()) {
                        ArrayList listeners = (ArrayList) matchedView.getTag(R.id.tag_unhandled_key_listeners);
                        if (listeners != null) {
                            int last = listeners.size() - 1;
                            if (last >= 0) {
                                DbUtils.checkCast(listeners.get(last));
                                throw null;
                            }
                        }
                    }
                    handled = true;
                }
            }
        }

        return handled;
    }

    /**
     * A null component returns false at once, and from API 28 the event goes straight to the
     * component. Below that, an Activity gets onUserInteraction, a menu-key hook on its action
     * bar, window dispatch, decor-view listeners and finally KeyEvent.dispatch. A Dialog gets its
     * private OnKeyListener, then the same window path. Any other callback tries listeners on
     * targetView, then the component.
     */
    public static boolean dispatchKeyEvent(
            KeyEventDispatcher.Component component,
            View targetView,
            Window.Callback callback,
            KeyEvent event) {

        boolean consumed = false;

        if (component == null) {
            return consumed;
        }

        if (Build.VERSION.SDK_INT >= 28) {
            return component.superDispatchKeyEvent(event);
        }

        if (callback instanceof Activity) {
            Activity activity = (Activity) callback;
            activity.onUserInteraction();
            Window window = activity.getWindow();

            // Feature 8 is Window.FEATURE_ACTION_BAR, so the menu key is only offered to an action
            // bar the window actually has.
            if (window.hasFeature(8)) {
                ActionBar actionBar = activity.getActionBar();
                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_MENU && actionBar != null) {
                    // onMenuKeyEvent is looked up once on the action bar's runtime class and
                    // cached. A missing method leaves it null, and the key then falls through to
                    // normal dispatch.
                    if (!CompatUtils.onMenuKeyEventChecked) {
                        try {
                            CompatUtils.onMenuKeyEventMethod = actionBar.getClass().getMethod("onMenuKeyEvent", KeyEvent.class);
                        } catch (NoSuchMethodException ignored) {
                        }
                        CompatUtils.onMenuKeyEventChecked = true;
                    }

                    Method method = CompatUtils.onMenuKeyEventMethod;
                    if (method != null) {
                        try {
                            Object result = method.invoke(actionBar, event);
                            // A null or false result means the action bar did not consume the key.
                            consumed = (result != null) && (Boolean) result;
                        } catch (IllegalAccessException | InvocationTargetException ignored) {
                        }
                    }

                    if (consumed) {
                        return true;
                    }
                }
            }

            // Returning true here means the window or a listener handled the event. Only when both
            // decline does KeyEvent.dispatch deliver it to the activity's own key callbacks.
            if (!window.superDispatchKeyEvent(event)) {
                View decor = window.getDecorView();
                if (!KeyEventDispatchHelper.dispatchToListeners(decor, event)) {
                    KeyEvent.DispatcherState state = (decor != null) ? decor.getKeyDispatcherState() : null;
                    return event.dispatch(activity, state, activity);
                }
            }
            return true;

        } else if (callback instanceof Dialog) {
            Dialog dialog = (Dialog) callback;

            // The dialog's listener sits in a private field, found once by reflection and cached.
            // If the field cannot be found, the dialog goes straight to window dispatch.
            if (!CompatUtils.onKeyListenerChecked) {
                try {
                    CompatUtils.onKeyListenerField = Dialog.class.getDeclaredField("mOnKeyListener");
                    CompatUtils.onKeyListenerField.setAccessible(true);
                } catch (NoSuchFieldException ignored) {
                }
                CompatUtils.onKeyListenerChecked = true;
            }

            DialogInterface.OnKeyListener listener = null;
            if (CompatUtils.onKeyListenerField != null) {
                try {
                    listener = (DialogInterface.OnKeyListener) CompatUtils.onKeyListenerField.get(dialog);
                } catch (IllegalAccessException ignored) {
                }
            }

            if (listener != null && listener.onKey(dialog, event.getKeyCode(), event)) {
                return true;
            }

            Window window = dialog.getWindow();
            if (!window.superDispatchKeyEvent(event)) {
                View decor = window.getDecorView();
                if (!KeyEventDispatchHelper.dispatchToListeners(decor, event)) {
                    KeyEvent.DispatcherState state = (decor != null) ? decor.getKeyDispatcherState() : null;
                    return event.dispatch(dialog, state, dialog);
                }
            }
            return true;

        } else if (targetView != null && KeyEventDispatchHelper.dispatchToListeners(targetView, event)) {
            return true;
        } else {
            return component.superDispatchKeyEvent(event);
        }
    }

    /**
     * Level 6 is Log.ERROR; as in logDebug, the tag is shortened before the level check.
     */
    public static void logError(String tag, String message, Exception e) {
        String logTag = buildLogTag(tag);
        if (Log.isLoggable(logTag, 6)) {
            Log.e(logTag, message, e);
        }
    }

    /**
     * A fresh 16-byte IV from SecureRandom on each call makes the same plaintext encrypt
     * differently each time. The MAC covers IV then ciphertext, the same order in which decrypt
     * recomputes it.
     */
    public static EncryptedData encrypt(byte[] plainText, SecretKeyPair keys)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Use a new random IV for each encryption
        SecureRandom random = new SecureRandom();
        byte[] ivBytes = new byte[16];
        random.nextBytes(ivBytes);

        // Perform encryption using the Cipher
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.cipherKey, new IvParameterSpec(ivBytes));

        // MAC over IV and ciphertext
        byte[] iv = cipher.getIV();
        byte[] data = cipher.doFinal(plainText);
        byte[] combined = EncryptedData.concat(iv, data);
        byte[] mac = hmacSha256(combined, keys.macKey);

        return new EncryptedData(data, iv, mac);
    }

    /**
     * The low bit of requested sets the target weight to 700 instead of 400, and the next bit asks
     * for italic. Distance is twice the weight gap plus 1 for an italic mismatch, so weight
     * dominates. E.g. requested 3 scores a regular 400 item 1+600=601 and an italic 700 item 0, so
     * the italic 700 item wins. On ties the earlier item stays; an empty array yields null.
     */
    public static Object selectBestMatch(Object[] arr, int requested, ItemScorer property) {
        Object best = null;

        int closestDistance = Integer.MAX_VALUE;

        int targetWeight = (requested & 1) == 0 ? 400 : 700;

        boolean itemItalic = ((requested & 2) != 0);

        for (Object item : arr) {
            int weight = property.getWeight(item);
            int distance = (property.isItalic(item) == itemItalic ? 0 : 1);
            distance += Math.abs(weight - targetWeight) * 2;

            if (best == null || closestDistance > distance) {
                best = item;
                closestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Runs PBKDF2 with HMAC-SHA1 and 1024 iterations over the decoded salt to get 384 bits, i.e.
     * 48 bytes. Bytes 0 to 15 become an AES-128 key and bytes 16 to 47 a 32-byte HMAC-SHA256 key.
     * The same password and salt always give the same pair, which is what lets decrypt reverse
     * encrypt.
     */
    public static SecretKeyPair deriveKeys(String password, String salt)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The salt must be Base64 text; malformed input makes decode throw
        // IllegalArgumentException.
        byte[] saltBytes = Base64.decode(salt, Base64.NO_WRAP);
        byte[] rawKeyBytes;
        PBEKeySpec keySpec = new PBEKeySpec(
                password.toCharArray(),
                saltBytes,
                1024,
                384);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        rawKeyBytes = factory.generateSecret(keySpec).getEncoded();

        // first 16 bytes: cipher key
        byte[] rawEmKeyBytes = new byte[16];
        System.arraycopy(rawKeyBytes, 0, rawEmKeyBytes, 0, rawEmKeyBytes.length);

        // next 32 bytes: message authentication code key
        byte[] rawMemKeyBytes = new byte[32];
        System.arraycopy(rawKeyBytes, rawEmKeyBytes.length, rawMemKeyBytes, 0, rawMemKeyBytes.length);

        SecretKeySpec emKey = new SecretKeySpec(rawEmKeyBytes, "AES");
        SecretKeySpec memKey = new SecretKeySpec(rawMemKeyBytes, "HmacSHA256");

        SecretKeyPair keys = new SecretKeyPair();
        keys.cipherKey = emKey;
        keys.macKey = memKey;
        return keys;
    }

    public static byte[] hmacSha256(
            byte[] message, SecretKey macKey) throws InvalidKeyException, NoSuchAlgorithmException {
        // A new Mac is created on each call, so calls share no state.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(macKey);
        return mac.doFinal(message);
    }

    /**
     * Base defaults: isAvailable always returns false, and setNotified and setReady below ignore
     * their argument.
     */
    public boolean isAvailable()
    {
        return false;
    }

    public void setNotified(boolean z)
    {

    }

    public void setReady(boolean z)
    {

    }

    /**
     * Forwards every argument unchanged to buildClient. The base buildClient throws
     * UnsupportedOperationException, so a subclass must override it before createClient can
     * succeed.
     */
    public ApiClient createClient(Context context, Looper looper, ClientOptions options, ClientCallbacks callbacks, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener failedListener) {
        return this.buildClient(
                context,
                looper,
                options,
                callbacks,
                connectionCallbacks,
                failedListener);
    }

    public ApiClient buildClient(Context context, Looper looper, ClientOptions options, ClientCallbacks callbacks, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener failedListener) {
        throw new UnsupportedOperationException("buildClient must be implemented");
    }

    /**
     * No method in this class calls these abstract callbacks; concrete subclasses define them.
     */
    public abstract void onFailure(Throwable err);

    public abstract void onResult(ResultSink result);

    public abstract void onReset();

    public abstract void onTransition(final Task lastState, final Task newState);

    public abstract void onThreadEvent(final Task t, final Thread rThread);

    public abstract void onPositionChanged(final TextPoint req, final float x, final float y);

    public abstract boolean onCheck(final Request req, final Filter action);

    public abstract boolean onCompare(final Request r, final Object prevState, final Object nextState);

    public abstract boolean onValidate(final Request r, final Task prevState,
                                    final Task nextState);

    public abstract Typeface createFromFontFamily(final Context context, final FontFamilyEntry family,
                                                  final Resources resources, final int style);

    public abstract Typeface createFromFonts(
            final Context context, final FontEntry[] families, final int fontId);

    /**
     * Copies the stream into a temporary font file and loads the typeface from its path. Returns
     * null when no temp file can be made, when the copy reports failure, or when a
     * RuntimeException occurs. Once the temp file exists, the finally block deletes it in every
     * case.
     */
    public Typeface createTypefaceFromStream(Context context, InputStream inputStream) {
        File tempFile = AppUtils.createTempFontFile(context);
        if (tempFile == null) {
            return null;
        } else {
            Typeface typeface;
            try {
                if (AppUtils.copyStreamToFile(tempFile, inputStream)) {
                    typeface = Typeface.createFromFile(tempFile.getPath());
                } else {
                    typeface = null;
                }
            } catch (RuntimeException ignore) {
                // copy to cache failed
                typeface = null;
            } finally {
                tempFile.delete();
            }

            return typeface;
        }
    }

    /**
     * Same temp-file route as createTypefaceFromStream, copying the resource resId instead of a
     * stream.
     */
    public Typeface createTypefaceFromResource(Context context, Resources resources,
                                               int resId, String path, int style) {
        File tempFile = AppUtils.createTempFontFile(context);
        if (tempFile == null) {
            return null;
        } else {
            Typeface typeface;
            try {
                if (AppUtils.copyResourceToFile(tempFile, resources, resId)) {
                    typeface = Typeface.createFromFile(tempFile.getPath());
                } else {
                    typeface = null;
                }
            } catch (RuntimeException ignore) {
                // copy to cache failed
                typeface = null;
            } finally {
                tempFile.delete();
            }

            return typeface;
        }
    }

    /**
     * Delegates to selectBestMatch with a scorer built as ItemScorer(1). style uses the same bits
     * there: bit 1 targets weight 700 and bit 2 asks for italic.
     */
    public FontEntry findBestFont(int style, FontEntry[] families) {
        return (FontEntry) selectBestMatch(families, style, new ItemScorer(1));
    }

}
