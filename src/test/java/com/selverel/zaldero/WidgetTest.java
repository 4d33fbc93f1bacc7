/*
 * Drives the notes widget under Robolectric the way a launcher would. The shadow AppWidgetManager
 * hands out widget ids, the configure activity binds a note or checklist to the id, and the tests
 * then check the preference entry, the database rows and the views the provider posted. redraw
 * sends the update broadcast, rows rebuilds the collection list from NotesService's factory, and
 * startedFromWidget picks up the activity a widget click launched. update writes straight to the
 * database so that a following redraw shows the change.
 */
package com.selverel.zaldero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.selverel.zaldero.activities.ChooseNoteColorActivity;
import com.selverel.zaldero.activities.EditNoteActivity;
import com.selverel.zaldero.activities.EditNoteListActivity;
import com.selverel.zaldero.activities.WidgetNoteConfActivity;
import com.selverel.zaldero.objects.NotesService;
import com.selverel.zaldero.widgets.NotesWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.compat.CompatUtils;
import app.notes.Note;
import app.notes.db.DatabaseHelper;
import zaldero.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends AppTestBase {

    /**
     * Looked up by name with CompatUtils.getFolderIdByName, which gives -1 while no folder has
     * this name.
     */
    static final String WIDGET_FOLDER = "jdghfj###WDG_FOLDER###wkjefhwjk";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static AppWidgetManager manager() {
        return AppWidgetManager.getInstance(app());
    }

    // The host places a widget and starts its configure screen, as a launcher does.
    static ActivityController<WidgetNoteConfActivity> startConfigure(int widgetId) {
        // ACTION_APPWIDGET_CONFIGURE with EXTRA_APPWIDGET_ID is what a launcher sends; setClass
        // makes the intent explicit for the activity.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app(), WidgetNoteConfActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup runs create, start and resume, so the radio buttons and OK button exist before any
        // click.
        return Robolectric.buildActivity(WidgetNoteConfActivity.class, intent).setup();
    }

    static int newWidget() {
        // Registers a widget id for the provider and layout with no configure step, so no note is
        // bound and noteIdOf gives -1.
        return shadowOf(manager()).createWidget(NotesWidgetProvider.class, R.layout.checklist_note_widget);
    }

    // Places a widget and configures it with the given radio button; returns the widget id.
    static int placeWidget(int radioId) {
        int widgetId = newWidget();
        WidgetNoteConfActivity activity = startConfigure(widgetId).get();
        // The radio choice must come before OK; with nothing chosen OK only shows a dialog and the
        // activity stays open.
        activity.findViewById(radioId).performClick();
        activity.findViewById(R.id.ok).performClick();
        return widgetId;
    }

    static int noteIdOf(int widgetId) {
        // Key example: widget 7 is read from "widgetCheckList_7_NoteId"; -1 means the key is
        // absent.
        return PreferenceManager.getDefaultSharedPreferences(app()).getInt("widgetCheckList_" + widgetId + "_NoteId", -1);
    }

    static void update(String table, String column, Object value, int id) {
        ContentValues values = new ContentValues();
        // The value goes in as its string form; 0xFF00FF00 as an int is -16711936, so "-16711936"
        // is written.
        values.put(column, String.valueOf(value));
        // Updates only the row whose _id matches, and closeDatabase on the next line pairs with
        // this openDatabase.
        DatabaseHelper.getInstance().openDatabase().update(table, values, "_id=?", new String[]{String.valueOf(id)});
        DatabaseHelper.getInstance().closeDatabase();
    }

    // What the host does on an update broadcast, e.g. the one AppUtils.notifyWidgetUpdate sends.
    static View redraw(int widgetId) {
        // setClass sends the broadcast straight to the provider, and the ids array holds just this
        // widget.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app(), NotesWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        // Runs the queued broadcast on the main looper; without it getViewFor would still return
        // the previous view.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(manager()).getViewFor(widgetId);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // The host's part of the list, as RemoteViewsAdapter does on a device: the factory NotesService
    // gives for the widget's service intent fills the widget's ListView with collection rows.
    static ListView rows(int widgetId) {
        // The list lives inside the view the provider last posted, so redraw or placeWidget must
        // have run for this id.
        View root = shadowOf(manager()).getViewFor(widgetId);
        Intent intent = new Intent(app(), NotesService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra("noteId", noteIdOf(widgetId));
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(NotesService.class).onGetViewFactory(intent);
        // onCreate then onDataSetChanged, as the host calls them, so the factory has loaded the
        // note before getCount.
        factory.onCreate();
        factory.onDataSetChanged();
        ListView list = root.findViewById(R.id.list);
        // Each adapter call goes to the factory at the time it is made, so getCount reflects the
        // database as it is then, not as it was when rows was called.
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return factory.getCount();
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return factory.getItemId(position);
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(position);
                // Marks the row as a collection child so fill-in intents set on it combine with
                // the list's pending intent template when clicked.
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(app(), parent);
            }
        });
        // A ListView creates child views only during layout; without the exact 600 by 900 measure
        // and layout, getChildCount stays 0.
        root.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 600, 900);
        return list;
    }

    static int background(int widgetId) {
        // Assumes the root background is a plain ColorDrawable; any other drawable fails the cast.
        return ((ColorDrawable) shadowOf(manager()).getViewFor(widgetId).findViewById(R.id.rootLayout).getBackground()).getColor();
    }

    static <T extends Activity> ActivityController<T> startedFromWidget(Class<T> type) {
        // Idling first delivers the pending intent of the click, so the started activity is
        // recorded before getNextStartedActivity takes it off the queue.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent keeps the extras exactly as the widget sent them.
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void configureWidgetCreatesChecklistInHiddenFolder() {
        int widgetId = newWidget();
        WidgetNoteConfActivity activity = startConfigure(widgetId).get();
        activity.findViewById(R.id.ok).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.msg_select_note_or_list2), text(dialog.getWindow().getDecorView(), android.R.id.message));
        assertFalse(activity.isFinishing());
        // Dismisses the dialog so the second round of clicks reaches the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        activity.findViewById(R.id.radioCheckList).performClick();
        activity.findViewById(R.id.ok).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        Note note = AppUtils.loadNote(noteIdOf(widgetId), false);
        assertEquals(1, note.checklistMode);
        assertEquals(CompatUtils.getFolderIdByName(WIDGET_FOLDER), note.folderId);
        assertEquals(1, note.checklistItems.size());
        assertEquals(app().getString(R.string.list_item_text), note.checklistItems.get(0).text);
    }

    @Test
    public void configureCancelOrMissingIdLeavesNoWidgetNote() {
        int widgetId = newWidget();
        WidgetNoteConfActivity activity = startConfigure(widgetId).get();
        activity.findViewById(R.id.radioNote).performClick();
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(-1, noteIdOf(widgetId));
        assertEquals(-1, CompatUtils.getFolderIdByName(WIDGET_FOLDER));

        activity = Robolectric.buildActivity(WidgetNoteConfActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // A second widget's note goes to the folder the first one created.
        int first = AppUtils.loadNote(noteIdOf(placeWidget(R.id.radioNote)), false).folderId;
        assertEquals(first, AppUtils.loadNote(noteIdOf(placeWidget(R.id.radioCheckList)), false).folderId);
        // Two rows in Folders, one of them the widget folder the first placeWidget made; the
        // second placed widget reused it.
        assertEquals(2, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().openDatabase(), "Folders"));
        DatabaseHelper.getInstance().closeDatabase();
    }

    @Test
    public void widgetShowsItsNote() {
        int widgetId = placeWidget(R.id.radioCheckList);
        int noteId = noteIdOf(widgetId);
        // Sets title, custom-colour flag, colour and the first item's Done column directly, then
        // redraws to see all four on the widget.
        update("Notes", "Title", "Shopping", noteId);
        update("Notes", "CustBgColor", 1, noteId);
        update("Notes", "BgColor", 0xFF00FF00, noteId);
        // The item's row id comes from the loaded note, since CheckItems is keyed by its own _id.
        update("CheckItems", "Done", 1, AppUtils.loadNote(noteId, false).checklistItems.get(0).id);

        View view = redraw(widgetId);

        assertEquals("Shopping", text(view, R.id.edit_text));
        // The header shows the modified label and a space before the date text.
        assertTrue(text(view, R.id.title).startsWith(app().getString(R.string.modified) + " "));
        assertEquals(0xFF00FF00, background(widgetId));
        ListView list = rows(widgetId);
        assertEquals(1, list.getChildCount());
        TextView item = list.getChildAt(0).findViewById(R.id.tv_text);
        assertEquals(app().getString(R.string.list_item_text), item.getText().toString());
        assertTrue((item.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void widgetWithoutUsableNoteSaysSo() {
        // An unconfigured widget shows the no-note message.
        int widgetId = newWidget();
        assertEquals(app().getString(R.string.no_note_for_this_widget), text(redraw(widgetId), R.id.noNote));
        widgetId = placeWidget(R.id.radioCheckList);
        int noteId = noteIdOf(widgetId);
        // Built before the folder changes, so these rows stand for what a host still displays
        // after the widget turns unavailable.
        ListView stale = rows(widgetId);
        int folderId = CompatUtils.getFolderIdByName(WIDGET_FOLDER);

        // A non-empty EnS on the widget folder hides the content and shows the not-available
        // message.
        update("Folders", "EnS", "c2FsdA==", folderId);
        View view = redraw(widgetId);
        assertEquals(View.GONE, view.findViewById(R.id.content).getVisibility());
        assertEquals(app().getString(R.string.widget_is_not_available), text(view, R.id.noNote));
        // A tick on a row still on screen is refused for a note the widget may not show.
        stale.getChildAt(0).findViewById(R.id.iv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppUtils.loadNote(noteId, false).checklistItems.get(0).checked);

        // With EnS cleared but the note moved to another folder, the widget still refuses it, so
        // the note must sit in the widget folder.
        update("Folders", "EnS", "", folderId);
        update("Notes", "FolderId", DataLayerTest.firstFolderId(), noteId);
        assertEquals(app().getString(R.string.widget_is_not_available), text(redraw(widgetId), R.id.noNote));
        update("Notes", "FolderId", folderId, noteId);
        // A note marked deleted counts as no note at all, which gives the other message.
        update("Notes", "IsDeleted", 1, noteId);
        assertEquals(app().getString(R.string.no_note_for_this_widget), text(redraw(widgetId), R.id.noNote));
    }

    @Test
    public void tickItemOnWidget() {
        int widgetId = placeWidget(R.id.radioCheckList);
        int noteId = noteIdOf(widgetId);

        // The click fires the row's fill-in intent; the idle processes it before the note is
        // reloaded.
        rows(widgetId).getChildAt(0).findViewById(R.id.iv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppUtils.loadNote(noteId, false).checklistItems.get(0).checked);
        // rows is called again so the strike-through is read from a freshly built row, not the one
        // clicked.
        TextView item = rows(widgetId).getChildAt(0).findViewById(R.id.tv_text);
        assertTrue((item.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void openChecklistFromWidgetRowAndLeaveIt() {
        int widgetId = placeWidget(R.id.radioCheckList);
        // Tapping the item text opens the checklist editor already unlocked.
        rows(widgetId).getChildAt(0).findViewById(R.id.tv_text).performClick();

        ActivityController<EditNoteListActivity> editor = startedFromWidget(EditNoteListActivity.class);
        assertTrue(editor.get().unlocked);
        editor.get().noteText.setText("Groceries");
        // No redraw follows, so the new title on the widget after pause and an idle shows that
        // pausing the editor saves the note and updates the widget.
        editor.pause();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Groceries", text(shadowOf(manager()).getViewFor(widgetId), R.id.edit_text));
    }

    @Test
    public void openTextNoteFromWidgetRowOrHeader() {
        int widgetId = placeWidget(R.id.radioNote);
        ListView list = rows(widgetId);
        // A whole-row item click and a tap on the header both open the text editor for the
        // widget's note.
        list.performItemClick(list.getChildAt(0), 0, 0);
        EditNoteActivity editor = startedFromWidget(EditNoteActivity.class).get();
        assertEquals(noteIdOf(widgetId), editor.noteId);
        assertTrue(editor.unlocked);

        shadowOf(manager()).getViewFor(widgetId).findViewById(R.id.titleLayout).performClick();
        assertEquals(noteIdOf(widgetId), startedFromWidget(EditNoteActivity.class).get().noteId);
    }

    @Test
    public void changeWidgetNoteColour() {
        int widgetId = placeWidget(R.id.radioNote);
        shadowOf(manager()).getViewFor(widgetId).findViewById(R.id.pickColor).performClick();
        ChooseNoteColorActivity activity = startedFromWidget(ChooseNoteColorActivity.class).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The colour grid is the first child of the dialog's custom frame; position 2 is read
        // before the click so its colour can be compared.
        AdapterView grid = (AdapterView) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        int colour = (Integer) grid.getItemAtPosition(2);
        // Passes no view, position 2 and id 2, enough for the grid's click listener.
        grid.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(colour, AppUtils.loadNote(noteIdOf(widgetId), false).bgColor);
        assertEquals(colour, background(widgetId));

        shadowOf(manager()).getViewFor(widgetId).findViewById(R.id.pickColor).performClick();
        activity = startedFromWidget(ChooseNoteColorActivity.class).get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(AppUtils.loadNote(noteIdOf(widgetId), false).hasBgColor);
        assertEquals(Color.WHITE, background(widgetId));

        // Configured again, the widget's colour button is for its new note.
        WidgetNoteConfActivity again = startConfigure(widgetId).get();
        again.findViewById(R.id.radioNote).performClick();
        again.findViewById(R.id.ok).performClick();
        redraw(widgetId).findViewById(R.id.pickColor).performClick();
        assertEquals(noteIdOf(widgetId), startedFromWidget(ChooseNoteColorActivity.class).get().getIntent().getIntExtra("noteId", -1));
    }

    @Test
    public void removeWidgetDeletesItsNote() {
        int other = noteIdOf(placeWidget(R.id.radioNote));
        int widgetId = placeWidget(R.id.radioNote);
        int noteId = noteIdOf(widgetId);
        ListView stale = rows(widgetId);
        // onReceive is called on the provider directly, so the delete runs at once without a
        // looper idle.
        shadowOf(manager()).getAppWidgetProviderFor(widgetId).onReceive(app(),
                new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));

        assertNull(AppUtils.loadNote(noteId, false));
        // The host may still ask the list for its rows: the note is gone, so there are none.
        assertEquals(0, stale.getAdapter().getCount());
        assertEquals(-1, noteIdOf(widgetId));
        // The other widget's note survives, so deletion is limited to the removed widget's note.
        assertEquals(other, AppUtils.loadNote(other, false).id);
    }
}
