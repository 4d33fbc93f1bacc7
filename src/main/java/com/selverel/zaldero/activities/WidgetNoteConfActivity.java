/*
 * Configuration screen shown when a notes widget is placed. onCreate sets RESULT_CANCELED first,
 * reads the widget id from the launching intent and finishes if there is none. OK makes sure the
 * widget folder exists, creates an empty note or a checklist with one starter item in it, stores
 * the note id under widgetCheckList_<widgetId>_NoteId in default shared preferences, renders
 * through NotesWidgetProvider.updateWidget and returns RESULT_OK with the widget id. That
 * preference key is how NotesWidgetProvider later finds the note.
 */
package com.selverel.zaldero.activities;

import app.notes.Note;
import app.notes.NoteFolder;

import storage.DbUtils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selverel.zaldero.R;
import com.selverel.zaldero.widgets.NotesWidgetProvider;

import app.compat.CompatUtils;
import app.notes.db.DatabaseHelper;
import zaldero.util.AppUtils;

import androidx.fragment.app.FragmentActivity;

import androidx.preference.PreferenceManager;

public class WidgetNoteConfActivity extends FragmentActivity implements View.OnClickListener {

    @SuppressWarnings("unused")
    public static final int DEFAULT_WIDGET_ID = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Stays invalid until onCreate reads EXTRA_APPWIDGET_ID; used for the preference key and the
     * result intent.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public Button okButton;
    public Button cancelButton;
    public RadioButton noteRadio;
    public RadioButton checkListRadio;
    public TextView infoText;

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ok) {
            // Looks the folder up by the fixed name that NotesWidgetProvider also checks; -1 means
            // not found, and from here on color holds a folder id.
            int color = CompatUtils.getFolderIdByName("jdghfj###WDG_FOLDER###wkjefhwjk");
            // Widget notes are kept in their own folder, created on first use
            if (color == -1) {
                // The third NoteFolder argument is the current Folders row count plus one, e.g. 3
                // rows give 4.
                int count = (int) DatabaseUtils.queryNumEntries( DatabaseHelper.getInstance().openDatabase(),"Folders");
                DatabaseHelper.getInstance().closeDatabase();
                NoteFolder noteFolder = new NoteFolder(-1, "jdghfj###WDG_FOLDER###wkjefhwjk", count + 1, "", "");
                SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().openDatabase();
                sqLiteDatabase.beginTransaction();
                try {
                    CompatUtils.insertFolder(noteFolder);
                    sqLiteDatabase.setTransactionSuccessful();
                    // If insertFolder left folderId at -1, the click ends without a note and the
                    // result stays cancelled.
                    if (noteFolder.folderId == -1) {
                        return;
                    }
                    color = noteFolder.folderId;
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.msg_error_due_transaction) + " \n" + e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                } finally {
                    DbUtils.endTransaction(sqLiteDatabase);
                }
            }
            // Folder creation above runs before this check, so OK with neither option chosen may
            // still create the folder.
            if (!noteRadio.isChecked() && !checkListRadio.isChecked()) {

                AppUtils.showInfoDialog(this, R.string.app_name, R.string.msg_select_note_or_list2);
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            Note note;
            // The two notes differ only in the last argument, 1 for a checklist and 0 for text;
            // both go into the widget folder with created and modified time set to now.
            if (checkListRadio.isChecked()) {
                note = new Note(-1, "", "", false, 0, false, 0, currentTimeMillis, currentTimeMillis, false, false, -1, color, 0L, false, 1);
            } else {
                note = new Note(-1, "", "", false, 0, false, 0, currentTimeMillis, currentTimeMillis, false, false, -1, color, 0L, false, 0);
            }

            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().openDatabase();
            sqLiteDatabase.beginTransaction();
            try {
                // The starter item's NoteId is read from note.id after insertNote, so the item is
                // tied to the row just inserted.
                if (note.checklistMode == 1) {
                    AppUtils.insertNote(note);
                    // A new checklist starts with one unchecked item
                    String itemName = getString(R.string.list_item_text);
                    int noteId = note.id;
                    SQLiteDatabase itemDatabase = DatabaseHelper.getInstance().openDatabase();
                    ContentValues values = new ContentValues();
                    values.put("Name", itemName);
                    values.put("Done", Boolean.FALSE);
                    values.put("NoteId", Integer.valueOf(noteId));
                    itemDatabase.insert("CheckItems", null, values);
                    DatabaseHelper.getInstance().closeDatabase();
                } else {
                    AppUtils.insertNote(note);
                }
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.msg_error_due_transaction) + " \n" + e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            } finally {
                DbUtils.endTransaction(sqLiteDatabase);
            }
            // Example: widget 42 and note 7 store widgetCheckList_42_NoteId = 7.
            int widgetId = appWidgetId;
            int noteId = note.id;
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
            edit.putInt("widgetCheckList_" + widgetId + "_NoteId", noteId).apply();

            // updateWidget reads that key back; apply updates the in-memory preferences at once,
            // so the read here sees the new id.
            NotesWidgetProvider.updateWidget(this, AppWidgetManager.getInstance(this), appWidgetId);
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // RESULT_OK with the widget id tells the host the widget is configured.
            setResult(Activity.RESULT_OK, resultValue);
            finish();
        } else if (viewId == R.id.cancel) {
            // Cancel finishes with the RESULT_CANCELED set in onCreate still in place.
            new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_widget_note_config);
        // Set first so any exit before OK, such as Back, Cancel or a missing id, reports
        // cancellation to the widget host.
        setResult(Activity.RESULT_CANCELED);
        okButton = findViewById(R.id.ok);
        cancelButton = findViewById(R.id.cancel);
        noteRadio = findViewById(R.id.radioNote);
        checkListRadio = findViewById(R.id.radioCheckList);
        infoText = findViewById(R.id.infoTxt);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        infoText.setText(R.string.widget_hint);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a valid widget id there is nothing to configure, so the screen closes at once.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }
}
