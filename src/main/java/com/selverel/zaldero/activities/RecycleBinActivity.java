/*
 * Shows the notes flagged as deleted in a list and lets the user empty the bin. onCreate applies
 * the colors for A_2.theme, builds the RecyclerView and its RecycleBinAdapter over deletedNotes,
 * then calls loadDeletedNotes, which refills that same list from the Notes table and notifies the
 * adapter. Because the adapter and the loader share one list object, a refresh changes the list in
 * place and never swaps it. The empty-bin menu action opens a confirmation only when the list has
 * entries, passing a DialogActionListener built with code 4 and this activity.
 */
package com.selverel.zaldero.activities;

import app.notes.Note;

import androidx.core.app.NavUtils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selverel.zaldero.R;
import com.google.android.gms.internal.play_billing.A_2;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.compat.CompatUtils;
import app.handlers.DialogActionListener;
import app.notes.adapter.RecycleBinAdapter;
import app.notes.db.DatabaseHelper;
import listeners.LockedActivity;
import zaldero.util.AppUtils;

public class RecycleBinActivity extends LockedActivity {
    public static final int DELETED_FILTER = 0;
    /**
     * Synchronized wrapper handed to the adapter in onCreate and cleared and refilled in place by
     * loadDeletedNotes.
     */
    public final List deletedNotes = Collections.synchronizedList(new ArrayList<>());
    public RecycleBinAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Reads every row with IsDeleted=1, most recently deleted first (DeletedTime desc), builds a
     * Note per row, appends it and then notifies the adapter, so adapter must already be set.
     */
    public final void loadDeletedNotes() {
        deletedNotes.clear();
        List notes = deletedNotes;
        // The open, query and close all run under the AppUtils class monitor, so no other block
        // synchronized on that class can run between them.
        synchronized (AppUtils.class) {
            SQLiteDatabase database = DatabaseHelper.getInstance().openDatabase();
            notes.clear();
            Cursor cursor = database.query("Notes", null, "IsDeleted=1", null, null, null, "DeletedTime desc");
            try {
                // Filling the list while holding its own monitor keeps other synchronized users of
                // the list from seeing it half built.
                synchronized (notes) {
                    while (cursor.moveToNext()) {
                        // Columns are read by position, so this depends on the Notes column order:
                        // 0 id, 1 title, 2 text, 3 and 4 an option flag and value, 5 and 6 a color
                        // flag and color, 7 created, 8 modified, 9 marked, 10 position, 11 folder,
                        // 12 deleted time, 13 extra flag, 14 checklist mode.
                        int id = cursor.getInt(0);
                        String title = cursor.getString(1);
                        String text = cursor.getString(2);
                        boolean hasColor = cursor.getInt(5) == 1;
                        // Column 6 is only used when column 5 is 1; a row with column 5 at 0 gets
                        // color 0 whatever column 6 holds.
                        int color = cursor.getInt(5) == 1 ? cursor.getInt(6) : 0;
                        boolean optionEnabled = cursor.getInt(3) == 1;
                        // Same gating as the color: column 4 counts only when column 3 is 1.
                        int optionValue = cursor.getInt(3) == 1 ? cursor.getInt(4) : 0;
                        long createdTime = cursor.getLong(7);
                        long modifiedTime = cursor.getLong(8);
                        boolean marked = cursor.getInt(9) == 1;
                        int position = cursor.getInt(10);
                        int folderId = cursor.getInt(11);
                        long deletedTime = cursor.getLong(12);
                        boolean extraFlag = cursor.getInt(13) == 1;
                        int checklistMode = cursor.getInt(14);
                        // The tenth argument is the literal true for every row read here, where
                        // new notes in WidgetNoteConfActivity pass false.
                        Note note = new Note(id, title, text, hasColor, color, optionEnabled, optionValue, createdTime,
                                modifiedTime, true, marked, position, folderId, deletedTime, extraFlag, checklistMode);
                        notes.add(note);
                        // Checklist notes also get their check items loaded
                        if (checklistMode == 1) {
                            A_2.loadChecklistItems(note.checklistItems, note.id);
                        }
                        // Attachments are loaded for every note, checklist or not.
                        AppUtils.loadPicturesWithoutData(note.attachments, note.id);
                    }
                }
            } finally {
                // finally closes the cursor even if building a Note throws.
                cursor.close();
            }
            DatabaseHelper.getInstance().closeDatabase();
        }
        // Runs after the lock is released and the list is complete.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bin);
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.recycle_bin));

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setNestedScrollingEnabled(false);
        ImageView mainImage = findViewById(R.id.imageView);
        mainImage.setImageResource(CompatUtils.getThemeLayoutRes(A_2.theme));
        int color = CompatUtils.getThemeColor(A_2.theme);
        // A color of 0 from CompatUtils leaves the layout's own app bar background.
        if (color != 0) {
            AppBarLayout appbarLayout = findViewById(R.id.app_bar);
            appbarLayout.setBackgroundColor(color);
        }
        int statusBarColor = CompatUtils.getThemeSecondaryColor(A_2.theme);
        if (statusBarColor != 0) {
            Window window = this.getWindow();
            // The window must draw system bar backgrounds for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }

        // The adapter must exist before loadDeletedNotes runs, because loadDeletedNotes ends with
        // adapter.notifyDataSetChanged().
        adapter = new RecycleBinAdapter(this, deletedNotes);
        recyclerView.setAdapter(adapter);

        loadDeletedNotes();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recycle_bin, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The Up arrow returns to the parent activity declared for this one.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        } else if (id == R.id.action_empty_bin) {
            // Either branch returns true, so on an empty bin the tap is consumed without a dialog.
            if (!deletedNotes.isEmpty())
                AppUtils.showConfirmDialog(this, R.string.clean_bin, R.string.clean_bin_msg,
                        new DialogActionListener(4, this));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
