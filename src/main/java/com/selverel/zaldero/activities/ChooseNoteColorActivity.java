/*
 * Shows a color picker for one note. The note id arrives in the "noteId" extra, and the activity
 * finishes when no note loads; otherwise it opens a non-cancelable dialog holding a grid view. The
 * default-color button, the cancel button and a grid item click each hand the note, or the
 * activity, to a separate listener.
 */
package com.selverel.zaldero.activities;

import app.handlers.DialogActionListener;

import app.notes.Note;

import androidx.appcompat.app.AlertDialog;


import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;

import com.selverel.zaldero.R;

import listeners.ColorChoiceDialogListener;
import listeners.NoteColorItemClickListener;

import zaldero.util.AppUtils;

public class ChooseNoteColorActivity extends Activity {

    public int noteId;
    public static final int NONE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without the extra, the field's initial 0 is kept.
        noteId = intent.getIntExtra("noteId", noteId);

        Note note = AppUtils.loadNote(noteId, false);

        if (note == null) {//something is wrong
            finish();
            return;
        }

        AdapterView gridview = android.support.v4.media.session.a_2.createColorGrid(this,
                (int) android.support.v4.media.session.a_2.dpToPx(40.0F, this));

        AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.RoundShapeTheme);
        adb.setCancelable(false); // set "isCancelable" false

        adb.setView(gridview);
        adb.setTitle(getResources().getString(R.string.choose_note_title));


        adb.setPositiveButton(getString(R.string.default_color),
                new ColorChoiceDialogListener(this, note, 0));

        adb.setNegativeButton(getString(android.R.string.cancel),
                new DialogActionListener(3, this));

        AlertDialog dialog = adb.create();

        Window window = dialog.getWindow();

        if (window != null) {
            // The dialog takes the screenWidth and screenHeight values minus a seventh each, using
            // integer division, so a width of 1080 gives 1080 - 154 = 926.
            window.setLayout(android.support.v4.media.session.a_2.screenWidth(this) - android.support.v4.media.session.a_2.screenWidth(this) / 7,
                    android.support.v4.media.session.a_2.screenHeight(this) - android.support.v4.media.session.a_2.screenHeight(this) / 7);
        }

        dialog.show();
        // Attached after creation because the listener receives the dialog itself.
        gridview.setOnItemClickListener(new NoteColorItemClickListener(this, note, dialog));
    }
}
