/*
 * Draws and handles home-screen widgets that each show one note kept in the widget folder. The
 * note for a widget is found through the widgetCheckList_<id>_NoteId preference written by
 * WidgetNoteConfActivity. updateWidget shows a message, or the note's heading, modified time,
 * color, a list fed by NotesService and click targets. List taps return as broadcasts to
 * onReceive, which toggles a checklist item or opens an editor only after isWidgetNote accepts the
 * note. onDeleted drops the note row and preference of each removed widget, and onUpdate redraws
 * each widget id it gets.
 */
package com.selverel.zaldero.widgets;

import app.notes.NoteFolder;
import app.notes.Note;
import app.notes.ChecklistItem;

import storage.DbUtils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.selverel.zaldero.R;
import com.selverel.zaldero.activities.ChooseNoteColorActivity;
import com.selverel.zaldero.activities.EditNoteActivity;
import com.selverel.zaldero.activities.EditNoteListActivity;
import com.selverel.zaldero.objects.NotesService;
import com.google.android.gms.internal.play_billing.A_2;

import java.util.Locale;

import androidx.preference.PreferenceManager;

import zaldero.util.AppUtils;
import app.compat.CompatUtils;
import app.notes.db.DatabaseHelper;

public class NotesWidgetProvider extends AppWidgetProvider {

    /**
     * A note qualifies only if it is non-null and not deleted, and its folder exists, has no
     * password and has the widget folder's name. updateWidget applies the same checks before
     * showing content.
     */
    private static boolean isWidgetNote(Note note) {
        if (note == null || note.isDeleted) {
            return false;
        }
        NoteFolder folder = CompatUtils.getFolderById(note.folderId);
        return folder != null && !folder.hasPassword() && folder.name.equals("jdghfj###WDG_FOLDER###wkjefhwjk");
    }

