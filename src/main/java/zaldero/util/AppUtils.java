/*
 * Bundles static helpers for five jobs: decoding captured or picked photos, reading and writing
 * note and picture rows, decoding protocol-buffer wire data, text and view compatibility, and
 * standard dialogs. Every database helper brackets its work with
 * DatabaseHelper.getInstance().openDatabase() and closeDatabase(). Notes are read by column
 * position and get their checklist items and attachments attached after each row. The wire-format
 * readers share one ParseResult as an out-parameter: each returns the next read position and
 * leaves the decoded value in intValue, longValue or object. Static fields cache device-feature
 * answers and a reflective tracing method after their first lookup.
 */
package zaldero.util;

import com.selverel.zaldero.R;

import actionmode.ActionModeHandle;

import app.notes.adapter.ItemActionListener;


import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.icu.text.DecimalFormatSymbols;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.os.Trace;
import android.provider.MediaStore;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import androidx.core.graphics.ColorUtils;

import colors.ColorMath;

import com.selverel.zaldero.widgets.NotesWidgetProvider;
import com.google.android.gms.internal.play_billing.A_2;
import com.google.android.gms.internal.play_billing.D_2;
import com.google.android.gms.internal.play_billing.E_2;
import com.google.android.gms.internal.play_billing.I_2;
import com.google.android.gms.internal.play_billing.L_2;
import com.google.android.gms.internal.play_billing.a0_2;
import com.google.android.gms.internal.play_billing.i0_2;
import com.google.android.gms.internal.play_billing.l0_2;
import com.google.android.gms.internal.play_billing.t_2;

import com.google.android.material.shape.CornerTreatment;

import app.notes.db.DatabaseHelper;

import androidx.appcompat.app.AlertDialog;

import elevation.ElevationOverlay;

import androidx.exifinterface.media.ExifInterface;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

import kotlin.reflect.KClass;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;

import listeners.LockedActivity;

import menu.MenuHandler;

import app.notes.Attachment;
import app.notes.ChecklistItem;
import app.notes.Note;

import parsing.ParseResult;

import androidx.core.content.ContextCompat;

import shape.ElevatedShapeDrawable;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;
import shape.ShapeState;

import storage.DbUtils;

import textlayout.TextMetricsParams;

import textview.ActionModeCallbackWrapper;

import tooltip.TooltipHandler;

import viewcompat.DelegateCallbacks;
import viewcompat.KeyEventDispatchHelper;
import androidx.core.view.ViewCompat;

import viewmodel.EditNoteViewModel;

/**
 * Abstract because subclasses must supply the host-facing hooks declared at the end; none of the
 * static helpers need an instance.
 */
public abstract class AppUtils implements DelegateCallbacks {

    /**
     * Cached answer to the watch hardware feature query. It is null until isWearOrCnDevice first
     * runs and is then reused for the life of the process.
     */
    public static Boolean isWatch;

    /**
     * Cached answer to the second system feature query in isWearOrCnDevice, filled lazily like
     * isWatch.
     */
    public static Boolean isCnDevice;

    public static Boolean cachedFlagC;

    public static Boolean cachedFlagD;

    /**
     * Trace tag value read once by reflection in isTraceEnabled and passed to isTagEnabledMethod
     * on every later call.
     */
    public static long traceTagApp;

    /**
     * While null, isTraceEnabled tries Trace.isEnabled first. Once set, it goes straight to the
     * reflective call.
     */
    public static Method isTagEnabledMethod;

    /**
     * Returns a downscaled, upright bitmap for a picked or captured photo, or null when decoding
     * fails. The source is the intent's content URI when the intent carries one and the capture
     * file is absent; otherwise it is the capture file served through FileProvider. Rotation comes
     * from the media store orientation column for URIs and from EXIF data for files.
     */
    public static Bitmap loadOrientedBitmap(LockedActivity activity, File photoFile, Intent data) {
        int inSampleSize = 1;
        Cursor cursor = null;
        Bitmap bitmap = null;
        Uri uri;
        int rotate;

        // A gallery pick returns data and leaves the camera file unwritten, so the URI branch is
        // taken only when that file does not exist on disk.
        if (data != null && data.getData() != null
                && (photoFile == null || !photoFile.getAbsoluteFile().exists())) {
            uri = data.getData();
            String[] columns = {"orientation"};
            try {
                cursor = activity.getContentResolver().query(uri, columns, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The orientation column already holds degrees, so it is used directly as the
                    // rotation. A missing row or any query failure means no rotation.
                    rotate = cursor.getInt(cursor.getColumnIndex(columns[0]));
                } else {
                    rotate = 0;
                }
            } catch (Exception e) {
                rotate = 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            // Turning the file into a content URI lets both branches decode through the same
            // ContentResolver path below.
            uri = FileProvider.getUriForFile(activity, "com.selverel.zaldero.fileprovider", photoFile);
            int orientation;
            try {
                ExifInterface exif = new ExifInterface(photoFile.getAbsolutePath());
                String orientationAttr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

                if (orientationAttr != null) {
                    try {
                        // A tag value that is not numeric falls back to 1, the EXIF value for an
                        // unrotated image.
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                    } catch (NumberFormatException e) {
                        orientation = 1;
                    }
                } else {
                    orientation = 1;
                }
            } catch (Exception e) {
                orientation = 1;
            }

            // EXIF orientation values 3, 6 and 8 are rotations
            switch (orientation) {
                // Example: orientation 6 gives a 90 degree rotation. Mirrored orientations such as
                // 2, 4, 5 and 7 hit the default and get no rotation.
                case 3:
                    rotate = 180;
                    break;
                case 6:
                    rotate = 90;
                    break;
                case 8:
                    rotate = 270;
                    break;
                default:
                    rotate = 0;
                    break;
            }
        }

        // Target bounds are half the screen in each dimension, for example 540x960 on a 1080x1920
        // display.
        int maxWidth = android.support.v4.media.session.a_2.screenWidth(activity) / 2;
        int maxHeight = android.support.v4.media.session.a_2.screenHeight(activity) / 2;
        Bitmap decoded;

        try {
            AssetFileDescriptor fileDescriptor = activity.getContentResolver().openAssetFileDescriptor(uri, "r");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);

            int outWidth = options.outWidth;
            int outHeight = options.outHeight;

            // inSampleSize doubles while the halved dimensions, divided by it, still reach the
            // target. The result is the largest power of two that keeps the image at least the
            // target size. Example: 4000x3000 against 540x960 gives halves 2000x1500. Since 1500/1
            // >= 960 and 2000/1 >= 540, it becomes 2. Then 1500/2 = 750 fails, so 2 stays and a
            // 2000x1500 image is decoded.
            if (outHeight > maxHeight || outWidth > maxWidth) {
                int halfHeight = outHeight / 2;
                int halfWidth = outWidth / 2;

                while ((halfHeight / inSampleSize) >= maxHeight &&
                        (halfWidth / inSampleSize) >= maxWidth) {
                    inSampleSize *= 2;
                }
            }

            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            // The same descriptor is decoded a second time, now with sampling. An IOException in
            // either pass yields a null result.
            decoded = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);

            fileDescriptor.close();
        } catch (IOException e) {
            decoded = null;
        }

