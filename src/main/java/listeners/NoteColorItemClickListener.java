/*
 * Applies the color the user taps in a palette list to a note, then refreshes widgets, dismisses
 * the palette dialog and closes ChooseNoteColorActivity.
 */
package listeners;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.selverel.zaldero.activities.ChooseNoteColorActivity;

import app.notes.Note;
import androidx.appcompat.app.AlertDialog;
import zaldero.util.AppUtils;

public final class NoteColorItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertDialog             dialog;
    public final ChooseNoteColorActivity activity;
    public final Note                    note;

    public NoteColorItemClickListener(ChooseNoteColorActivity chooseNoteColorActivity, Note note, AlertDialog alertDialog) {
        activity = chooseNoteColorActivity;
        this.note = note;
        dialog = alertDialog;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long l) {
        int iNONE = ChooseNoteColorActivity.NONE;
        Activity ChooseNoteColorActivity = activity;
        Note note = this.note;
        // Unlike mode 0 of ColorChoiceDialogListener, this path sets hasBgColor to true.
        note.hasBgColor = true;
        // The adapter's items must be Integer values, since the item at the tapped position is
        // cast straight to Integer.
        note.bgColor = (Integer) adapterView.getItemAtPosition(i);
        // Clearing synced marks the change as unsynced, the same as mode 0 of
        // ColorChoiceDialogListener does.
        note.synced = false;
        AppUtils.updateNoteColors(note);
        AppUtils.notifyWidgetUpdate(ChooseNoteColorActivity);
        dialog.dismiss();
        ChooseNoteColorActivity.finish();
    }
}
