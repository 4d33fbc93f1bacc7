package android.support.v4.media.session;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import app.notes.ColorAdapter;

/**
 * The app's own UI helpers, kept under the name the callers use.
 * showStartPrompt and startPromptDone guard a start-up prompt that no caller describes:
 * startPromptDone answers true (nothing left to prompt), so showStartPrompt is reached only when
 * A_2.forceStartPrompt is set, and it shows nothing.
 */
public final class a_2 {

    // Note background colours offered by the colour grid.
    private static final int[] COLORS = {
            0xFFFFFFFF, 0xFFFFF59D, 0xFFFFCC80, 0xFFFFAB91, 0xFFEF9A9A, 0xFFF48FB1,
            0xFFCE93D8, 0xFFB39DDB, 0xFF9FA8DA, 0xFF90CAF9, 0xFF80DEEA, 0xFF80CBC4,
            0xFFA5D6A7, 0xFFC5E1A5, 0xFFBCAAA4, 0xFFB0BEC5
    };

    // While a worker task runs the orientation is held, so the activity that owns the task's
    // handler is not recreated before the result arrives.
    public static void lockOrientation(Activity activity, boolean busy) {
        activity.setRequestedOrientation(busy
                ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static void showStartPrompt(Activity activity) {
    }

    public static boolean startPromptDone(Activity activity) {
        return true;
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // A grid of square colour cells of cellSize pixels; each item is the Integer colour.
    public static AdapterView createColorGrid(Context context, int cellSize) {
        ArrayList<Integer> colors = new ArrayList<>();
        for (int color : COLORS) {
            colors.add(color);
        }
        GridView grid = new GridView(context);
        int spacing = cellSize / 4;
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(cellSize);
        grid.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        grid.setPadding(spacing, spacing, spacing, spacing);
        grid.setAdapter(new ColorAdapter(context, colors, colors, cellSize));
        return grid;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // Decodes the image at the largest power-of-two reduction that keeps both sides at least
    // reqSize pixels; null when there are no bytes or they do not decode.
    public static Bitmap decodeSampledBitmap(byte[] image, int reqSize) {
        if (image == null || image.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        int sampleSize = 1;
        if (reqSize > 0) {
            while (options.outWidth / (sampleSize * 2) >= reqSize
                    && options.outHeight / (sampleSize * 2) >= reqSize) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(image, 0, image.length, options);
    }
}
