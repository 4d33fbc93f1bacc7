/*
 * Feeds a home-screen collection widget the rows of one note, chosen by the noteId extra of the
 * intent that created the factory. onCreate allocates the two row caches, and onDataSetChanged
 * fills the one that matches the note's current mode. getCount and getViewAt read from that cache
 * and reload the note only to choose between checklist rows and a single text row. Each row
 * carries fill-in click intents that let a receiver tell a tap on the check icon from a tap on the
 * text or row.
 */
package app.notes.adapter;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.selverel.zaldero.R;

import app.notes.ChecklistItem;
import app.notes.Note;
import zaldero.util.AppUtils;

import java.util.ArrayList;

/**
 * Supplies rows for a collection widget that shows one note. When checklistMode is 1 there is one
 * row per checklist item; otherwise there is a single row holding the note text.
 */
public final class CheckListWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    public final Context context;
    public final int appWidgetId;
    public final int noteId;
    /**
     * Filled only by onDataSetChanged, and null until onCreate runs, which the widget framework
     * calls before asking for data.
     */
    public ArrayList checkItems;
    public ArrayList textLines;

    public CheckListWidgetFactory(Context context, Intent intent) {
        this.context = context;
        // Both extras fall back to defaults: an invalid widget id, and a note id of -1, which
        // onDataSetChanged treats as no note, so both lists stay empty.
        appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        noteId = intent.getIntExtra("noteId", -1);
    }

    /**
     * The note is reloaded only to pick a mode; a note that is gone has no rows. The count itself
     * comes from the lists cached in onDataSetChanged, so it matches what getViewAt indexes.
     */
    public int getCount() {
        Note note = AppUtils.loadNote(noteId, false);
        if (note == null)
            return 0;
        if (note.checklistMode == 1)
            return checkItems.size();
        else
            return textLines.size();
    }

    /**
     * Positions double as ids, and hasStableIds below reports them as stable.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning null lets the widget host show its default loading view.
     */
    public RemoteViews getLoadingView() {
        return null;
    }

    public RemoteViews getViewAt(int position) {
        RemoteViews remoteViews;
        Note note = AppUtils.loadNote(noteId, false);
        if (note == null)
            return null;

        if (note.checklistMode == 1) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.checklist_item);
            // position indexes the cached copy, not the freshly loaded note, so it stays in step
            // with the count that getCount reports.
            ChecklistItem checkItem = (ChecklistItem) checkItems.get(position);
            remoteViews.setTextViewText(R.id.tv_text, checkItem.text);
            if (checkItem.checked) {
                // setPaintFlags replaces all flags, so the unchecked branch must pass
                // ANTI_ALIAS_FLAG alone to drop the strike-through. Each branch sets flags, colour
                // and icon, so neither state carries over into the other.
                remoteViews.setInt(R.id.tv_text, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                remoteViews.setTextColor(R.id.tv_text, Color.LTGRAY);
                remoteViews.setImageViewResource(R.id.iv_done, R.drawable.checked);
            } else {
                remoteViews.setInt(R.id.tv_text, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
                remoteViews.setTextColor(R.id.tv_text, Color.BLACK);
                remoteViews.setImageViewResource(R.id.iv_done, R.drawable.unchecked);
            }
            // A check-icon tap carries checkBox=true. Fill-in intents only add extras to the
            // pending intent template of the collection view, so the receiver gets the note, item
            // and widget ids with the tap.
            Intent clickIntent = new Intent();
            clickIntent.putExtra("checkBox", true);
            clickIntent.putExtra("noteId", noteId);
            clickIntent.putExtra("checkItemId", checkItem.id);
            clickIntent.putExtra("appWidgetId", appWidgetId);
            remoteViews.setOnClickFillInIntent(R.id.iv_done, clickIntent);

            // A fresh Intent keeps the checkBox flag off text and row taps, which carry
            // itemText=true instead.
            clickIntent = new Intent();
            clickIntent.putExtra("itemText", true);
            clickIntent.putExtra("noteId", noteId);
            clickIntent.putExtra("checkItemId", checkItem.id);
            clickIntent.putExtra("appWidgetId", appWidgetId);
            remoteViews.setOnClickFillInIntent(R.id.tv_text, clickIntent);
            remoteViews.setOnClickFillInIntent(R.id.item_row, clickIntent);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.checklist_item);
            // Index 0 is always used because text mode caches only the note text, which makes
            // getCount 1 after a load.
            remoteViews.setTextViewText(R.id.tv_text, (CharSequence) textLines.get(0));
            // Text mode has no check icon. Its click intent carries neither flag, so a receiver
            // can tell it from checklist taps by their absence.
            remoteViews.setViewVisibility(R.id.iv_done, RelativeLayout.GONE);
            Intent  clickIntent = new Intent();
            clickIntent.putExtra("noteId", noteId);
            clickIntent.putExtra("appWidgetId", appWidgetId);
            remoteViews.setOnClickFillInIntent(R.id.tv_text, clickIntent);
            remoteViews.setOnClickFillInIntent(R.id.item_row, clickIntent);
        }

        return remoteViews;
    }

    /**
     * Both modes inflate checklist_item, so one view type covers every row.
     */
    public int getViewTypeCount() {
        return 1;
    }

    public boolean hasStableIds() {
        return true;
    }

    public void onCreate() {
        checkItems = new ArrayList();
        textLines = new ArrayList();
    }

    public void onDataSetChanged() {
        // Ids of zero or below, including the -1 default, skip loading, and a missing note also
        // leaves the caches as they were.
        if (noteId > 0) {
            Note note = AppUtils.loadNote(noteId, false);
            if (null != note) {
                // Only the list for the current mode is cleared and refilled. The items are copied
                // into the factory's own list rather than keeping a reference to
                // note.checklistItems.
                if (note.checklistMode == 1) {
                    checkItems.clear();
                    ArrayList items = note.checklistItems;
                    for (int i = 0, size = items.size(); i < size; ++i)
                        checkItems.add((ChecklistItem) items.get(i));
                } else {
                    textLines.clear();
                    textLines.add(note.text);
                }
            }
        }
    }

    public void onDestroy() {

    }

}