    /**
     * Sets folder and note ids, an empty "ps" extra and isWidget true; the flags start the editor
     * in a new task that clears any existing one and is kept out of history.
     */
    public static void fillNoteIntent( Intent intent, Note note) {
        intent.putExtra("folderId", note.folderId);
        intent.putExtra("noteId", note.id);
        intent.putExtra("ps", "");
        intent.putExtra("isWidget", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
    /**
     * Picks one of three views: no note, note not available, or the note itself, and always ends
     * with updateAppWidget.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Note note = null;
        NoteFolder folder = null;

        RemoteViews rView = new RemoteViews(context.getPackageName(), R.layout.checklist_note_widget);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Locale.US keeps the digits ASCII, so the key matches the one built by string
        // concatenation in WidgetNoteConfActivity, e.g. widgetCheckList_42_NoteId.
        int noteId = sharedPreferences.getInt(String.format(Locale.US, "widgetCheckList_%d_NoteId", appWidgetId), -1);
        if (noteId > 0) {
            note = AppUtils.loadNote(noteId, false);
            if (note != null)
                folder = CompatUtils.getFolderById(note.folderId);
        }
        // A missing id, a failed load or a deleted note all show the "no note" text. With noteId 0
        // the load is skipped, so note is null. Click intents are cleared so earlier ones do not
        // fire.
        if (noteId < 0 || note == null || note.isDeleted) {
            rView.setViewVisibility(R.id.content, View.GONE);
            rView.setInt(R.id.rootLayout, "setBackgroundColor", Color.WHITE);
            rView.setTextViewText(R.id.title, "" );
            rView.setViewVisibility(R.id.noNote, View.VISIBLE);
            rView.setTextViewText(R.id.noNote, context.getString(R.string.no_note_for_this_widget));

            rView.setOnClickPendingIntent(R.id.titleLayout, null);
            rView.setOnClickPendingIntent(R.id.pickColor, null);
            appWidgetManager.updateAppWidget(appWidgetId, rView);

        } else if (folder == null || folder.hasPassword() || !folder.name.equals("jdghfj###WDG_FOLDER###wkjefhwjk")) {
            rView.setViewVisibility(R.id.content, View.GONE);
            rView.setInt(R.id.rootLayout, "setBackgroundColor", Color.WHITE);
            rView.setTextViewText(R.id.title, "" );
            rView.setViewVisibility(R.id.noNote, View.VISIBLE);
            rView.setTextViewText(R.id.noNote, context.getString(R.string.widget_is_not_available));

            rView.setOnClickPendingIntent(R.id.titleLayout, null);
            rView.setOnClickPendingIntent(R.id.pickColor, null);
            appWidgetManager.updateAppWidget(appWidgetId, rView);

        } else {
            rView.setViewVisibility(R.id.content, View.VISIBLE);
            rView.setViewVisibility(R.id.noNote, View.GONE);
            rView.setTextViewText(R.id.edit_text, note.heading);
            // An empty heading hides both the heading and its divider.
            if(note.heading.isEmpty()) {
                rView.setViewVisibility(R.id.lineDivider, View.GONE);
                rView.setViewVisibility(R.id.edit_text, View.GONE);
            } else {
                rView.setViewVisibility(R.id.lineDivider, View.VISIBLE);
                rView.setViewVisibility(R.id.edit_text, View.VISIBLE);
            }
            int dateFlags;
            // Today's edits show only the time; older ones add the numeric date with year.
            if (DateUtils.isToday(note.modifiedTime)) {
                dateFlags = DateUtils.FORMAT_SHOW_TIME;
            } else {
                dateFlags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_NUMERIC_DATE;
            }
            String dateStr2 =  DateUtils.formatDateTime(context,note.modifiedTime, dateFlags );
            rView.setTextViewText(R.id.title, context.getString(R.string.modified)+ " "+ dateStr2);
            // bgColor is used only when hasBgColor is set; otherwise the background is white.
            if (note.hasBgColor) {
                rView.setInt(R.id.rootLayout, "setBackgroundColor", note.bgColor);
            } else {
                rView.setInt(R.id.rootLayout, "setBackgroundColor", Color.WHITE);
            }
            // set text remote view adapter and its intent
            Intent textListIntent = new Intent(context,	NotesService.class);
            textListIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
            textListIntent.putExtra("noteId",	noteId);
            // Putting the intent's own URI into its data makes intents for different widgets
            // unequal, so the system does not reuse one widget's list factory for another.
            textListIntent.setData(Uri.parse(textListIntent.toUri(Intent.URI_INTENT_SCHEME)));
            rView.setRemoteAdapter(R.id.list, textListIntent);

            final Intent onClickIntent = new Intent(context,
                    NotesWidgetProvider.class);
            onClickIntent
                    .setAction("com.example.zaldero.checklistwidget.itemonclick");
            // Template for list-item taps, a broadcast back to this class with request code 0;
            // onReceive reads checkItemId, checkBox, itemText and noteId, so the fill-in intents
            // must supply them, and from API 31 the template must be mutable for them to merge.
            rView.setPendingIntentTemplate(R.id.list, PendingIntent.getBroadcast(context, 0,
                    onClickIntent, Build.VERSION.SDK_INT>=31 ? PendingIntent.FLAG_MUTABLE :0));

            Intent edit_mode_Intent = null;

            if (note.checklistMode == 1) {
                edit_mode_Intent = new Intent(context, EditNoteListActivity.class);
            }
            else {
                edit_mode_Intent = new Intent(context, EditNoteActivity.class);
            }
            fillNoteIntent(edit_mode_Intent, note );
            // Using appWidgetId as request code keeps each widget's PendingIntent separate;
            // FLAG_CANCEL_CURRENT replaces an earlier one so the new extras apply.
            PendingIntent piEdit = PendingIntent.getActivity(context, appWidgetId, edit_mode_Intent, PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT>=31 ? PendingIntent.FLAG_MUTABLE :0));
            rView.setOnClickPendingIntent(R.id.titleLayout, piEdit);

            Intent colorIntent = new Intent(context, ChooseNoteColorActivity.class);
            colorIntent.putExtra("noteId", note.id);
            // FLAG_UPDATE_CURRENT keeps the widget's PendingIntent and refreshes its extras with
            // the current note id.
            rView.setOnClickPendingIntent(R.id.pickColor, PendingIntent.getActivity(context, appWidgetId, colorIntent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT>=31 ? PendingIntent.FLAG_MUTABLE :0)));
            // Tells the list's factory to reload its rows for this widget.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list);
            appWidgetManager.updateAppWidget(appWidgetId, rView);

        }
    }
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            int noteId = sharedPreferences.getInt(String.format(Locale.US, "widgetCheckList_%d_NoteId", new Object[]{Integer.valueOf(appWidgetId)}), -1);
            if (noteId > -1) {
                SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().openDatabase();
                sqLiteDatabase.delete("Notes", "_id=" + noteId, null);
                DatabaseHelper.getInstance().closeDatabase();
            }
            sharedPreferences.edit().remove(String.format(Locale.US, "widgetCheckList_%d_NoteId", new Object[]{appWidgetId})).apply();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super handles the standard widget broadcasts, which lead to onUpdate and onDeleted; only
        // the item-click action is handled below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action != null && action.equalsIgnoreCase(
                "com.example.zaldero.checklistwidget.itemonclick")) {
            ChecklistItem mChecklistItem = null;
            int itemId = intent.getIntExtra("checkItemId", -1);
            int noteId = intent.getIntExtra("noteId",-1);
            // A positive item id loads that CheckItems row: 0 id, 1 name, 2 done, 3 owning note
            // id.
            if (itemId > 0) {
                int itemNoteId = -1;
                Cursor cursor = null;
                SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().openDatabase();
                try {
                    cursor = sqLiteDatabase.query("CheckItems", null, DbUtils.concat("_id=", itemId), null, null, null, null);
                    if (cursor.moveToFirst()) {
                        itemNoteId = cursor.getInt(3);
                        mChecklistItem = new ChecklistItem(cursor.getInt(0), cursor.getString(1), cursor.getInt(2) == 1, itemNoteId);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                DatabaseHelper.getInstance().closeDatabase();
                // The owning note from column 3, not the noteId extra, must pass isWidgetNote
                // before the item is changed.
                if (mChecklistItem != null && isWidgetNote(AppUtils.loadNote(itemNoteId, false))) {
                    boolean hasCheckBox = intent.getBooleanExtra("checkBox", false);
                    if (hasCheckBox) {
                        mChecklistItem.checked = !mChecklistItem.checked;
                        // The flipped state goes to A_2.updateChecklistItemState. After that, the list is refreshed only
                        // when a widget id of 0 or more came with the intent.
                        A_2.updateChecklistItemState(mChecklistItem);
                        // A missing widget id extra gives -1, which skips the refresh.
                        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                        if (widgetId >= 0) {
                            AppWidgetManager.getInstance(context.getApplicationContext())
                                    .notifyAppWidgetViewDataChanged(widgetId, R.id.list);
                        }
                    } else {
                        boolean itemText = intent.getBooleanExtra("itemText", false);
                        // A text tap opens the list editor for the noteId extra, which must itself
                        // pass isWidgetNote.
                        if (itemText && noteId > 0) {
                            Note note = AppUtils.loadNote(noteId, false);
                            if (isWidgetNote(note)) {
                                Intent startEditNote = new Intent(context, EditNoteListActivity.class);
                                fillNoteIntent(startEditNote, note);
                                context.startActivity(startEditNote);
                            }
                        }
                    }
                }
            } else if (noteId > 0) {
                Note note = AppUtils.loadNote(noteId, false);
                if (isWidgetNote(note)) {
                    Intent startEditNote = new Intent(context, EditNoteActivity.class);
                    fillNoteIntent(startEditNote, note );
                    context.startActivity(startEditNote);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId );
        }
    }

}
