package listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.preference.PreferenceManager;

import com.google.android.gms.internal.play_billing.A_2;
import com.selverel.zaldero.R;
import com.selverel.zaldero.activities.MainActivity;

import app.compat.CompatUtils;
import app.notes.NoteFolder;
import app.task.UriTask;

/**
 * Results of MainActivity's launchers: mode 0 the backup file to write, 1 the backup file to
 * restore, 2 back from the settings, 3 the folder picked.
 */
public final class ActivityResultListener implements ActivityResultCallback<ActivityResult> {
    public final MainActivity activity;
    public final int mode;

    public ActivityResultListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        boolean ok = result.getResultCode() == Activity.RESULT_OK && data != null;
        switch (mode) {
            case 0:
            case 1:
                Uri uri = ok ? data.getData() : null;
                if (uri == null) {
                    // openFileImport cleared the folder before the restore picker opened.
                    if (mode == 1) {
                        activity.restoreLastFolder();
                        activity.refreshNotes();
                    }
                    return;
                }
                // A list load begun by onStart is told to stop, as MainDialogListener does before
                // the picker opens.
                if (activity.workerThread != null && activity.workerThread.isAlive()) {
                    activity.workerThread.running.set(false);
                }
                activity.showProgress(R.string.loading);
                android.support.v4.media.session.a_2.lockOrientation(activity, true);
                // The UriTask modes match: 0 writes the backup, 1 restores it.
                activity.workerThread = new UriTask(uri, activity.uiHandler, mode);
                activity.workerThread.start();
                return;
            case 2:
                // A theme change needs the screen built again; onStart has already reloaded the
                // list for the other settings.
                if (!A_2.theme.equals(activity.themeName)) {
                    activity.recreate();
                }
                return;
            default:
                NoteFolder folder = null;
                if (ok && data.getBundleExtra("bundle") != null) {
                    folder = CompatUtils.getFolderById(data.getBundleExtra("bundle").getInt("folderId"));
                }
                if (folder == null) {
                    // currentFolderId was cleared before the picker opened.
                    activity.restoreLastFolder();
                } else {
                    // A password held for another folder is dropped.
                    if (folder.folderId != A_2.lastSelectedFolderId) {
                        activity.currentPassword = "";
                    }
                    activity.currentFolderId = A_2.lastSelectedFolderId = folder.folderId;
                    PreferenceManager.getDefaultSharedPreferences(activity)
                            .edit()
                            .putInt("lastSelectedFolderId", folder.folderId)
                            .apply();
                    activity.updateLockButton(folder);
                    activity.updateLockMenuItem(folder);
                }
                activity.refreshNotes();
                return;
        }
    }
}
