package g;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.session.a_2;
import android.view.View;
import android.widget.Toast;

import com.selverel.zaldero.R;
import com.selverel.zaldero.activities.MainActivity;

import app.compat.CompatUtils;
import app.notes.NoteFolder;

/**
 * MainActivity's handler for the codes its worker tasks send (kind 2, the only kind in use):
 * 1 list or search loaded, 2 locked folder opened, 3 lock removed, 4 lock created, 5 backup
 * written, 6 backup restored, 7 vacuum done; the negative codes are their failures.
 */
public final class j_2 extends Handler {

    public final MainActivity activity;

    public j_2(MainActivity activity, Looper looper, int kind) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int code = msg.what;
        // The vacuum runs beside the other tasks and shows nothing.
        if (code == 7 || code == -8) {
            return;
        }
        // Any other code is the last message of the worker task, which is ending.
        activity.workerThread = null;
        a_2.lockOrientation(activity, false);
        switch (code) {
            case 1:
            case 2:
                showList(activity);
                break;
            case 3:
                activity.currentPassword = "";
                activity.refreshNotes();
                break;
            case 4:
            case 5:
                activity.refreshNotes();
                break;
            case 6:
                // The folders were replaced, so the first one is taken.
                activity.currentPassword = "";
                activity.loadFirstFolder();
                activity.refreshNotes();
                break;
            case -2:
            case -4:
                activity.currentPassword = "";
                activity.notesAdapter.notifyDataSetChanged();
                Toast.makeText(activity, R.string.error_incorrect_password, Toast.LENGTH_LONG).show();
                activity.refreshNotes();
                break;
            default:
                String text = activity.getString(R.string.error);
                if (msg.obj != null) {
                    text = text + " \n" + msg.obj;
                }
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                if (code == -1 || code == -3) {
                    showList(activity);
                } else {
                    // openFileImport left no folder chosen.
                    if (code == -7) {
                        activity.restoreLastFolder();
                    }
                    activity.refreshNotes();
                }
                break;
        }
    }

    private static void showList(MainActivity activity) {
        activity.showNotesList(true);
        activity.notesAdapter.notifyDataSetChanged();
        // An empty folder or search shows the empty view: its text without the loading spinner.
        if (activity.notes.isEmpty()) {
            activity.showProgress(R.string.no_notes);
            activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
        NoteFolder folder = CompatUtils.getFolderById(activity.currentFolderId);
        if (folder != null) {
            activity.updateLockButton(folder);
            activity.updateLockMenuItem(folder);
        }
    }
}
