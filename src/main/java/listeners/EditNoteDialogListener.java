/*
 * Serves the clicks of several EditNoteActivity dialogs, one instance per dialog, with the mode
 * fixed at construction. On API 23 and later, image requests check the needed permission and ask
 * for it through PermissionHelper when it is missing; otherwise they launch a capture or pick
 * intent through activity.intentLauncher. Save modes call EditNoteActivity.saveNote on the
 * activity's note and close the screen only when it reports success.
 */
package listeners;

import com.selverel.zaldero.R;


import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.selverel.zaldero.activities.EditNoteActivity;

import zaldero.util.AppUtils;

/**
 * mode picks the dialog served: 0 is the image source chooser, 1 and 2 open app settings, 3 saves
 * with true, and any higher value saves with false.
 */
public final class EditNoteDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final EditNoteActivity activity;

    public EditNoteDialogListener(EditNoteActivity editNoteActivity, int i) {
        mode = i;
        activity = editNoteActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (mode) {
            case 0:
                int DEFAULT_ID = EditNoteActivity.NONE;
                // Item 0 takes a photo, item 1 picks an existing image.
                if (which != 0) {
                    if (which == 1) {
                        // Below API 23 there are no runtime permissions, so the intent launches
                        // without a check.
                        if (Build.VERSION.SDK_INT >= 23) {
                            // A nonzero checkSelfPermission result means not granted; the request
                            // goes out with code 101, and nothing is launched in this call.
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
                    // The camera follows the same pattern, using request code 100.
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
                // Cancel runs on every mode 0 path, including after a permission request.
                dialogInterface.cancel();
                return;
            case 1:
                int DEFAULT_ID2 = EditNoteActivity.NONE;
                // Modes 1 and 2 build the same intent: this app's details screen in system
                // settings, addressed by a package URI built from getPackageName().
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addFlags(268435456);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
                return;
            case 2:
                int DEFAULT_ID3 = EditNoteActivity.NONE;
                Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent2.addFlags(268435456);
                intent2.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent2);
                return;
            case 3:
                EditNoteActivity editNoteActivity = activity;
                // The result of saveNote decides whether the toast shows and the activity
                // finishes; on false the screen stays open. The same note_moved_to_bin toast
                // follows both the true and the false argument.
                if (EditNoteActivity.saveNote(editNoteActivity, editNoteActivity.note, true)) {
                    Toast.makeText(editNoteActivity, R.string.note_moved_to_bin, 1).show();
                    editNoteActivity.finish();
                }
                return;
            default:
                EditNoteActivity editNoteActivity2 = activity;
                if (EditNoteActivity.saveNote(editNoteActivity2, editNoteActivity2.note, false)) {
                    Toast.makeText(editNoteActivity2, R.string.note_moved_to_bin, 1).show();
                    editNoteActivity2.finish();
                }
                return;
        }
    }
}
