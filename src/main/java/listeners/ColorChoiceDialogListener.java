/*
 * Handles a dialog click in one of two ways, chosen by mode: mode 0 removes a note's background
 * color and closes the color screen, and any other mode opens a folder through MainActivity. The
 * second constructor argument must match the mode, a Note for 0 and a NoteFolder otherwise, or the
 * casts in onClick throw.
 */
package listeners;

import android.app.Activity;
import android.content.DialogInterface;

import com.selverel.zaldero.activities.ChooseNoteColorActivity;
import com.selverel.zaldero.activities.MainActivity;

import app.notes.Note;
import app.notes.NoteFolder;
import zaldero.util.AppUtils;

public final class ColorChoiceDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final    Activity mActivity;
    public final    Object   activity;

    public ColorChoiceDialogListener(Activity activity, Object object, int i) {
        this.mode = i;
        this.mActivity = activity;
        this.activity = object;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0:
                int iNONE = ChooseNoteColorActivity.NONE;
                ChooseNoteColorActivity ChooseNoteColorActivity = (ChooseNoteColorActivity) mActivity;
                Note note = (Note) activity;
                // The note is changed in place before updateNoteColors receives it; the clicked
                // item index i is not read in either mode.
                note.hasBgColor = false;
                note.synced = false;
                AppUtils.updateNoteColors(note);
                AppUtils.notifyWidgetUpdate(ChooseNoteColorActivity);
                dialogInterface.dismiss();
                ChooseNoteColorActivity.finish();
                return;
            default:
                int NO_FOLDER = MainActivity.NO_FOLDER;
                ((MainActivity) mActivity).promptPasswordOrOpen((NoteFolder) this.activity);
                return;
        }
    }
}