        if (decoded != null) {
            if (rotate == 0) {
                bitmap = decoded;
            } else {
                try {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);

                    // Passing true to createBitmap filters the rotated copy. If creating the copy
                    // throws, the unrotated bitmap is returned instead.
                    bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                } catch (Exception e) {
                    bitmap = decoded;
                }
            }
            // The source is recycled only when a separate rotated copy was made, so the bitmap
            // returned is never the recycled one.
            if (bitmap != decoded) {
                decoded.recycle();
            }
        }

        return bitmap;
    }

    /**
     * Maps a Kotlin class to its boxed Java class. Reference types come back unchanged; primitive
     * classes are replaced by their wrapper, so int becomes Integer and void becomes Void.
     */
    public static final Class javaObjectType(KClass kClass) {
        // Fails at once with a NullPointerException naming the receiver when kClass is null.
        Intrinsics.checkNotNullParameter(kClass, "<this>");
        // The cast requires every KClass passed in to be a ClassBasedDeclarationContainer; any
        // other implementation throws ClassCastException here.
        Class class1 = ((ClassBasedDeclarationContainer) kClass).getJClass();
        if (!class1.isPrimitive())
            return class1;
        switch (class1.getName()) {
            case "double":
                class1 = Double.class;
                break;
            case "int":
                class1 = Integer.class;
                break;
            case "byte":
                class1 = Byte.class;
                break;
            case "char":
                class1 = Character.class;
                break;
            case "long":
                class1 = Long.class;
                break;
            case "void":
                class1 = Void.class;
                break;
            case "boolean":
                class1 = Boolean.class;
                break;
            case "float":
                class1 = Float.class;
                break;
            case "short":
                class1 = Short.class;
                break;
            default:
                break;
        }
        return class1;
    }

    /**
     * Reverses wrapActionModeCallback. On API 26 and above a wrapper is replaced by the callback
     * it holds; anything else passes through unchanged.
     */
    public static ActionMode.Callback unwrapActionModeCallback(ActionMode.Callback callback) {
        if ((callback instanceof ActionModeCallbackWrapper) && Build.VERSION.SDK_INT >= 26) {
            return ((ActionModeCallbackWrapper) callback).wrappedCallback;
        } else {
            return callback;
        }
    }

    /**
     * Reads one note by id together with its checklist items and attachments, or returns null when
     * no row matches. Columns are read by index, so the Notes table's column order must match the
     * indices used below. forceReload chooses whether attachment image blobs are loaded or
     * replaced by empty arrays.
     */
    public static Note loadNote(int noteId, boolean forceReload) {
        Note note;

        Cursor cursor = DatabaseHelper.getInstance().openDatabase()
                .query("Notes", null, DbUtils.appendInt("_id=", noteId), null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                // Each colour value is read only when its flag column is 1 and is 0 otherwise.
                // Columns 5 and 6 feed the text colour arguments, and columns 3 and 4 feed the
                // background ones.
                note = new Note(
                        cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        (cursor.getInt(5) == 1),
                        (cursor.getInt(5) == 1) ? cursor.getInt(6) : 0,
                        (cursor.getInt(3) == 1),
                        (cursor.getInt(3) == 1) ? cursor.getInt(4) : 0,
                        cursor.getLong(7), cursor.getLong(8), true,
                        (cursor.getInt(9) == 1), cursor.getInt(10), cursor.getInt(11),
                        cursor.getLong(12), (cursor.getInt(13) == 1), cursor.getInt(14));
                // Only checklist mode 1 loads items into note.checklistItems; other modes leave
                // the list as constructed.
                if (note.checklistMode == 1) {
                    A_2.loadChecklistItems(note.checklistItems, note.id);
                }
                if (forceReload)
                    loadPicturesWithData(note.attachments, note.id);
                else
                    loadPicturesWithoutData(note.attachments, note.id);
            } else {
                note = null;
            }
        } finally {
            cursor.close();
        }
        DatabaseHelper.getInstance().closeDatabase();
        return note;
    }

    /**
     * Broadcasts APPWIDGET_UPDATE to NotesWidgetProvider with the ids of every placed instance, so
     * all of them redraw. The context must be an Activity, or the cast throws ClassCastException.
     */
    public static void notifyWidgetUpdate(Context context) {
        Intent intent = new Intent(context, NotesWidgetProvider.class);
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");

        Activity activity = (Activity) context;
        int[] ids = AppWidgetManager.getInstance(activity.getApplication())
                .getAppWidgetIds(new ComponentName(activity.getApplication(), NotesWidgetProvider.class));
        intent.putExtra("appWidgetIds", ids);
        context.sendBroadcast(intent);
    }

    /**
     * Creates an empty, uniquely named file in the cache directory for font data. The name
     * combines process id, thread id and a counter, for example ".font1234-5678-0". Up to 100
     * counters are tried. It returns null if none can be created or if there is no cache
     * directory.
     */
    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
                // try the next name
            }
        }
        return null;
    }

    /**
     * Wraps a text view's action-mode callback only on API 26 and 27. It never wraps a null
     * callback or one that is already wrapped; other versions get the callback back unchanged.
     */
    public static ActionMode.Callback wrapActionModeCallback(ActionMode.Callback callback, TextView textview) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 26 && sdk <= 27 && !(callback instanceof ActionModeCallbackWrapper) && callback != null) {
            return new ActionModeCallbackWrapper(callback, textview);
        }
        return callback;
    }

    /**
     * Builds the text layout parameters of a TextView. From API 28 the platform's own values are
     * copied. Earlier versions copy the paint and derive break strategy, hyphenation frequency and
     * the text direction heuristic from the view's settings.
     */
    public static TextMetricsParams getTextMetricsParams(TextView view) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 28) {
            return new TextMetricsParams(view.getTextMetricsParams());
        }
        // The paint is copied so that later changes to the view's paint do not alter these
        // parameters.
        TextPaint paint = new TextPaint(view.getPaint());
        int sdkInt = Build.VERSION.SDK_INT;
        int rtlLayout = 0;
        int breakStrategy;
        int hyphenationFrequency;
        // On API 23 and above these defaults are replaced just below by the view's own values, so
        // they stay 0 only below 23.
        if (sdkInt >= 23) {
            breakStrategy = 1;
            hyphenationFrequency = 1;
        } else {
            breakStrategy = 0;
            hyphenationFrequency = 0;
        }
        TextDirectionHeuristic defaultHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        if (sdk >= 23) {
            breakStrategy = view.getBreakStrategy();
            hyphenationFrequency = view.getHyphenationFrequency();
        }
        TextDirectionHeuristic heuristic;
        // Password fields always use left-to-right direction, whatever their content or layout.
        if (view.getTransformationMethod() instanceof PasswordTransformationMethod) {
            heuristic = TextDirectionHeuristics.LTR;
        } else if (sdk >= 28 && (view.getInputType() & 0xf) == 3) {
            byte directionality = Character.getDirectionality(
                    DecimalFormatSymbols.getInstance(view.getTextLocale()).getDigitStrings()[0].codePointAt(0));
            heuristic = directionality != 1 && directionality != 2 ? TextDirectionHeuristics.LTR
                    : TextDirectionHeuristics.RTL;
        } else {
            // Layout direction 1 is right-to-left. It only matters in the default branch below,
            // where an inherited or first-strong text direction follows it.
            if (view.getLayoutDirection() == 1) {
                rtlLayout = 1;
            }
            // Values 2 to 7 are View's text direction constants: any-RTL, LTR, RTL, locale,
            // first-strong LTR and first-strong RTL. Every other value falls to the layout-based
            // default.
            switch (view.getTextDirection()) {
                case 2:
                    heuristic = TextDirectionHeuristics.ANYRTL_LTR;
                    break;
                case 3:
                    heuristic = TextDirectionHeuristics.LTR;
                    break;
                case 4:
                    heuristic = TextDirectionHeuristics.RTL;
                    break;
                case 5:
                    heuristic = TextDirectionHeuristics.LOCALE;
                    break;
                case 6:
                    heuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
                    break;
                case 7:
                    heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    break;
                default:
                    heuristic = rtlLayout != 0 ? TextDirectionHeuristics.FIRSTSTRONG_RTL
                            : TextDirectionHeuristics.FIRSTSTRONG_LTR;
                    break;
            }
        }
        return new TextMetricsParams(paint, heuristic, breakStrategy, hyphenationFrequency);
    }

    /**
     * Reads a length-delimited bytes field at pos: a varint length followed by that many bytes.
     * The value goes to result.object and the position after it is returned. A negative length
     * throws, and so does a length past the end of the buffer. Example: 03 61 62 63 at pos 0
     * stores a three-byte value and returns 4.
     */
    public static int readBytesField(byte[] buf, int pos, ParseResult result) throws L_2 {
        int tempPos = readVarint32(buf, pos, result);
        int length = result.intValue;
        if (length < 0) {
            throw L_2.b();
        }
        if (length > buf.length - tempPos) {
            throw L_2.d();
        }
        // A zero length stores the shared t_2.c and skips the call to t_2.i.
        if (length == 0) {
            result.object = t_2.c;
            return tempPos;
        }
        result.object = t_2.i(buf, tempPos, length);
        return tempPos + length;
    }

    /**
     * Decodes a four-byte UTF-8 sequence into a surrogate pair at resultPos and resultPos+1, so
     * resultArray needs two free slots. Any byte that is not a continuation byte, or a plane
     * outside range, throws. Example: F0 9F 98 80 gives code point 0x1F600, stored as 0xD83D then
     * 0xDE00.
     */
    public static void decodeUtf8Supplementary(byte byte0, byte byte1, byte byte2, byte byte3, char[] resultArray, int resultPos) throws L_2 {
        if (isNotTrailingByte(byte1)
            // Check that 1 <= plane <= 16
            || (((byte0 << 28) + (byte1 + 0x70)) >> 30) != 0
            || isNotTrailingByte(byte2)
            || isNotTrailingByte(byte3)) {
            throw L_2.a();
        }
        // Three bits come from the lead byte and six from each continuation byte. In the example,
        // 0 | 0x1F000 | 0x600 | 0 = 0x1F600.
        int codepoint = (byte0 & 0x07) << 18 | (byte1 & 0x3F) << 12
                | (byte2 & 0x3F) << 6 | (byte3 & 0x3F);
        // The high surrogate is 0xD800 plus (codepoint - 0x10000) >> 10, folded into one addition:
        // 0x7D + 0xD7C0 = 0xD83D. The low surrogate is 0xDC00 plus the low ten bits, here 0x200,
        // which gives 0xDE00.
        resultArray[resultPos] = (char) ((codepoint >>> 10) + (Character.MIN_HIGH_SURROGATE - (Character.MIN_SUPPLEMENTARY_CODE_POINT >>> 10)));
        resultArray[resultPos+1] = (char) ((codepoint & 0x3FF) + Character.MIN_LOW_SURROGATE);
    }

    /**
     * Reads a 32-bit little-endian value from pos to pos+3. Masking with 0xFF stops sign extension
     * of each byte. Example: 78 56 34 12 gives 0x12345678.
     */
    public static int readLittleEndianInt(byte[] buf, int pos) {
        return ((buf[pos] & 0xFF) << 0) |
                ((buf[pos + 1] & 0xFF) << 8) |
                ((buf[pos + 2] & 0xFF) << 16) |
                ((buf[pos + 3] & 0xFF) << 24);
    }

    /**
     * Reports whether a colour's relative luminance is above one half. Each channel is linearised
     * with the sRGB transfer curve and weighted into CIE XYZ, and only Y decides. Example: white
     * gives Y = 100, so true; mid grey 0x808080 gives about 21.6, so false. Only the value 0,
     * fully transparent black, is special-cased; alpha is otherwise ignored.
     */
    public static boolean isColorLight(int color) {
        if (color == Color.TRANSPARENT) {
            return false;
        }
        // The three-element scratch array is kept per thread in ColorMath.tempArray, so repeated
        // calls do not allocate and threads do not share it.
        ThreadLocal tempArray = ColorMath.tempArray;
        double[] result = (double[]) tempArray.get();
        if (result == null) {
            result = new double[3];
            tempArray.set(result);
        }
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);

        if (result.length != 3) {
            throw new IllegalArgumentException("outXyz must have a length of 3.");
        }

        final double r = red / 255.0;
        final double g = green / 255.0;
        final double b = blue / 255.0;

        final double lr, lg, lb;

        // Below 0.04045 the sRGB curve is linear; above it, the segment with exponent 2.4 applies.
        if (r < 0.04045) {
            lr = r / 12.92;
        } else {
            lr = Math.pow((r + 0.055) / 1.055, 2.4);
        }
        if (g < 0.04045) {
            lg = g / 12.92;
        } else {
            lg = Math.pow((g + 0.055) / 1.055, 2.4);
        }
        if (b < 0.04045) {
            lb = b / 12.92;
        } else {
            lb = Math.pow((b + 0.055) / 1.055, 2.4);
        }

        // Convert to XYZ; the luminance Y decides whether the color is light
        result[0] = (0.1805 * lb + (0.3576 * lg + 0.4124 * lr)) * 100.0;
        result[1] = (0.0722 * lb + (0.7152 * lg + 0.2126 * lr)) * 100.0;
        result[2] = (lb * 0.9505 + (lg * 0.1192 + lr * 0.0193)) * 100.0;

        return result[1] / 100.0 > 0.5;
    }

    /**
     * Decodes a three-byte UTF-8 sequence into one char. It rejects overlong forms (E0 followed by
     * a byte below A0) and UTF-16 surrogate code points (ED followed by A0 or above). Comparisons
     * use signed bytes, so (byte) 0xA0 is -96. Example: E2 82 AC gives 0x2000 | 0x80 | 0x2C =
     * 0x20AC.
     */
    public static void decodeUtf8ThreeByte(byte byte0, byte byte1, byte byte2, char[] resultArray, int resultPos) throws L_2 {
        if (isNotTrailingByte(byte1)
            || (byte0 == (byte) 0xE0 && byte1 < (byte) 0xA0)
            || (byte0 == (byte) 0xED && byte1 >= (byte) 0xA0)
            || isNotTrailingByte(byte2)) {
            throw L_2.a();
        }
        resultArray[resultPos] =
                (char) ((byte0 & 0x0F) << 12 | (byte1 & 0x3F) << 6 | (byte2 & 0x3F));
    }

    /**
     * An input type of 0 means the field accepts no typed input.
     */
    public static boolean hasInputType(EditText editText) {
        return editText.getInputType() != 0;
    }

    /**
     * Reads a group field. A value obtained from schema.a() is filled by mergeGroupField up to the
     * matching end-group tag. It is then passed to schema.c and stored in result.object. Returns
     * the position after the group.
     */
    public static int readGroupField(i0_2 schema, byte[] buf, int pos, int limit, int endGroup, ParseResult result) {
        D_2 value = schema.a();
        int end = mergeGroupField(value, schema, buf, pos, limit, endGroup, result);
        schema.c(value);
        result.object = value;
        return end;
    }

    /**
     * Reports whether app tracing is on. Trace.isEnabled is tried first; where that method is
     * missing, the error falls through to reflection on Trace's TRACE_TAG_APP field and
     * isTagEnabled method, and both results are cached in the static fields. If the reflective
     * lookup fails, the failure is logged and the method returns false.
     */
    public static boolean isTraceEnabled() {
        boolean enabled = false;
        try {
            // Once the reflective method has been cached, this direct attempt is skipped on later
            // calls.
            if (isTagEnabledMethod == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError | NoClassDefFoundError error) {
            // fall back to reflection below
        }

        try {
            if (isTagEnabledMethod == null) {
                traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", long.class);
            }
            enabled = (Boolean) isTagEnabledMethod.invoke(null, traceTagApp);
        } catch (Exception exception) {
            // An exception thrown inside isTagEnabled itself is rethrown rather than logged. A
            // RuntimeException keeps its type; any other cause is wrapped in a RuntimeException.
            if (exception instanceof InvocationTargetException) {
                Throwable throwable = exception.getCause();
                if (throwable instanceof RuntimeException) {
                    throw (RuntimeException) throwable;
                }
                throw new RuntimeException(throwable);
            }
            Log.v("Trace", "Unable to call isTagEnabled via reflection", exception);
        }
        return enabled;
    }

    /**
     * Decodes a two-byte UTF-8 sequence. Lead bytes below -62, which are 0xC0 and 0xC1, could only
     * encode values under 0x80 and are rejected as overlong. Example: C3 A9 gives (3 << 6) | 0x29
     * = 0xE9.
     */
    public static void decodeUtf8TwoByte(byte byte0, byte byte1, char[] resultArray, int resultPos) throws L_2 {
        if (byte0 < -62 || isNotTrailingByte(byte1)) {
            throw L_2.a();
        }
        resultArray[resultPos] = (char) ((byte0 & 0x1f) << 6 | byte1 & 0x3f);
    }

    /**
     * Returns true on watches below API 24. It also returns true on devices with the second
     * feature flag when the SDK is below 26 or at least 30; otherwise it returns false. Both
     * feature lookups are cached in static fields, so only the SDK checks are re-evaluated on
     * later calls.
     */
    public static boolean isWearOrCnDevice(Context paramContext) {
        PackageManager packageManager = paramContext.getPackageManager();
        if (isWatch == null) {
            isWatch = packageManager.hasSystemFeature("android.hardware.type.watch");
        }
        // A watch on API 24 or later is treated like any other device and goes through the second
        // feature check.
        if (!isWatch || Build.VERSION.SDK_INT >= 24) {
            if (isCnDevice == null) {
                isCnDevice = paramContext.getPackageManager().hasSystemFeature("cn.google");
            }
            if (isCnDevice) {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk < 26 || sdk >= 30) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * In UTF-8, the signed byte values 0 to 127 are single-byte ASCII; a set high bit makes the
     * byte negative.
     */
    public static boolean isAsciiByte(byte b) {
        return b >= 0;
    }

    /**
     * Scales the overlay's own alpha by alphaPercent and composites the result over baseColor.
     * Example: an overlay with alpha 128 and alphaPercent 0.5 is given alpha 64 before
     * compositing.
     */
    public static int blendColorAlpha(int baseColor, int overlayColor, float alphaPercent) {
        final int overlayAlpha = Color.alpha(overlayColor);
        final int alpha = Math.round(overlayAlpha * alphaPercent);
        overlayColor = ColorUtils.setAlphaComponent(overlayColor, alpha);
        return ColorUtils.compositeColors(overlayColor, baseColor);
    }

    /**
     * Reads a run of length-prefixed messages that share one tag into list. The first message
     * starts at pos, since its tag has already been read. After each message the next tag is
     * peeked. Reading stops at limit or at the first different tag, returning the position before
     * that tag so the caller reads it next.
     */
    public static int readRepeatedGroupField(i0_2 schema, int tag, byte[] buf, int pos, int limit, I_2 list, ParseResult result) throws L_2 {
        D_2 value = schema.a();
        int end = readLengthPrefixedMessage(value, schema, buf, pos, limit, result);
        schema.c(value);
        result.object = value;
        list.add(value);
        while (end < limit) {
            int next = readVarint32(buf, end, result);
            if (tag != result.intValue) {
                break;
            }
            D_2 nextValue = schema.a();
            end = readLengthPrefixedMessage(nextValue, schema, buf, next, limit, result);
            schema.c(nextValue);
            result.object = nextValue;
            list.add(nextValue);
        }
        return end;
    }

    /**
     * Replaces pictures with all of the note's attachment rows in id order, including both blob
     * columns.
     */
    public static void loadPicturesWithData(ArrayList<Attachment> pictures, int noteId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        pictures.clear();
        Cursor c = db.query("Pictures", null, DbUtils.appendInt("NoteId=", noteId), null, null, null, "_id asc");
        try {
            while (c.moveToNext())
                pictures.add(new Attachment(c.getInt(0), c.getBlob(1), c.getBlob(2), c.getInt(3)));
        } finally {
            c.close();
        }
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Continuation bytes 0x80 to 0xBF are -128 to -65 as signed bytes, so any value above -65
     * cannot be one.
     */
    public static boolean isNotTrailingByte(byte b) {
        return b > -65;
    }

    /**
     * Runs the same query as loadPicturesWithData but stores an empty array in place of column 2.
     * loadPictureImage can fetch that blob later by picture id.
     */
    public static void loadPicturesWithoutData(ArrayList<Attachment> pictures, int noteId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        pictures.clear();
        Cursor c = db.query("Pictures", null, DbUtils.appendInt("NoteId=", noteId), null, null, null, "_id asc");
        try {
            while (c.moveToNext())
                pictures.add(new Attachment(c.getInt(0), c.getBlob(1), new byte[0], c.getInt(3)));
        } finally {
            c.close();
        }
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Reads a packed repeated varint field: a varint byte count, then varints until that many
     * bytes are used, each appended with intList.h. If the last varint runs past the declared end,
     * the position no longer matches and the call throws. Example: 03 01 96 01 adds 1 and 150 and
     * returns 4.
     */
    public static int readPackedVarints(byte[] buf, int pos, I_2 list, ParseResult result) throws L_2 {
        E_2 intList = (E_2) list;
        int tempPos = readVarint32(buf, pos, result);
        int length = result.intValue + tempPos;
        while (tempPos < length) {
            tempPos = readVarint32(buf, tempPos, result);
            intList.h(result.intValue);
        }
        if (tempPos != length) {
            throw L_2.d();
        }
        return tempPos;
    }

    /**
     * Memory-maps a content URI read-only. Returns null if the URI cannot be opened or read. The
     * descriptor and the stream are closed on return; a mapped buffer stays valid after its
     * channel is closed.
     */
    public static MappedByteBuffer mapFileToBuffer(Context context, Uri path) {
        ContentResolver resolver = context.getContentResolver();
        try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(path, "r", null)) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream inputStream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel fileChannel = inputStream.getChannel();
                long declaredLength = fileChannel.size();
                return fileChannel.map(FileChannel.MapMode.READ_ONLY, 0L, declaredLength);
            }
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Skips a field the schema does not know, storing it in unknown and returning the position
     * after it. The low three bits of the tag give the wire type and the rest give the field
     * number, which may not be zero. Varints, 8-byte and 4-byte little-endian values and
     * length-delimited bytes are stored directly. A start-group tag recurses until its matching
     * end-group tag.
     */
    public static int readUnknownField(int tag, byte[] buf, int pos, int endPos, l0_2 unknown, ParseResult nodeResult) throws L_2 {
        if ((tag >>> 3) == 0) {
            throw new L_2("Protocol message contained an invalid tag (zero).");
        }
        switch (tag & 7) {
            case 0: {
                int end = readVarint64(buf, pos, nodeResult);
                unknown.c(tag, nodeResult.longValue);
                return end;
            }
            case 1:
                unknown.c(tag, readLittleEndianLong(buf, pos));
                return pos + 8;
            case 2: {
                int start = readVarint32(buf, pos, nodeResult);
                int length = nodeResult.intValue;
                if (length < 0) {
                    throw L_2.b();
                }
                if (length > buf.length - start) {
                    throw L_2.d();
                }
                if (length == 0) {
                    unknown.c(tag, t_2.c);
                } else {
                    unknown.c(tag, t_2.i(buf, start, length));
                }
                return start + length;
            }
            case 3: {
                // The end-group tag has the same field number with wire type 4. For example, start
                // tag 0x0B (field 1) expects 0x0C.
                int endTag = tag & ~7 | 4;
                l0_2 subUnknown = l0_2.b();
                int currentTag = 0;
                while (pos < endPos) {
                    pos = readVarint32(buf, pos, nodeResult);
                    currentTag = nodeResult.intValue;
                    if (currentTag == endTag) {
                        break;
                    }
                    pos = readUnknownField(currentTag, buf, pos, endPos, subUnknown, nodeResult);
                }
                // Reaching endPos without seeing the end tag, or reading past endPos, throws.
                if (pos > endPos || currentTag != endTag) {
                    throw L_2.c();
                }
                unknown.c(tag, subUnknown);
                return pos;
            }
            case 5:
                unknown.c(tag, readLittleEndianInt(buf, pos));
                return pos + 4;
            // Wire types 4, 6 and 7 arrive here. A bare end-group is not valid at this level.
            default:
                throw new L_2("Protocol message contained an invalid tag (zero).");
        }
    }

    /**
     * Writes every editable column of an existing note row, matched by id, and marks the object
     * synced. BgColor and TxtColor are written only when their custom flag is set, so clearing a
     * flag leaves the old stored colour in the row. DeletedTime is likewise written only for
     * deleted notes.
     */
    public static void saveNote(Note note) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("Note", note.text);
        values.put("Title", note.heading);
        if (note.hasBgColor) {
            values.put("CustBgColor", 1);
            values.put("BgColor", note.bgColor);
        } else
            values.put("CustBgColor", 0);
        if (note.hasTextColor) {
            values.put("CustTxtColor", 1);
            values.put("TxtColor", note.textColor);
        } else
            values.put("CustTxtColor", 0);
        values.put("CreatedTime", note.createdTime);
        values.put("ModifiedTime", note.modifiedTime);
        values.put("IsDeleted", note.isDeleted ? 1 : 0);
        values.put("Pos", note.position);
        values.put("FolderId", note.folderId);
        values.put("IsFake", note.isFake ? 1 : 0);
        values.put("Type", note.checklistMode);
        if (note.isDeleted)
            values.put("DeletedTime", note.deletedTime);

        String[] args = new String[]{String.valueOf(note.id)};
        db.update("Notes", values, "_id=?", args);
        note.synced = true;

        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Fast path for single-byte varints from 0 to 127. Longer encodings continue in
     * readVarint32Slow, with the first byte already consumed.
     */
    public static int readVarint32(byte[] buf, int pos, ParseResult result) {
        int tempPos = pos + 1;
        byte b = buf[pos];
        if (b >= 0) {
            result.intValue = b;
            return tempPos;
        }
        return readVarint32Slow(b, buf, tempPos, result);
    }

    /**
     * Persists only the background colour flag and value; the text colour columns are untouched.
     */
    public static void updateNoteColors(Note n) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        if (n.hasBgColor) {
            values.put("CustBgColor", Integer.valueOf(1));
            values.put("BgColor", Integer.valueOf(n.bgColor));
        } else {
            values.put("CustBgColor", Integer.valueOf(0));
        }
        db.update("Notes", values, "_id=?", new String[]{String.valueOf(n.id)});
        n.synced = true;
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Continues a varint whose first byte had its high bit set, adding 7 bits per byte until a
     * byte without the continuation bit appears. Example: 96 01 gives 0x16 | 1 << 7 = 150.
     * Encodings longer than five bytes, such as negative values written as 64 bits, keep only the
     * low 32 bits.
     */
    public static int readVarint32Slow(int firstByte, byte[] buf, int pos, ParseResult result) {
        int tempPos = pos;
        int value = firstByte & 0x7f;

        byte tmp = buf[tempPos++];
        if (tmp >= 0) {
            result.intValue = value | tmp << 7;
            return tempPos;
        }
        value |= (tmp & 0x7f) << 7;
        tmp = buf[tempPos++];
        if (tmp >= 0) {
            result.intValue = value | tmp << 14;
            return tempPos;
        }
        value |= (tmp & 0x7f) << 14;
        tmp = buf[tempPos++];
        if (tmp >= 0) {
            result.intValue = value | tmp << 21;
            return tempPos;
        }
        value |= (tmp & 0x7f) << 21;
        tmp = buf[tempPos++];
        if (tmp >= 0) {
            result.intValue = value | tmp << 28;
            return tempPos;
        }
        value |= (tmp & 0x7f) << 28;
        // Discard upper 32 bits.
        while (buf[tempPos++] < 0) {
        }
        result.intValue = value;
        return tempPos;
    }

    /**
     * Changes only ModifiedTime for the row. No Note object is passed, so nothing is marked
     * synced.
     */
    public static void updateModifiedTime(int id, long time) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("ModifiedTime", time);
        String[] args = new String[]{String.valueOf(id)};
        db.update("Notes", values, "_id=?", args);

        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Reads a repeated varint field that is not packed. It reads the value at pos, whose tag the
     * caller has already read, then further values as long as the next tag equals tag and limit
     * has not been reached. On a different tag it returns the position before that tag. The local
     * named length holds a read position.
     */
    public static int readRepeatedField(int tag, byte[] buf, int pos, int limit, I_2 list, ParseResult node) {
        E_2 intList = (E_2) list;
        int length = readVarint32(buf, pos, node);
        intList.h(node.intValue);
        while (length < limit) {
            int tmp = readVarint32(buf, length, node);
            if (tag != node.intValue) {
                break;
            }
            length = readVarint32(buf, tmp, node);
            intList.h(node.intValue);
        }
        return length;
    }

    /**
     * Persists only Pos for the note and marks the object synced.
     */
    public static void updateNotePosition(Note n) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("Pos", n.position);
        String[] args = new String[]{String.valueOf(n.id)};
        db.update("Notes", values, "_id=?", args);
        n.synced = true;
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Decodes a varint of up to 64 bits. Each later byte adds 7 bits at a shift that grows by 7.
     * Example: AC 02 gives 0x2C | 2 << 7 = 300.
     */
    public static int readVarint64(byte[] buf, int pos, ParseResult result) {
        long y = buf[pos];
        int tempPos = pos + 1;
        if (y >= 0L) {
            result.longValue = y;
            return tempPos;
        }
        byte b = buf[tempPos++];
        long x = y & 0x7fL | (long) (b & 0x7f) << 7;
        int shift = 7;
        while (b < 0) {
            b = buf[tempPos++];
            shift += 7;
            x |= (long) (b & 0x7f) << shift;
        }
        result.longValue = x;
        return tempPos;
    }

    /**
     * Rewrites NoteId, Thumbnail and Image for each attachment, matched by id; NoteId comes from
     * the kind field. A null list is ignored. The database is opened and closed once per
     * attachment.
     */
    public static void updatePictures(ArrayList<Attachment> attachments) {
        if (attachments == null)
            return;
        int size = attachments.size();
        for (int i = 0; i < size; i++) {
            Attachment p = attachments.get(i);
            SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("NoteId", p.kind);
            values.put("Thumbnail", p.data);
            values.put("Image", p.preview);
            String[] args = new String[]{String.valueOf(p.id)};
            db.update("Pictures", values, "_id=?", args);
            DatabaseHelper.getInstance().closeDatabase();
        }
    }

    /**
     * Delegates to the schema's group parser, which requires schema to be an a0_2, then stores
     * value in result.object.
     */
    public static int mergeGroupField(Object value, i0_2 schema, byte[] buf, int pos, int limit, int endGroup, ParseResult result) {
        int end = ((a0_2) schema).t(value, buf, pos, limit, endGroup, result);
        result.object = value;
        return end;
    }

    /**
     * Soft-deletes every note in a folder with one shared timestamp. In-memory Note objects are
     * not updated.
     */
    public static void markFolderNotesDeleted(int folderId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
        values.put("IsDeleted", 1);
        values.put("DeletedTime", now);
        db.update("Notes", values, "FolderId=?", new String[]{String.valueOf(folderId)});
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Reads a message preceded by its varint length and parses exactly that range with schema.e. A
     * one-byte length is taken directly; longer ones go through readVarint32Slow. A negative
     * length, or one reaching past limit, throws. Returns the position after the message.
     */
    public static int readLengthPrefixedMessage(Object value, i0_2 schema, byte[] buf, int pos, int limit, ParseResult result) throws L_2 {
        int tempPos = pos + 1;
        int length = buf[pos];
        if (length < 0) {
            tempPos = readVarint32Slow(length, buf, tempPos, result);
            length = result.intValue;
        }
        if (length < 0 || length > limit - tempPos) {
            throw L_2.d();
        }
        int end = length + tempPos;
        schema.e(value, buf, tempPos, end, result);
        result.object = value;
        return end;
    }

    /**
     * Soft-deletes one note and mirrors the change on the object, using the same timestamp that is
     * written to the row.
     */
    public static void markNoteDeleted(Note mNote) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
        values.put("IsDeleted", 1);
        values.put("DeletedTime", now);
        String[] args = new String[]{String.valueOf(mNote.id)};
        db.update("Notes", values, "_id=?", args);
        mNote.synced = true;
        mNote.isDeleted = true;
        mNote.deletedTime = now;
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * 64-bit little-endian read. The 0xffL masks keep each byte unsigned before it is shifted.
     */
    public static long readLittleEndianLong(byte[] buf, int pos) {
        return buf[pos] & 0xffL | (buf[pos + 1] & 0xffL) << 8 | (buf[pos + 2] & 0xffL) << 16
                | (buf[pos + 3] & 0xffL) << 24 | (buf[pos + 4] & 0xffL) << 32 | (buf[pos + 5] & 0xffL) << 40
                | (buf[pos + 6] & 0xffL) << 48 | (buf[pos + 7] & 0xffL) << 56;
    }

    /**
     * Moves the note row to another folder. The Note object's folder field is not updated.
     */
    public static void moveNoteToFolder(int newFolderId, Note chosenNote) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("FolderId", newFolderId);
        String[] args = new String[]{String.valueOf(chosenNote.id)};
        db.update("Notes", values, "_id=?", args);
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Inserts a new note at the top of the order. Its position becomes MAX(Pos) + 1, for example 8
     * when the highest is 7, and loadNotes sorts by Pos descending. On success note.id and synced
     * are set from the insert. If the max query returns no row, newPos is -1 and nothing is
     * inserted.
     */
    public static void insertNote(Note note) {
        int newPos;
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        String[] columns = new String[]{"MAX(Pos)"};
        // The two openDatabase calls here are matched by the two closeDatabase calls further down.
        Cursor c = DatabaseHelper.getInstance().openDatabase().query("Notes", columns, null, null, null, null, null);
        try {
            if (c.moveToFirst())
                newPos = c.getInt(0) + 1;
            else
                newPos = -1;
        } finally {
            c.close();
        }
        DatabaseHelper.getInstance().closeDatabase();
        if (newPos > 0) {
            note.position = newPos;
            ContentValues values = new ContentValues();
            values.put("Note", note.text);
            values.put("Title", note.heading);
            if (note.hasBgColor) {
                values.put("CustBgColor", 1);
                values.put("BgColor", note.bgColor);
            } else
                values.put("CustBgColor", 0);
            if (note.hasTextColor) {
                values.put("CustTxtColor", 1);
                values.put("TxtColor", note.textColor);
            } else
                values.put("CustTxtColor", 0);
            values.put("CreatedTime", note.createdTime);
            values.put("ModifiedTime", note.modifiedTime);
            values.put("IsDeleted", note.isDeleted ? 1 : 0);
            values.put("Pos", note.position);
            values.put("FolderId", note.folderId);
            values.put("IsFake", note.isFake ? 1 : 0);
            values.put("Type", note.checklistMode);
            if (note.isDeleted)
                values.put("DeletedTime", note.deletedTime);
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails. That value
            // becomes note.id in either case.
            int id = (int) db.insert("Notes", null, values);
            note.synced = true;
            note.id = id;
        }
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Inserts a picture row and stores the new row id, or -1 on failure, in attachment.id. NoteId
     * comes from kind, as in updatePictures.
     */
    public static void insertPicture(Attachment attachment) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("Thumbnail", attachment.data);
        values.put("Image", attachment.preview);
        values.put("NoteId", attachment.kind);
        attachment.id = (int) db.insert("Pictures", null, values);
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Permanently removes a folder's fake notes, unlike the soft delete in markFolderNotesDeleted.
     */
    public static void deleteFakeNotesInFolder(int folderId) {
        DatabaseHelper.getInstance().openDatabase().delete("Notes", "IsFake= 1 and FolderId=" + folderId, null);
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Undeletes a note and moves it to folderId in a single update, then updates the object to
     * match.
     */
    public static void restoreNoteToFolder(int folderId, Note note) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("IsDeleted", 0);
        values.put("FolderId", folderId);
        String[] args = new String[]{String.valueOf(note.id)};
        db.update("Notes", values, "_id=?", args);
        note.synced = true;
        note.isDeleted = false;
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Permanently removes every note row in the folder, whether deleted or not.
     */
    public static void deleteNotesInFolder(int folderId) {
        DatabaseHelper.getInstance().openDatabase().delete("Notes", "FolderId=" + folderId, null);
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Clears only IsDeleted; the note keeps its folder and its stored DeletedTime.
     */
    public static void restoreNote(Note note) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("IsDeleted", 0);
        String[] args = new String[]{String.valueOf(note.id)};
        db.update("Notes", values, "_id=?", args);
        note.synced = true;
        note.isDeleted = false;
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * A null argument is ignored and an IOException from close is swallowed, so this can be called
     * from finally blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    /**
     * Duplicates every non-deleted note of folderId into targetFolderId inside one transaction,
     * including checklist items for checklist notes. Returns true for an empty source or on
     * success, and false if any step throws. Returning false skips setTransactionSuccessful, so
     * endTransaction rolls the batch back. The method is class-synchronized together with
     * loadNotes and searchNotes.
     */
    public static synchronized boolean copyFolderNotes(int folderId, int targetFolderId) {
        ArrayList<Note> notes = new ArrayList<>();
        loadNotes(notes, folderId, A_2.sortNotesByTitle);
        boolean empty = notes.isEmpty();
        if (empty) {
            return true;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        db.beginTransaction();
        try {
            int size = notes.size();
            for (int i = 0; i < size; i++) {
                Note note = notes.get(i);
                String text = note.text;
                String heading = note.heading;
                boolean hasTextColor = note.hasTextColor;
                int textColor = note.textColor;
                boolean hasBgColor = note.hasBgColor;
                int bgColor = note.bgColor;
                long createdTime = note.createdTime;
                int checklistMode;
                Note copy;
                try {
                    long modifiedTime = note.modifiedTime;
                    checklistMode = note.checklistMode;
                    // The copy gets id -1 and position -1; insertNote assigns both. The copy
                    // starts neither deleted nor fake.
                    copy = new Note(-1, text, heading, hasTextColor, textColor, hasBgColor, bgColor, createdTime, modifiedTime,
                            false, false, -1, targetFolderId, 0L, false, checklistMode);
                    insertNote(copy);
                } catch (Exception e) {
                    return false;
                }
                // copy.id, set by insertNote, links each new CheckItems row to the copied note.
                if (checklistMode == 1) {
                    int itemCount = note.checklistItems.size();
                    for (int j = 0; j < itemCount; j++) {
                        ChecklistItem item = (ChecklistItem) note.checklistItems.get(j);
                        String name = item.text;
                        boolean done = item.checked;
                        int noteId = copy.id;
                        SQLiteDatabase itemDb = DatabaseHelper.getInstance().openDatabase();
                        ContentValues values = new ContentValues();
                        values.put("Name", name);
                        values.put("Done", Boolean.valueOf(done));
                        values.put("NoteId", Integer.valueOf(noteId));
                        itemDb.insert("CheckItems", null, values);
                        DatabaseHelper.getInstance().closeDatabase();
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
            DatabaseHelper.getInstance().closeDatabase();
        }
        return true;
    }

    /**
     * Sets the distance from the top of the view to the first baseline. Before API 28 this is done
     * with top padding. The font's top (when font padding is included) or ascent is negative, so
     * padding = paddingPx + ascent. For example, ascent -30 and 40 px give 10 px of padding. If
     * paddingPx does not exceed the ascent's magnitude, the padding is left unchanged.
     */
    public static void setTopPaddingForFont(TextView textView, final int paddingPx) {
        A_2.checkNonnegative(paddingPx);
        if (Build.VERSION.SDK_INT >= 28) {
            textView.setFirstBaselineToTopHeight(paddingPx);
            return;
        }
        final Paint.FontMetricsInt fmi = textView.getPaint().getFontMetricsInt();
        final int fontAscent;
        if (textView.getIncludeFontPadding()) {
            fontAscent = fmi.top;
        } else {
            fontAscent = fmi.ascent;
        }
        if (paddingPx > Math.abs(fontAscent)) {
            textView.setPadding(textView.getPaddingLeft(),
                    paddingPx + fontAscent,
                    textView.getPaddingRight(),
                    textView.getPaddingBottom());
        }
    }

    /**
     * Copies a raw resource into file. The resource stream is closed whether or not the copy
     * succeeds.
     */
    public static boolean copyResourceToFile(File file, Resources resources, int resId) {
        InputStream stream = null;
        try {
            stream = resources.openRawResource(resId);
            return copyStreamToFile(file, stream);
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Overwrites outFile with the stream's contents in 1 KB chunks and returns false on an I/O
     * error. Disk writes are allowed under StrictMode only for this call, and the previous thread
     * policy is restored in finally. The input stream is left open for the caller.
     */
    public static boolean copyStreamToFile(File outFile, InputStream inputStream) {
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(outFile, false);
            byte[] buffer = new byte[1024];
            int readLen;
            while ((readLen = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readLen);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(outputStream);
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    /**
     * Only family 1 gives a CutCornerTreatment; every other value gives RoundedCornerTreatment(0).
     */
    public static CornerTreatment createCornerShape(int family) {
        if (family != 0) {
            if (family != 1) {
                return new RoundedCornerTreatment(0);
            }
            return new CutCornerTreatment();
        }
        return new RoundedCornerTreatment(0);
    }

    /**
     * Bottom counterpart of setTopPaddingForFont, always applied through padding. The descent is
     * positive, so padding = paddingPx - descent; for example, descent 8 and 20 px give 12 px.
     */
    public static void setBottomPaddingForFont(TextView textView, final int paddingPx) {
        A_2.checkNonnegative(paddingPx);
        final Paint.FontMetricsInt fmi = textView.getPaint().getFontMetricsInt();
        final int fontDescent;
        if (textView.getIncludeFontPadding()) {
            fontDescent = fmi.bottom;
        } else {
            fontDescent = fmi.descent;
        }
        if (paddingPx > Math.abs(fontDescent)) {
            textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(),
                    textView.getPaddingRight(), paddingPx - fontDescent);
        }
    }

    /**
     * Returns a capture file named JPEG_ plus the current local time in yyyyMMdd_HHmmss form with
     * a .jpg suffix, inside the app's private pictures directory. Returns null only when that
     * directory does not exist and cannot be created.
     */
    public static File createImageFile(Context context) {
        String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File dir = new File(context.getFilesDir(), "pictures");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        } else {
            // only the newest capture is kept
            File[] files = dir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
        return new File(dir, DbUtils.append(name, ".jpg"));
    }

    /**
     * Adds extra spacing so that each line is exactly lineHeightPx tall. For example, a font
     * height of 40 and a target of 48 px add 8 with multiplier 1. Equal heights change nothing.
     */
    public static void setLineSpacingForFont(TextView textView, final int lineHeightPx) {
        A_2.checkNonnegative(lineHeightPx);
        final int fontHeight = textView.getPaint().getFontMetricsInt(null);
        if (lineHeightPx != fontHeight) {
            textView.setLineSpacing(lineHeightPx - fontHeight, 1.0F);
        }
    }

    /**
     * Adds up the elevation of every View ancestor for an elevated shape drawable and calls
     * updateElevation only when that total has changed. Nothing happens when the elevation overlay
     * is missing or disabled.
     */
    public static void updateViewOffset(View n, ElevatedShapeDrawable vh) {
        ElevationOverlay overlay = vh.state.elevationOverlay;
        if (overlay != null && overlay.enabled) {
            float pad = 0.0F;
            for (ViewParent p = n.getParent(); p instanceof View; p = p.getParent()) {
                View parentView = (View) p;
                // reading the map makes sure the helper class is initialised
                WeakHashMap viewMap = KeyEventDispatchHelper.viewMap;
                pad += ViewCompat.getElevation(parentView);
            }
            ShapeState state = vh.state;
            if (state.parentElevation != pad) {
                state.parentElevation = pad;
                vh.updateElevation();
            }
        }
    }

    /**
     * Replaces mNotes with the non-deleted notes of one folder, or of all folders when folderId is
     * 0 or negative. Notes are ordered by position descending or, when order is true, by
     * upper-cased title and then position. Each note gets its checklist items and its attachments
     * without image blobs. The list is cleared and refilled under its own lock, so readers that
     * synchronize on it never see it half-filled.
     */
    public static synchronized void loadNotes(List<Note> mNotes, int folderId, boolean order) {
        if (mNotes == null)
            return;

        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        String where = folderId > 0 ? "IsDeleted=0 AND FolderId=" + folderId : "IsDeleted=0";
        Cursor c = db.query("Notes", null, where, null, null, null, order ? "Upper(Title) asc, Pos desc" : "Pos desc");
        try {
            synchronized (mNotes) {
                mNotes.clear();
                while (c.moveToNext()) {
                    int id = c.getInt(0);
                    String noteText = c.getString(1);
                    String heading = c.getString(2);
                    boolean hasTextColor = (c.getInt(5) == 1);
                    int textColor = (c.getInt(5) == 1) ? c.getInt(6) : 0;
                    boolean hasBgColor = (c.getInt(3) == 1);
                    int bgColor = (c.getInt(3) == 1) ? c.getInt(4) : 0;
                    long createdTime = c.getLong(7);
                    long modifiedTime = c.getLong(8);
                    boolean deleted = (c.getInt(9) == 1);
                    int position = c.getInt(10);
                    int noteFolderId = c.getInt(11);
                    long deletedTime = c.getLong(12);
                    boolean fake = (c.getInt(13) == 1);
                    int checklistMode = c.getInt(14);
                    Note note = new Note(id, noteText, heading, hasTextColor, textColor, hasBgColor, bgColor, createdTime, modifiedTime,
                            true, deleted, position, noteFolderId, deletedTime, fake, checklistMode);
                    mNotes.add(note);
                    if (checklistMode == 1)
                        A_2.loadChecklistItems(note.checklistItems, note.id);
                    loadPicturesWithoutData(note.attachments, note.id);
                }
            }
        } finally {
            c.close();
        }
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Counts visible notes in the folder: those that are neither deleted nor fake.
     */
    public static int countNotesInFolder(int folderId) {
        String where = "FolderId=" + folderId + " AND IsDeleted=0 AND IsFake=0";
        int cnt = (int) DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().openDatabase(), "Notes", where);
        DatabaseHelper.getInstance().closeDatabase();
        return cnt;
    }

    /**
     * @noinspection deprecation
     */
    public static void setTextAppearanceCompat(TextView textView, int resId) {
        // API 23 added the overload that takes only a resource id; earlier versions need the form
        // with a context.
        if (Build.VERSION.SDK_INT >= 23) {
            textView.setTextAppearance(resId);
        } else {
            textView.setTextAppearance(textView.getContext(), resId);
        }
    }

    /**
     * Builds the camera intent. currentPhotoFile is reset first, so a failed file creation leaves
     * it null. On success the camera writes into that file through a content URI, and
     * loadOrientedBitmap reads it later if the file exists.
     */
    public static Intent createImageCaptureIntent(Context contextView, EditNoteViewModel viewModel) {
        viewModel.currentPhotoFile = null;
        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        takePictureIntent.putExtra("return-data", true);

        File pictureFile = createImageFile(contextView);
        if (pictureFile != null) {
            viewModel.currentPhotoFile = pictureFile;
            takePictureIntent.putExtra("output", FileProvider.getUriForFile(contextView, "com.selverel.zaldero.fileprovider", pictureFile));
        }

        return takePictureIntent;
    }

    /**
     * Sets a tooltip; from API 26 the platform handles it. On earlier versions, a pending
     * TooltipHandler for this view is cancelled first. Empty text hides any tooltip shown for the
     * view and removes its long-click and hover listeners. Non-empty text constructs a new
     * TooltipHandler for the view.
     */
    public static void setTooltipText(View view, CharSequence tooltipText) {
        if (Build.VERSION.SDK_INT >= 26) {
            view.setTooltipText(tooltipText);
        } else {
            TooltipHandler pending = TooltipHandler.pendingHandler;
            if (pending != null && pending.anchor == view) {
                TooltipHandler.setPendingHandler(null);
            }
            if (TextUtils.isEmpty(tooltipText)) {
                TooltipHandler active = TooltipHandler.activeHandler;
                if (active != null && active.anchor == view) {
                    active.hide();
                }
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                view.setOnHoverListener(null);
                return;
            }
            new TooltipHandler(view, tooltipText);
        }
    }

    /**
     * Resolves a theme attribute to a colour. A resource reference is looked up as a colour
     * resource, a direct value is used as is, and an attribute that does not resolve yields
     * defaultColor.
     */
    public static int resolveThemeColor(Context context, int attr, int defaultColor) {
        final TypedValue tv = A_2.resolveAttribute(context, attr);
        Integer color = null;
        if (tv != null) {
            if (tv.resourceId != 0) {
                color = ContextCompat.getColor(context, tv.resourceId);
            } else {
                color = tv.data;
            }
        }
        return color != null ? color : defaultColor;
    }

    /**
     * Uses the same resolution as resolveThemeColor but with no default. The view's canonical
     * class name is passed to the attribute lookup.
     */
    public static int resolveViewColorAttr(View view, int attr) {
        final Context context = view.getContext();
        TypedValue tv = A_2.resolveRequiredAttribute(attr, view.getContext(), view.getClass().getCanonicalName());
        int color;
        if (tv.resourceId != 0) {
            color = ContextCompat.getColor(context, tv.resourceId);
        } else {
            color = tv.data;
        }
        return color;
    }

    /**
     * Shows a yes/no dialog that cannot be cancelled, with a checkbox view. l handles No,
     * positiveClickListener handles Yes, and onClickListener receives checkbox clicks. context
     * must be an Activity, because it is cast to obtain the layout inflater.
     */
    public static void showCheckboxDialog(Context context, int titleResId, int messageResId, DialogInterface.OnClickListener positiveClickListener, final ItemActionListener l, final View.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialogTheme);
        View checkBoxView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_checkbox, null);
        View checkBox = (CheckBox) checkBoxView.findViewById(R.id.dont_ask_again);
        builder.setTitle(titleResId);
        builder.setCancelable(false);
        builder.setMessage(messageResId);
        builder.setView(checkBoxView);
        builder.setNegativeButton(android.R.string.no, l);
        builder.setPositiveButton(android.R.string.yes, positiveClickListener);
        builder.create().show();
        checkBox.setOnClickListener(onClickListener);
    }

    /**
     * A yes/no dialog that cannot be cancelled. No has no listener, so it only dismisses the
     * dialog.
     */
    public static void showConfirmDialog(Context context, int titleResId, int messageResId, DialogInterface.OnClickListener positiveClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialogTheme);
        builder.setTitle(titleResId);
        builder.setCancelable(false);
        builder.setMessage(messageResId);
        builder.setNegativeButton(android.R.string.no, null);
        builder.setPositiveButton(android.R.string.yes, positiveClickListener);
        builder.create().show();
    }

    /**
     * Fetches the emoji consistency set by reflection on platforms that provide it. Any failure, a
     * null result, or any element that is not an int[] yields an empty set. Callers therefore get
     * either a set of int arrays or an empty set.
     */
    public static Set getEmojiConsistencySet() {
        try {
            Object obj = Class.forName("android.text.EmojiConsistency").getMethod("getEmojiConsistencySet", null)
                    .invoke(null, null);
            if (obj == null) {
                return Collections.emptySet();
            }
            Set set = (Set) obj;
            Iterator iterator = set.iterator();
            // Walks the set until it ends, in which case the set is returned, or until it finds an
            // element that is not an int[], which leads to the empty set.
            do {
                if (!iterator.hasNext()) {
                    return set;
                }
            } while (iterator.next() instanceof int[]);
            return Collections.emptySet();
        } catch (Throwable t) {
            return Collections.emptySet();
        }
    }

    /**
     * Dialog with a single OK button; the title and message are both loaded from string resources.
     */
    public static void showInfoDialog(Context context, int titleResId, int messageResId) {
        AlertDialog.Builder messageDialogBuilder = new AlertDialog.Builder(context, R.style.AppDialogTheme);
        String title = context.getString(titleResId);
        messageDialogBuilder.setTitle(title);
        messageDialogBuilder.setMessage(context.getString(messageResId));
        messageDialogBuilder.setPositiveButton(android.R.string.ok, null);
        messageDialogBuilder.create().show();
    }

    /**
     * Fills notes with every note whose text, title or checklist item name contains text. LIKE
     * matching is used, so % and _ in the query act as wildcards. Fake notes are excluded. Deleted
     * notes match from any folder; other notes match only in folders that pass the Name and EnS
     * conditions. Rows are mapped exactly as in loadNotes.
     */
    public static synchronized void searchNotes(String text, List<Note> notes) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        String pattern = "%" + text + "%";
        Cursor c = db.rawQuery("select * from Notes where ((Note like ? or Title like ?) or (_id in (select NoteId from CheckItems where Name like ?))) and IsFake=0 and (IsDeleted=1 or (FolderId in (select _id from Folders where Name<>'jdghfj###WDG_FOLDER###wkjefhwjk' and (EnS is null or EnS=''))))",
                new String[]{pattern, pattern, pattern});
        try {
            synchronized (notes) {
                notes.clear();
                while (c.moveToNext()) {
                    int id = c.getInt(0);
                    String noteText = c.getString(1);
                    String heading = c.getString(2);
                    boolean hasTextColor = (c.getInt(5) == 1);
                    int textColor = (c.getInt(5) == 1) ? c.getInt(6) : 0;
                    boolean hasBgColor = (c.getInt(3) == 1);
                    int bgColor = (c.getInt(3) == 1) ? c.getInt(4) : 0;
                    long createdTime = c.getLong(7);
                    long modifiedTime = c.getLong(8);
                    boolean deleted = (c.getInt(9) == 1);
                    int position = c.getInt(10);
                    int noteFolderId = c.getInt(11);
                    long deletedTime = c.getLong(12);
                    boolean fake = (c.getInt(13) == 1);
                    int checklistMode = c.getInt(14);
                    Note note = new Note(id, noteText, heading, hasTextColor, textColor, hasBgColor, bgColor, createdTime, modifiedTime,
                            true, deleted, position, noteFolderId, deletedTime, fake, checklistMode);
                    notes.add(note);
                    if (checklistMode == 1)
                        A_2.loadChecklistItems(note.checklistItems, note.id);
                    loadPicturesWithoutData(note.attachments, note.id);
                }
            }
        } finally {
            c.close();
        }
        DatabaseHelper.getInstance().closeDatabase();
    }

    /**
     * Same as showInfoDialog, but with literal strings instead of resource ids.
     */
    public static void showMessageDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    /**
     * Intent for picking an image from the external media store.
     */
    public static Intent createPickImageIntent() {
        return new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Loads the column 2 blob for one picture, the one that loadPicturesWithoutData leaves empty.
     * Returns an empty array if the id has no row.
     */
    public static byte[] loadPictureImage(int pictureId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        byte[] empty = new byte[0];
        Cursor c = db.query("Pictures", null, DbUtils.appendInt("_id=", pictureId), null, null, null, null);
        byte[] image;
        try {
            image = c.moveToFirst() ? c.getBlob(2) : empty;
        } finally {
            c.close();
        }
        DatabaseHelper.getInstance().closeDatabase();
        return image;
    }

    /**
     * Default hooks that subclasses may override. The base reports no changes, no active action
     * mode and not ready, and its refresh and lifecycle calls do nothing.
     */
    public boolean isDirty() {
        return false;
    }

    public void reloadData() {}

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean hasPendingChanges() {
        return false;
    }

    public boolean isActionModeActive() {
        return false;
    }

    public boolean isReady() {
        return false;
    }

    public void onRefresh() {}

    /**
     * By default no action-mode handle is provided.
     */
    public ActionModeHandle createActionModeCallback(DatabaseHelper dbHelper) {
        return null;
    }

    /**
     * Abstract hooks that every concrete subclass must implement. None of them is called by the
     * static helpers in this class.
     */
    public abstract void onFinish();

    public abstract Context getHostContext();

    public abstract void refreshContent();

    public abstract void setDisplayMode(int mode);

    public abstract void setTypeface(Typeface typeface, boolean style);

    public abstract boolean onKeyShortcut(int keyCode, KeyEvent event);

    public abstract void setSearchVisible(boolean paramBoolean);

    public abstract boolean collapse();

    public abstract void setEditable(boolean editable);

    public abstract void setToolbarTitleRes(int titleResId);

    public abstract void setMenuHandler(MenuHandler handler);

    public abstract void setHighlighted(boolean highlighted);

    public abstract void setScrollEnabled(boolean enabled);

    public abstract void setTitleText(CharSequence title);

    public abstract int getSelectedCount();

    public abstract void refreshMenu();
}
