/*
 * Dispatches clicks from EditNoteListActivity's dialogs by a mode fixed at construction, with the
 * same image, save and settings actions as EditNoteDialogListener but different mode numbers. On
 * API 23 and later, image requests check permission through the EditNoteListActivity overloads of
 * PermissionHelper; otherwise they launch the intent through activity.intentLauncher. Saving goes
 * through the static EditNoteActivity.saveNote, which is passed this list activity and its note.
 */
package listeners;

import com.selverel.zaldero.R;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.selverel.zaldero.activities.EditNoteActivity;
import com.selverel.zaldero.activities.EditNoteListActivity;

import zaldero.util.AppUtils;

/**
 * The mode mapping differs from EditNoteDialogListener: 0 is the image source chooser, 1 saves with
 * true, 2 saves with false, and 3 or any higher value opens app settings.
 */
public final class NoteListDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final EditNoteListActivity activity;

    public NoteListDialogListener(EditNoteListActivity editNoteListActivity, int i) {
        mode = i;
        activity = editNoteListActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Cases 1 to 3 and the default share this variable, and each assigns it before use.
        EditNoteListActivity EditNoteListactivity;
        switch (mode) {
            case 0:
                int DEFAULT_ID = EditNoteListActivity.DEFAULT_ID;
                // Item 0 takes a photo, item 1 picks an existing image.
                if (which != 0) {
                    if (which == 1) {
                        // Before API 23, permissions are granted at install time, so the picker
                        // launches at once.
                        if (Build.VERSION.SDK_INT >= 23) {
                            // A nonzero result means storage read is not granted; the request uses
                            // code 101, and the picker is not launched now.
                            if (PermissionHelper.hasReadStoragePermission(activity) != 0) {
                                PermissionHelper.requestStoragePermission(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
                            } else {
                                Intent iCreatePickImageIntent = AppUtils.createPickImageIntent();
                                activity.intentLauncher.launch(iCreatePickImageIntent);
                            }
                        } else {
                            Intent iCreatePickImageIntent2 = AppUtils.createPickImageIntent();
                            activity.intentLauncher.launch(iCreatePickImageIntent2);
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= 23) {
                    // The camera follows the same steps with request code 100.
                    if (PermissionHelper.hasCameraPermission(activity) != 0) {
                        PermissionHelper.requestCameraPermission(activity, new String[]{"android.permission.CAMERA"});
                    } else {
                        Intent iCreateImageCaptureIntent = AppUtils.createImageCaptureIntent(activity, activity.viewModel);
                        activity.intentLauncher.launch(iCreateImageCaptureIntent);
                    }
                } else {
                    Intent iCreateImageCaptureIntent2 = AppUtils.createImageCaptureIntent(activity, activity.viewModel);
                    activity.intentLauncher.launch(iCreateImageCaptureIntent2);
                }
                // The dialog is cancelled on each mode 0 path, whether an intent was launched or a
                // permission was requested.
                dialogInterface.cancel();
                return;
            case 1:
                EditNoteListactivity = activity;
                // Only a true return from saveNote shows the toast and finishes the activity.
                // Modes 1 and 2 differ only in the boolean they pass, and both show the same
                // note_moved_to_bin message.
                if (EditNoteActivity.saveNote(EditNoteListactivity, EditNoteListactivity.note, true)) {
                    Toast.makeText(EditNoteListactivity, R.string.note_moved_to_bin, 1).show();
                    EditNoteListactivity.finish();
                }
                return;
            case 2:
                EditNoteListactivity = activity;
                if (EditNoteActivity.saveNote(EditNoteListactivity, EditNoteListactivity.note, false)) {
                    Toast.makeText(EditNoteListactivity, R.string.note_moved_to_bin, 1).show();
                    EditNoteListactivity.finish();
                }
                return;
            case 3:
                int DEFAULT_ID2 = EditNoteListActivity.DEFAULT_ID;
                EditNoteListactivity = activity;
                // Mode 3 and the default both open this app's page in system settings, addressed
                // by a package URI from getPackageName().
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addFlags(268435456);
                intent.setData(Uri.fromParts("package", EditNoteListactivity.getPackageName(), null));
                EditNoteListactivity.startActivity(intent);
                return;
            default:
                int DEFAULT_ID3 = EditNoteListActivity.DEFAULT_ID;
                EditNoteListactivity = activity;
                Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent2.addFlags(268435456);
                intent2.setData(Uri.fromParts("package", EditNoteListactivity.getPackageName(), null));
                EditNoteListactivity.startActivity(intent2);
                return;
        }
    }
}
