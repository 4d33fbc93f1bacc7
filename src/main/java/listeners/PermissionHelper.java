/*
 * Wraps the platform permission check and request calls, with overloads for EditNoteActivity and
 * EditNoteListActivity, and adds two helpers that adjust layer index 1 of a LayerDrawable. These
 * platform methods exist from API 23, and EditNoteDialogListener and NoteListDialogListener call
 * the permission wrappers behind a SDK_INT >= 23 check.
 */
package listeners;

import android.graphics.drawable.LayerDrawable;

import com.selverel.zaldero.activities.EditNoteActivity;
import com.selverel.zaldero.activities.EditNoteListActivity;

public abstract class PermissionHelper {

    /**
     * Returns the checkSelfPermission result unchanged: 0 when granted and nonzero otherwise,
     * which callers test with != 0.
     */
    public static int hasReadStoragePermission(EditNoteActivity editNoteActivity) {
        return editNoteActivity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
    }

    public static int hasCameraPermission(EditNoteActivity editNoteActivity) {
        return editNoteActivity.checkSelfPermission("android.permission.CAMERA");
    }

    public static int hasCameraPermission(EditNoteListActivity editNoteListActivity) {
        return editNoteListActivity.checkSelfPermission("android.permission.CAMERA");
    }

    public static void centerLayer(LayerDrawable layerDrawable) {
        layerDrawable.setLayerGravity(1, 17);
    }

    /**
     * Width and height are in pixels and apply to layer index 1 only.
     */
    public static void setLayerSize(LayerDrawable layerDrawable, int width, int height) {
        layerDrawable.setLayerSize(1, width, height);
    }

    /**
     * Camera requests use code 100 and storage requests use code 101, so the activity's
     * permission-result callback can tell which request it is answering.
     */
    public static void requestCameraPermission(EditNoteActivity editNoteActivity, String[] strArr) {
        editNoteActivity.requestPermissions(strArr, 100);
    }

    public static void requestCameraPermission(EditNoteListActivity editNoteListActivity, String[] strArr) {
        editNoteListActivity.requestPermissions(strArr, 100);
    }

    public static int hasReadStoragePermission(EditNoteListActivity editNoteListActivity) {
        return editNoteListActivity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
    }

    public static void requestStoragePermission(EditNoteActivity editNoteActivity, String[] strArr) {
        editNoteActivity.requestPermissions(strArr, 101);
    }

    public static void requestStoragePermission(EditNoteListActivity editNoteListActivity, String[] strArr) {
        editNoteListActivity.requestPermissions(strArr, 101);
    }
}
