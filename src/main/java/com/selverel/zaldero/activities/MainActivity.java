/*
 * Runs the main notes screen. It shows the current folder's notes, or the results of a search, in
 * a RecyclerView, and it handles both per-folder locks and an app-wide lock. Loading, search,
 * decryption and reset run on BaseTask threads held in workerThread. Many entry points return
 * early while that thread is alive, so these tasks never overlap, and each start first calls
 * showProgress and a_2.lockOrientation. Tasks fill the shared notes list and get uiHandler.
 * currentPassword holds the open folder's password, with empty meaning none; it lets
 * saveNoteChanges re-encrypt edits, and onCreate must run first because it binds every view and
 * the adapter.
 */
package com.selverel.zaldero.activities;

import app.handlers.AlertDialogFragment;
import app.handlers.PasswordDialogListener;
import app.handlers.AlertDialogListener;
import app.handlers.PasswordDialog;
import app.handlers.AboutFragment;
import app.handlers.DialogClickHandler;

import app.notes.Attachment;
import app.notes.ChecklistItem;
import app.notes.Note;
import app.notes.NoteFolder;
import model.SwipeCallback;
import app.notes.adapter.NotesHost;
import app.notes.adapter.NotesAdapter;
import app.notes.db.DatabaseHelper;

import app.compat.CompatUtils;

import app.task.BaseTask;
import app.task.ResetTask;
import app.task.SaveNoteTask;
import app.task.UriTask;
import app.task.VacuumTask;
import app.task.ListTask;

import zaldero.util.AppUtils;

import listeners.MainDialogListener;
import listeners.ColorChoiceDialogListener;
import listeners.DialogCallback;
import listeners.ActivityResultListener;
import listeners.CollapseAnimatorListener;
import listeners.SearchExpandListener;
import listeners.SearchQueryListener;

import listeners.DrawerCounterListener;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selverel.zaldero.App;
import com.selverel.zaldero.R;
import com.google.android.gms.internal.play_billing.A_2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import androidx.activity.result.ActivityResultLauncher;

import androidx.fragment.app.FragmentManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import storage.DbUtils;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;

/**
 * The activity is its own listener for clicks, dialog results, drawer items and password dialogs,
 * so onCreate passes this to each view and builder, and results come back to the methods below.
 */
@SuppressLint("NotifyDataSetChanged")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, AlertDialogListener,
        NotesHost, NavigationView.OnNavigationItemSelectedListener, PasswordDialogListener {
    /**
     * An empty string means no password is held for the current folder. It starts as "" in
     * onCreate and is never assigned null in this class, so callers call isEmpty on it without a
     * null check.
     */
    public String currentPassword;
    public static final int NO_FOLDER = 0;
    /**
     * Set when onStart shows the app-lock dialog. It stops a second dialog and the refresh in
     * onStart, and onDialogResult with request code 0 clears it again.
     */
    public boolean passwordRequested;
    public String themeName; // Set when initialize
    /**
     * Set to -1 in onCreate and again just before the folder picker or the file chooser is
     * launched. A found folder then replaces it.
     */
    public int currentFolderId;
    /**
     * Shared by the adapter and the worker tasks. A synchronized list still needs its lock held
     * while iterating, which is why saveNoteChanges wraps its loop in synchronized (notes).
     */
    public final List notes = Collections.synchronizedList(new ArrayList());
    public NotesAdapter notesAdapter;
    public FloatingActionButton menuFab;
    public LinearLayout listContainer;
    public LinearLayout emptyLayout;
    public FrameLayout adContainer;
    public TextView emptyText;
    public TextView folderTitle;
    public TextView lockedLabel;
    public TextView searchHintText;
    public SearchView searchView;
    /**
     * Null until an ACTION_SEARCH intent arrives in onNewIntent. In search mode, refreshNotes
     * starts nothing while it is null.
     */
    public String searchQuery;
    public RecyclerView notesList;
    public TextView navCounterView;
    public NavigationView navigationView;
    public ImageButton lockButton;
    public LinearLayout addNoteMenuLayout;
    public LinearLayout addCheckListMenuLayout;
    public View dimOverlay;
    public MenuItem lockMenuItem;
    public ActivityResultLauncher<Intent> addNoteLauncher;
    public ActivityResultLauncher<Intent> exportLauncher;
    public ActivityResultLauncher<Intent> importLauncher;
    public ActivityResultLauncher<Intent> pickFileLauncher;
    public boolean fabMenuOpen = false;
    /**
     * When true, refreshNotes searches instead of loading a folder, and the add-note buttons only
     * collapse the menu.
     */
    public boolean searchMode;
    /**
     * Holds the single background task. The isAlive checks throughout the class stop a second
     * task, a save, or most user actions while this one runs.
     */
    public BaseTask workerThread;
    /**
     * Starts at 0, so the first back press is always older than 4000 ms and shows the exit toast
     * instead of leaving.
     */
    public long lastBackPressTime = 0L;
    public Toast exitToast;

    /**
     * Bound to the main looper and handed to every task started here, including the vacuum task in
     * onStart.
     */
    public final g.j_2 uiHandler = new g.j_2(this, Looper.getMainLooper(), 2);

    /**
     * Reverses the opening animation in onClick. The FAB was rotated by 180 from rest, so
     * animating back to 0 restores it, and the two menu rows slide back to translationY 0. The
     * overlay hides at once while the rows are still moving, and the rows keep VISIBLE here. The
     * CollapseAnimatorListener is attached to the checklist row's animation.
     */
    public final void collapseFabMenu() {
        fabMenuOpen = false;
        dimOverlay.setVisibility(View.GONE);
        menuFab.animate().rotation(0);
        addNoteMenuLayout.animate().translationY(0);
        addCheckListMenuLayout.animate().translationY(0);
        addCheckListMenuLayout.animate()
                .translationY(0)
                .setListener(new CollapseAnimatorListener(this));
    }

    public final void restoreLastFolder() {
        // A negative A_2.lastSelectedFolderId means no folder is remembered. A remembered folder that no longer
        // exists also falls back to the first folder.
        int lastFolderId = A_2.lastSelectedFolderId;
        if (lastFolderId >= 0) {
            // This runs in onCreate after the saved "mCurFolderId" is read, and a found folder
            // replaces that restored id.
            NoteFolder folder = CompatUtils.getFolderById(lastFolderId);
            if (folder != null) {
                currentFolderId = folder.folderId;
                folderTitle.setText(folder.name);
                updateLockButton(folder);
            } else {
                loadFirstFolder();
            }
        } else {
            loadFirstFolder();
        }
    }

    /**
     * requestCode is the code passed to PasswordDialog.newInstance: 0 comes from the app lock in
     * onStart, 1 from the lock button or the locked label, and 2 from promptPasswordOrOpen, which
     * leads to a reset.
     */
    @Override
    public final void onDialogResult(String password, int requestCode) {
        if (requestCode != 0) {
            if (requestCode != 1) {
                if (requestCode == 2) {
                    resetFolderWithPassword(CompatUtils.getFolderById(currentFolderId), password);
                }
            } else {
                // Opening the current folder: nothing happens while a task runs. The entered
                // password is stored in currentPassword before SaveNoteTask starts, so the lock
                // button, later saves and the editor intents use it from then on.
                Thread worker = workerThread;
                if (worker != null && worker.isAlive()) {
                    return;
                }
                showProgress(R.string.loading);
                android.support.v4.media.session.a_2.lockOrientation(this, true);
                NoteFolder folder = CompatUtils.getFolderById(currentFolderId);
                currentPassword = password;
                workerThread = new SaveNoteTask(
                        notes,
                        currentFolderId,
                        uiHandler,
                        currentPassword,
                        folder.salt
                );
                workerThread.start();
            }
        } else {
            // App-lock result: the title hidden in onStart is shown again. Both lock flags are
            // cleared, and the folder load that onStart skipped while passwordRequested was true
            // now runs.
            folderTitle.setVisibility(View.VISIBLE);
            App.instance.locked = false;
            passwordRequested = false;
            refreshNotes();
            // The start prompt uses the same switches as at the end of onCreate, but only when an
            // app password is set. onCreate handles the case with none.
            String lockPassword = A_2.appPasswordMd5;
            if (lockPassword != null
                    && !lockPassword.isEmpty()
                    && ((A_2.forceStartPrompt ? true : !android.support.v4.media.session.a_2.startPromptDone(this))
                    && !A_2.c)) {
                android.support.v4.media.session.a_2.showStartPrompt(this);
            }
        }
    }

    /**
     * Chooses one of three tasks: UriTask for a search, SaveNoteTask for a locked folder whose
     * password is held, and ListTask for a folder without a lock. The call is dropped, not queued,
     * while a task runs, when the folder is not found, or in search mode with no query.
     */
    public final void refreshNotes() {
        Thread worker = workerThread;
        if (worker == null || !worker.isAlive()) {
            if (searchMode) {
                if (searchQuery != null) {
                    showProgress(R.string.loading);
                    android.support.v4.media.session.a_2.lockOrientation(this, true);
                    workerThread = new UriTask(uiHandler, notes, searchQuery);
                    workerThread.start();
                }
            } else {
                NoteFolder folder = CompatUtils.getFolderById(currentFolderId);
                if (folder != null) {
                    folderTitle.setText(folder.name);
                    if (folder.hasPassword()) {
                        // The folder is locked but its password is held, so its notes are loaded
                        // with that password and the folder's salt.
                        if (!currentPassword.isEmpty()) {
                            showProgress(R.string.loading);
                            android.support.v4.media.session.a_2.lockOrientation(this, true);
                            workerThread = new SaveNoteTask(
                                    notes,
                                    currentFolderId,
                                    uiHandler,
                                    currentPassword,
                                    folder.salt
                            );
                            workerThread.start();
                        } else {
                            // The list may still hold another folder's notes or these notes open;
                            // ResetTask takes a non-empty list as this folder's notes, decrypted.
                            notes.clear();
                            notesAdapter.notifyDataSetChanged();
                            showNotesList(false);
                            updateLockButton(folder);
                            updateLockMenuItem(folder);
                        }
                    } else {
                        // showNotesList(true) runs first so the FAB shows and the locked label
                        // hides. showProgress then hides the list again behind the loading panel
                        // until the task reports back.
                        showNotesList(true);
                        showProgress(R.string.loading);
                        android.support.v4.media.session.a_2.lockOrientation(this, true);
                        workerThread = new ListTask(uiHandler, notes, currentFolderId);
                        workerThread.start();
                    }
                }
            }
        }
    }

    /**
     * With visible true, the list and FAB show and the list container and locked label hide; with
     * false, it is the reverse. emptyLayout, which showProgress uses as the loading panel, is
     * hidden in both cases. On hiding, an open FAB menu is collapsed so its overlay does not stay
     * over the locked screen.
     */
    public final void showNotesList(boolean visible) {
        emptyLayout.setVisibility(View.GONE);
        notesList.setVisibility(visible ? View.VISIBLE : View.GONE);
        listContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
        lockedLabel.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (visible) {
            menuFab.show();
        } else {
            menuFab.hide();
            if (fabMenuOpen) {
                collapseFabMenu();
            }
        }
    }

    /**
     * For a locked folder, the button shows ic_lock while a password is held and ic_unlock when
     * none is. For a folder without a lock, the button goes INVISIBLE, which keeps its space in
     * the layout.
     */
    public final void updateLockButton(NoteFolder folder) {
        if (folder.hasPassword()) {
            lockButton.setVisibility(View.VISIBLE);
            if (!currentPassword.isEmpty()) {
                lockButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_lock));
            } else {
                lockButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_unlock));
            }
        } else {
            lockButton.setVisibility(View.INVISIBLE);
        }
    }

    public final void updateLockMenuItem(NoteFolder folder) {
        // The options menu may not exist yet when this runs from onStart, so a null item is
        // skipped, as is a folder that was not found.
        if (lockMenuItem != null && folder != null) {
            if (folder.hasPassword()) {
                lockMenuItem.setTitle(R.string.remove_lock);
            } else {
                lockMenuItem.setTitle(R.string.lock);
            }
        }
    }

    /**
     * The drawer's m_lock entry offers to remove the app lock when A_2.appPasswordMd5 is
     * non-empty, and to set one otherwise. The shown code calls this only from onCreate.
     */
    public final void updateNavigationItems() {
        String lockPassword = A_2.appPasswordMd5;
        if (lockPassword != null && !lockPassword.isEmpty()) {
            navigationView.getMenu().findItem(R.id.m_lock)
                    .setTitle(R.string.menu_item_remove_lock);
            navigationView.getMenu().findItem(R.id.m_lock)
                    .setIcon(R.drawable.ic_card_unlock);
        } else {
            navigationView.getMenu().findItem(R.id.m_lock)
                    .setTitle(R.string.menu_item_lock);
            navigationView.getMenu().findItem(R.id.m_lock)
                    .setIcon(R.drawable.ic_card_lock);
        }
    }

    /**
     * When a password is already held, the folder is reset with it at once. Otherwise a locked
     * folder gets a dialog with request code 2, whose answer onDialogResult passes to
     * resetFolderWithPassword. A folder without a lock and with no password held gets nothing.
     */
    public final void promptPasswordOrOpen(NoteFolder folder) {
        Thread worker = workerThread;
        if (worker == null || !worker.isAlive()) {
            if (!currentPassword.isEmpty()) {
                resetFolderWithPassword(folder, currentPassword);
            } else if (folder.hasPassword()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                PasswordDialog.newInstance(
                        folder.hint,
                        2
                ).show(fragmentManager, "psw_dialog");
            }
        }
    }

    /**
     * Uses the id of the folder passed in, not currentFolderId. An empty password starts nothing
     * and shows no progress panel.
     */
    public final void resetFolderWithPassword(NoteFolder folder, String password) {
        Thread worker = workerThread;
        if (worker != null && worker.isAlive()) {
            return;
        }
        if (!password.isEmpty()) {
            showProgress(R.string.resetting);
            android.support.v4.media.session.a_2.lockOrientation(this, true);
            workerThread = new ResetTask(
                    notes,
                    folder.folderId,
                    uiHandler,
                    password
            );
            workerThread.start();
        }
    }

    /**
     * The permission request is asynchronous and its outcome is not awaited, so the chooser opens
     * either way. The chooser result goes to exportLauncher, the ActivityResultListener registered
     * with mode 1.
     */
    public final void openFileImport() {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE"};
            // 0 is PackageManager.PERMISSION_GRANTED; 4 is the request code passed to the
            // permission request.
            if (ActivityCompat.checkSelfPermission(this, permissions[0]) != 0) {
                ActivityCompat.requestPermissions(this, permissions, 4);
            }
        }
        currentFolderId = -1;
        Intent intent = new Intent().setType("*/*").setAction("android.intent.action.GET_CONTENT");
        exportLauncher.launch(Intent.createChooser(intent, getString(R.string.select_file)));
    }

    /**
     * Writes back every note whose synced flag is false in one transaction. Nothing is written
     * while a task runs, since the task may be refilling the list. Any exception shows a toast and
     * leaves the transaction unmarked, and the finally block hands db to DbUtils.close.
     */
    public final void saveNoteChanges() {
        Thread worker = workerThread;
        if (worker != null && worker.isAlive()) {
            return;
        }
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDb();
        db.beginTransaction();
        try {
            synchronized (notes) {
                for (Iterator it = notes.iterator(); it.hasNext(); ) {
                    Note note = (Note) it.next();
                    if (!note.synced) {
                        // The notes in both branches below have their attachment pictures loaded
                        // with data first.
                        AppUtils.loadPicturesWithData(note.attachments, note.id);
                        NoteFolder folder = CompatUtils.getFolderById(note.folderId);
                        if (folder.hasPassword()) {
                            // With no password held, or no salt on the folder, the note is
                            // left out of this batch.
                            if (currentPassword.isEmpty() || folder.salt.isEmpty()) continue;
                            // For a locked folder, keys are derived from the held password and the
                            // folder's salt, and the note's attachments go through
                            // decryptItemFields with them before they are copied.
                            Attachment.decryptItemFields(
                                    note.attachments,
                                    CompatUtils.deriveKeys(currentPassword, folder.salt)
                            );
                            // The stored form comes from note.encryptFields, so text, heading,
                            // checklist and attachments are copied first and put back after
                            // saving; the note in the list keeps the values it had before the call.
                            String noteTitle = note.text;
                            String noteBody = note.heading;
                            ArrayList copiedChecklist = null;
                            if (note.checklistMode == 1) {
                                copiedChecklist = ChecklistItem.copyList(note.checklistItems);
                            }
                            ArrayList copiedAttachments = Attachment.copyList(note.attachments);
                            // encryptFields changes the note in place. saveNote, the checklist
                            // update and updatePictures then all write the changed fields, and the
                            // copies below are put back afterwards.
                            note.encryptFields(currentPassword, folder.salt);
                            AppUtils.saveNote(note);
                            if (note.checklistMode == 1) {
                                A_2.updateChecklistItems(note.checklistItems);
                            }
                            AppUtils.updatePictures(note.attachments);
                            note.text = noteTitle;
                            note.heading = noteBody;
                            // The copied checklist items go back into the note's own list.
                            if (note.checklistMode == 1 && copiedChecklist != null) {
                                ChecklistItem.copyInto(copiedChecklist, note.checklistItems);
                            }
                            Attachment.copyInto(copiedAttachments, note.attachments);
                        } else {
                            AppUtils.saveNote(note);
                            if (note.checklistMode == 1) {
                                A_2.updateChecklistItems(note.checklistItems);
                            }
                            AppUtils.updatePictures(note.attachments);
                        }
                    }
                }
            }
            // Reached only if every note was written without an exception; otherwise the catch
            // runs and this is skipped.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error) + " \n" + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            DbUtils.close(db);
        }
    }

    /**
     * Finds the folder with the highest Pos, leaving out the one row whose Name matches the
     * literal in the selection, and makes it current. With null columns the query returns all
     * columns, so the reads by index 0 to 4 depend on Folders having id, name, position, salt and
     * hint in that order.
     */
    public final void loadFirstFolder() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDb();
        Cursor cursor = db.query(
                "Folders",
                null,
                "Name<>'jdghfj###WDG_FOLDER###wkjefhwjk'",
                null,
                null,
                null,
                "Pos desc",
                "1"
        );
        NoteFolder firstFolder = null;
        try {
            if (cursor.moveToFirst()) {
                int folderId = cursor.getInt(0);
                String name = cursor.getString(1);
                int index = cursor.getInt(2);
                String salt = cursor.getString(3);
                String hint = cursor.getString(4);
                firstFolder = new NoteFolder(folderId, name, index, salt, hint);
            }
        } finally {
            cursor.close();
        }
        // The helper is released after the cursor closes and before the views are updated.
        helper.release();
        if (firstFolder != null) {
            currentFolderId = firstFolder.folderId;
            folderTitle.setText(firstFolder.name);
            updateLockButton(firstFolder);
            updateLockMenuItem(firstFolder);
            // The chosen folder becomes the remembered one, both in A_2.lastSelectedFolderId and in the
            // "lastSelectedFolderId" preference.
            int lastFolderId = A_2.lastSelectedFolderId = currentFolderId;
            Context appContext = App.appContext;
            PreferenceManager.getDefaultSharedPreferences(appContext)
                    .edit()
                    .putInt("lastSelectedFolderId", lastFolderId)
                    .apply();
        } else {
            // With no folder found, currentFolderId keeps its old value and the title shows a
            // placeholder dash.
            folderTitle.setText(" - ");
            lockButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_lock_open));
        }
    }

    /**
     * The list and its container hide, and the empty layout shows the given message with the
     * progress bar. showNotesList hides the empty layout again.
     */
    public final void showProgress(int messageResId) {
        notesList.setVisibility(View.GONE);
        listContainer.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText(messageResId);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    /**
     * The description shows A_2.autoLockMinutes, the same minute count onStart uses for the password timeout.
     */
    public final void showPasswordCreateDialog() {
        // Request id 0 sets this app-password dialog apart from the folder-password dialog that
        // onOptionsItemSelected creates with id 1.
        FragmentManager fragmentManager = getSupportFragmentManager();
        AlertDialogFragment.newInstance(
                0,
                String.format(getString(R.string.password_create_description), Integer.valueOf(A_2.autoLockMinutes)),
                getString(R.string.password_create_title)
        ).show(fragmentManager, "psw_crt_dialog");
    }

    @Override
    public final void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // 8388611 is Gravity.START. While the drawer is open, back only closes it.
        if (drawerLayout.isDrawerOpen(8388611)) {
            drawerLayout.closeDrawers();
        } else {
            if (fabMenuOpen) {
                collapseFabMenu();
            }
            // Back leaves at once when this is not the task root or A_2.doubleBackAppExit is false. On both exit
            // paths the app is marked locked if an app lock password is set, so the next onStart
            // asks for it.
            if (!isTaskRoot() || !A_2.doubleBackAppExit) {
                String lockPassword = A_2.appPasswordMd5;
                if (lockPassword != null && !lockPassword.isEmpty()) {
                    App.instance.locked = true;
                }
                super.onBackPressed();
            } else if (lastBackPressTime < System.currentTimeMillis() - 4000L) {
                exitToast = Toast.makeText(this, R.string.press_to_exit, Toast.LENGTH_LONG);
                exitToast.show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                Toast toast = exitToast;
                if (toast != null) {
                    toast.cancel();
                }
                String lockPassword = A_2.appPasswordMd5;
                if (lockPassword != null && !lockPassword.isEmpty()) {
                    App.instance.locked = true;
                }
                super.onBackPressed();
            }
        }
    }

    /**
     * Every click is ignored while a task is alive, so no note is added and no dialog opens during
     * loading.
     */
    @Override
    public void onClick(View view) {
        Thread worker = workerThread;
        if (worker != null && worker.isAlive()) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.menuFab) {
            if (!fabMenuOpen) {
                fabMenuOpen = true;
                addNoteMenuLayout.setVisibility(View.VISIBLE);
                addCheckListMenuLayout.setVisibility(View.VISIBLE);
                dimOverlay.setVisibility(View.VISIBLE);
                // Opening rotates the FAB by 180 and moves the two rows up by their dimension
                // offsets; a negative translationY is upward. collapseFabMenu undoes both.
                menuFab.animate().rotationBy(180);
                addNoteMenuLayout.animate().translationY(-getResources().getDimension(R.dimen.fab_menu_offset_1));
                addCheckListMenuLayout.animate().translationY(-getResources().getDimension(R.dimen.fab_menu_offset_2));
            } else {
                collapseFabMenu();
            }
        } else if (viewId == R.id.addNoteTxt || viewId == R.id.addNoteFab) {
            collapseFabMenu();
            // In search mode, only the menu collapse above happens. Otherwise the new note is
            // inserted, put first in the list, scrolled to, and opened in the editor with the
            // folder id, note id and current password under "ps".
            if (!searchMode) {
                long now = System.currentTimeMillis();
                Note newNote = new Note(
                        -1,
                        "",
                        "",
                        false,
                        0,
                        false,
                        0,
                        now,
                        now,
                        false,
                        false,
                        -1,
                        currentFolderId,
                        0L,
                        false,
                        0
                );
                AppUtils.insertNote(newNote);
                notes.add(0, newNote);
                notesAdapter.notifyDataSetChanged();
                notesList.scrollToPosition(0);
                Intent intent = new Intent(this, EditNoteActivity.class);
                intent.putExtra("folderId", currentFolderId);
                intent.putExtra("noteId", newNote.id);
                intent.putExtra("ps", currentPassword);
                startActivity(intent);
            }
        } else if (viewId == R.id.addCheckListTxt || viewId == R.id.addCheckListFab) {
            collapseFabMenu();
            if (!searchMode) {
                long now = System.currentTimeMillis();
                // This differs from the plain note only in the last constructor argument, 1
                // instead of 0. The note is inserted together with one empty, unchecked CheckItems
                // row for its id, in a single transaction.
                Note newNote = new Note(
                        -1,
                        "",
                        "",
                        false,
                        0,
                        false,
                        0,
                        now,
                        now,
                        false,
                        false,
                        -1,
                        currentFolderId,
                        0L,
                        false,
                        1
                );
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDb();
                db.beginTransaction();
                boolean saved = false;
                try {
                    AppUtils.insertNote(newNote);
                    int noteId = newNote.id;
                    SQLiteDatabase checkDb = DatabaseHelper.getInstance().getWritableDb();
                    ContentValues values = new ContentValues();
                    values.put("Name", "");
                    values.put("Done", false);
                    values.put("NoteId", noteId);
                    checkDb.insert("CheckItems", null, values);
                    DatabaseHelper.getInstance().release();
                    db.setTransactionSuccessful();
                    saved = true;
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.error_add_note) + " \n" + e.getMessage(), Toast.LENGTH_LONG).show();
                } finally {
                    // On failure, a toast is shown, db is closed, and the note is neither added to
                    // the list nor opened.
                    if (!saved) {
                        DbUtils.close(db);
                    }
                }
                // endTransaction after setTransactionSuccessful commits the note and its first
                // checklist row together.
                if (saved) {
                    db.endTransaction();
                    DatabaseHelper.getInstance().release();
                    notes.add(0, newNote);
                    notesAdapter.notifyDataSetChanged();
                    notesList.scrollToPosition(0);
                    Intent intent = new Intent(this, EditNoteListActivity.class);
                    intent.putExtra("folderId", currentFolderId);
                    intent.putExtra("noteId", newNote.id);
                    intent.putExtra("ps", currentPassword);
                    startActivity(intent);
                }
            }
        } else if (viewId == R.id.overlay) {
            collapseFabMenu();
        } else if (viewId == R.id.btn_lock) {
            // With a password held, pending edits are saved before the password is cleared,
            // because saveNoteChanges needs it to encrypt locked notes. refreshNotes then shows
            // the locked state. With none held, a dialog with request code 1 asks for the
            // password.
            if (fabMenuOpen) {
                collapseFabMenu();
            }
            NoteFolder folder = CompatUtils.getFolderById(currentFolderId);
            if (folder.hasPassword()) {
                if (!currentPassword.isEmpty()) {
                    saveNoteChanges();
                    currentPassword = "";
                    refreshNotes();
                } else {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    PasswordDialog.newInstance(
                            folder.hint,
                            1
                    ).show(fragmentManager, "psw_dialog");
                }
            }
        } else if (viewId == R.id.lockedLabel) {
            if (fabMenuOpen) {
                collapseFabMenu();
            }
            NoteFolder folder = CompatUtils.getFolderById(currentFolderId);
            // This repeats the lock button's unlock path, but it also checks for a missing folder
            // and only asks when no password is held.
            if (folder != null && folder.hasPassword() && currentPassword.isEmpty()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                PasswordDialog.newInstance(
                        folder.hint,
                        1
                ).show(fragmentManager, "psw_dialog");
            }
        } else if (viewId == R.id.set_folder_lnk || viewId == R.id.btn_folder) {
            if (fabMenuOpen) {
                collapseFabMenu();
            }
            // Edits are saved before the picker opens. The picker gets a bundle with no excluded
            // folder (-1), read-only off, locked folders included and a title, and its result goes
            // to addNoteLauncher, registered with mode 3.
            saveNoteChanges();
            Intent intent = new Intent(this, FoldersActivity.class);
            // 0x20000000 is Intent.FLAG_ACTIVITY_SINGLE_TOP.
            intent.setFlags(0x20000000);
            Bundle data = new Bundle();
            intent.putExtra("bundle", data);
            data.putInt("excludeFolderId", -1);
            data.putBoolean("readOnly", false);
            data.putBoolean("includeEnc", true);
            data.putString("title", getString(R.string.menu_item_select_folder));
            currentFolderId = -1;
            addNoteLauncher.launch(intent);
        }
    }

    /**
     * The order matters. Fields are reset and settings loaded before A_2.theme is read. Views are
     * bound before listeners and theming touch them. The result launchers are registered here
     * because registerForActivityResult has to be called before the activity is started. The saved
     * folder id and password are restored before restoreLastFolder runs.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setTitle(null);
        workerThread = null;
        currentFolderId = -1;
        passwordRequested = false;
        currentPassword = "";
        searchMode = false;
        A_2.loadSettings();
        themeName = A_2.theme;
        emptyLayout = findViewById(R.id.listEmptyLayout);
        emptyText = findViewById(R.id.empty_text);
        adContainer = findViewById(R.id.adContainer);
        searchHintText = findViewById(R.id.search_hint_text);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        notesList = findViewById(R.id.notesList);
        notesList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        notesList.setLayoutManager(layoutManager);
        notesList.setItemViewCacheSize(20);
        notesList.setNestedScrollingEnabled(false);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close
        );
        drawerLayout.addDrawerListener(drawerToggle);
        // sync the drawer indicator with the current drawer state
        drawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout.addDrawerListener(new DrawerCounterListener(this));
        MenuItem folderMenuItem = navigationView.getMenu().findItem(R.id.notesInFolderCounter);
        navCounterView = (TextView) folderMenuItem.getActionView();
        navCounterView.setGravity(Gravity.CENTER_VERTICAL);
        navCounterView.setTypeface(null, Typeface.BOLD);
        updateNavigationItems();
        folderTitle = findViewById(R.id.set_folder_lnk);
        folderTitle.setOnClickListener(this);
        ImageButton optionsButton = findViewById(R.id.btn_folder);
        optionsButton.setOnClickListener(this);
        lockButton = findViewById(R.id.btn_lock);
        lockButton.setOnClickListener(this);
        lockedLabel = findViewById(R.id.lockedLabel);
        lockedLabel.setOnClickListener(this);
        lockedLabel.setVisibility(View.GONE);
        listContainer = findViewById(R.id.listContainer);
        listContainer.setOnClickListener(this);
        listContainer.setVisibility(View.GONE);
        menuFab = findViewById(R.id.menuFab);
        menuFab.setOnClickListener(this);
        TextView addNoteTxt = findViewById(R.id.addNoteTxt);
        TextView addCheckListTxt = findViewById(R.id.addCheckListTxt);
        addNoteMenuLayout = findViewById(R.id.addNoteBtnLayout);
        addCheckListMenuLayout = findViewById(R.id.addCheckListBtnLayout);
        FloatingActionButton addNoteFab = findViewById(R.id.addNoteFab);
        FloatingActionButton addCheckListFab = findViewById(R.id.addCheckListFab);
        dimOverlay = findViewById(R.id.overlay);
        addNoteFab.setOnClickListener(this);
        addCheckListFab.setOnClickListener(this);
        addNoteTxt.setOnClickListener(this);
        addCheckListTxt.setOnClickListener(this);
        dimOverlay.setOnClickListener(this);
        addNoteLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultListener(this, 3));
        importLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultListener(this, 0));
        exportLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultListener(this, 1));
        pickFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultListener(this, 2));
        if (savedInstanceState != null) {
            // A saved password survives recreation, so an open folder stays open after rotation
            // until the background timeout in onStart clears it.
            currentPassword = savedInstanceState.getString("ps", currentPassword);
            currentFolderId = savedInstanceState.getInt("mCurFolderId", currentFolderId);
        }
        restoreLastFolder();
        searchQuery = null;
        notesAdapter = new NotesAdapter(this, adContainer, notes);
        notesList.setAdapter(notesAdapter);
        // Swipes on list items are handled by SwipeCallback, which gets the adapter.
        SwipeCallback swipeCallback = new SwipeCallback(notesAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        RecyclerView recyclerView = notesList;
        itemTouchHelper.attachToRecyclerView(recyclerView);
        ImageView noNotesImg = findViewById(R.id.nonotes_img);
        int layoutRes = CompatUtils.getThemeLayoutRes(A_2.theme);
        noNotesImg.setImageResource(layoutRes);
        String currentTheme = A_2.theme;
        int primaryColor = CompatUtils.getThemeColor(currentTheme);
        // A theme color of 0 means none, and the layout's toolbar background stays.
        if (primaryColor != 0) {
            View toolbarContainer = findViewById(R.id.toolbar_container);
            toolbarContainer.setBackgroundColor(primaryColor);
        }
        currentTheme = A_2.theme;
        int buttonTint = 0;
        // Only the autumn and summer_forest themes set a tint. Any other theme leaves buttonTint
        // at 0, and the three FABs and the two menu labels keep their layout look.
        if (currentTheme.equals("autumn")) {
            buttonTint = -2200290;
        } else if (currentTheme.equals("summer_forest")) {
            buttonTint = -11566774;
        }
        if (buttonTint != 0) {
            ColorStateList tintList = ColorStateList.valueOf(buttonTint);
            View addNoteFabView = findViewById(R.id.addNoteFab);
            addNoteFabView.setBackgroundTintList(tintList);
            View addCheckListFabView = findViewById(R.id.addCheckListFab);
            addCheckListFabView.setBackgroundTintList(tintList);
            View menuFabView = findViewById(R.id.menuFab);
            menuFabView.setBackgroundTintList(tintList);
            View addNoteTextView = findViewById(R.id.addNoteTxt);
            Drawable themeBackground = CompatUtils.createThemeBackground(A_2.theme);
            addNoteTextView.setBackground(themeBackground);
            View addCheckListTextView = findViewById(R.id.addCheckListTxt);
            Drawable themeBackground2 = CompatUtils.createThemeBackground(A_2.theme);
            addCheckListTextView.setBackground(themeBackground2);
        }
        int statusBarColor = CompatUtils.getThemeSecondaryColor(A_2.theme);
        if (statusBarColor != 0) {
            Window window = getWindow();
            // Integer.MIN_VALUE is WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
            // which setStatusBarColor needs in order to take effect.
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(statusBarColor);
        }
        NavigationView navView = findViewById(R.id.nav_view);
        View headerView = navView.getHeaderView(0);
        View headerLayout = headerView.findViewById(R.id.headerLayout);
        currentTheme = A_2.theme;
        int backgroundRes;
        // Every theme other than autumn and summer_forest falls back to the winter header.
        if (currentTheme.equals("autumn")) {
            backgroundRes = R.drawable.drawer_header_bkg_autumn;
        } else if (currentTheme.equals("summer_forest")) {
            backgroundRes = R.drawable.drawer_header_bkg_summer_forest;
        } else {
            backgroundRes = R.drawable.drawer_header_bkg_winter;
        }
        headerLayout.setBackgroundResource(backgroundRes);
        int navBackgroundColor = CompatUtils.getThemeAccentColor(A_2.theme);
        if (navBackgroundColor != 0) {
            navigationView.setBackgroundColor(navBackgroundColor);
        }
        currentTheme = A_2.theme;
        int scrimColor = 0;
        if (currentTheme.equals("autumn")) {
            // Both themes use the same value here. Other themes leave it at 0 and keep the layout
            // backgrounds.
            scrimColor = 1996488704;
        } else if (currentTheme.equals("summer_forest")) {
            scrimColor = 1996488704;
        }
        if (scrimColor != 0) {
            lockedLabel.setBackgroundColor(scrimColor);
            emptyLayout.setBackgroundColor(scrimColor);
        }
        currentTheme = A_2.theme;
        int textColor = 0;
        if (currentTheme.equals("autumn")) {
            textColor = -8014;
        } else if (currentTheme.equals("summer_forest")) {
            textColor = -2431527;
        }
        if (textColor != 0) {
            // The locked label gets one fixed text color for both themes, while the empty text and
            // the progress spinner take the theme's textColor.
            lockedLabel.setTextColor(-1);
            emptyText.setTextColor(textColor);
            ProgressBar progressBar = findViewById(R.id.progressBar);
            Drawable indeterminate = progressBar.getIndeterminateDrawable();
            DrawableCompat.setTint(indeterminate, textColor);
        }
        // The start prompt appears here only when no app password is set. With a password,
        // onDialogResult shows it after the app is unlocked.
        String firstLaunchPassword = A_2.appPasswordMd5;
        if ((firstLaunchPassword == null || firstLaunchPassword.isEmpty())
                && ((A_2.forceStartPrompt ? true : !android.support.v4.media.session.a_2.startPromptDone(this))
                && !A_2.c)) {
            android.support.v4.media.session.a_2.showStartPrompt(this);
        }
    }

    /**
     * lockMenuItem is kept so updateLockMenuItem can retitle it when the folder changes. It stays
     * null until this runs, which updateLockMenuItem allows for. "search" is
     * Context.SEARCH_SERVICE.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        lockMenuItem = menu.findItem(R.id.menu_item_lock);
        NoteFolder folder = CompatUtils.getFolderById(currentFolderId);
        updateLockMenuItem(folder);
        SearchManager searchManager = (SearchManager) getSystemService("search");
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchItem.setOnActionExpandListener(new SearchExpandListener(this));
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        return true;
    }

    /**
     * Only the task's running flag is cleared; the thread is not joined or interrupted here.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.running.set(false);
        }
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        Thread worker = workerThread;
        // While a task runs, any item only closes the drawer and starts nothing.
        if (worker != null && worker.isAlive()) {
            drawerLayout.closeDrawers();
            return true;
        }
        // Any open add menu is collapsed before the chosen screen or dialog opens.
        collapseFabMenu();
        int id = item.getItemId();
        if (id == R.id.m_recycle_bin) {
            startActivity(new Intent(this, RecycleBinActivity.class));
        } else if (id == R.id.m_about) {
            new AboutFragment().show(getSupportFragmentManager(), "about_dialog");
        } else if (id == R.id.m_donate) {
            startActivity(new Intent(this, DonateActivity.class));
        } else if (id == R.id.m_settings) {
            // Settings is launched through pickFileLauncher, so its result comes back here.
            pickFileLauncher.launch(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.m_help) {
            // Single choice between backup (0) and restore (1), read by MainDialogListener mode 0.
            new AlertDialog.Builder(this, R.style.AppDialogTheme)
                    .setCancelable(true)
                    .setTitle(getString(R.string.backup_restore_title))
                    .setPositiveButton(getString(android.R.string.ok), new MainDialogListener(this, 0))
                    .setSingleChoiceItems(getResources().getStringArray(R.array.backup_restore_entries), -1, new DialogClickHandler(1))
                    .create()
                    .show();
        } else if (id == R.id.m_lock) {
            String psw = A_2.appPasswordMd5;
            // A stored password leads to the confirm dialog to remove it. Otherwise A_2.noAskAppPassword chooses
            // between the warning with its check box and creating a password at once.
            if (psw != null && !psw.isEmpty()) {
                AppUtils.showConfirmDialog(this, R.string.remove_app_password_title, R.string.remove_app_password_message, new MainDialogListener(this, 3));
            } else if (!A_2.noAskAppPassword) {
                AppUtils.showCheckboxDialog(this, R.string.message_warning, R.string.app_lock_warning, new MainDialogListener(this, 2), null, new DialogCallback(1));
            } else {
                showPasswordCreateDialog();
            }
        }
        drawerLayout.closeDrawers();
        return true;
    }

    /**
     * setIntent makes getIntent return this newer intent. A search intent stores its query and
     * reloads through refreshNotes, which loads the folder again if searchMode is false.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchQuery = intent.getStringExtra("query");
            refreshNotes();
            searchHintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false while a task runs, so the item is not consumed. On the lock item, a locked
     * folder goes down the remove path and a folder without a lock goes down the create path.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        Thread worker = workerThread;
        if (worker != null && worker.isAlive()) {
            return false;
        }
        if (fabMenuOpen) {
            collapseFabMenu();
        }
        int menuItemId = menuItem.getItemId();
        if (menuItemId == R.id.menu_item_lock) {
            NoteFolder folder = CompatUtils.getFolderById(currentFolderId);
            if (folder.hasPassword()) {
                // When A_2.noAskRemoveFolderLock is false, removing a lock goes through a confirmation dialog first.
                // A_2.noAskLockFolder plays the same role for creating one.
                if (!A_2.noAskRemoveFolderLock) {
                    AppUtils.showCheckboxDialog(
                            this,
                            R.string.remove_lock_title,
                            R.string.remove_lock_warning,
                            new ColorChoiceDialogListener(this, folder, 1),
                            null,
                            new DialogCallback(3)
                    );
                } else {
                    promptPasswordOrOpen(folder);
                }
            } else if (!A_2.noAskLockFolder) {
                AppUtils.showCheckboxDialog(
                        this,
                        R.string.create_lock_title,
                        R.string.create_lock_warning,
                        new MainDialogListener(this, 4),
                        null,
                        new DialogCallback(2)
                );
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Request id 1 with an empty description asks for a new folder password, skipping
                // the warning that noAskLockFolder turned off.
                AlertDialogFragment.newInstance(
                        1,
                        "",
                        getString(R.string.enter_new_password)
                ).show(fragmentManager, "psw_crt_dialog");
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saving on every pause writes edits while the folder password is still held, before onStart
     * can clear it after a timeout.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (fabMenuOpen) {
            collapseFabMenu();
        }
        saveNoteChanges();
    }

    /**
     * These keys match the ones onCreate reads back, so the folder id and the held password
     * survive recreation.
     */
    @Override
    public final void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        outBundle.putInt("mCurFolderId", currentFolderId);
        outBundle.putString("ps", currentPassword);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The process start (App.onStart) comes only after this onStart and finds the clock
        // restarted below, so the background timeout is tested here too.
        if (App.instance.locked
                || System.currentTimeMillis() - App.instance.backgroundTime > A_2.autoLockMinutes * 60000L) {
            // Only one app-lock dialog is shown at a time. Notes are cleared and the title hidden
            // so nothing of the last folder shows behind the dialog.
            String lockPassword = A_2.appPasswordMd5;
            if (lockPassword != null && !lockPassword.isEmpty() && !passwordRequested) {
                notes.clear();
                notesAdapter.notifyDataSetChanged();
                folderTitle.setVisibility(View.INVISIBLE);
                App.instance.locked = true;
                passwordRequested = true;
                FragmentManager fragmentManager = getSupportFragmentManager();
                PasswordDialog.newInstance(
                        A_2.appPasswordHint,
                        0
                ).show(fragmentManager, "psw_dialog");
            }
        }
        App app = App.instance;
        long timeDifference = System.currentTimeMillis() - app.backgroundTime;
        // A_2.autoLockMinutes is in minutes, so 5 gives 300,000 ms. After longer than that in the background,
        // the password of a locked current folder is dropped and the clock restarts here.
        long timeoutMs = A_2.autoLockMinutes * 60000L;
        if (timeDifference > timeoutMs) {
            NoteFolder folder = CompatUtils.getFolderById(currentFolderId);
            if (folder != null && folder.hasPassword()) {
                currentPassword = "";
            }
            app = App.instance;
            app.backgroundTime = System.currentTimeMillis();
        }
        // While the app-lock prompt is up the folder is not loaded; the right password loads it.
        if (!passwordRequested) {
            refreshNotes();
        }
        long lastVacuum = A_2.lastVacuumTime;
        // 1296000000 ms is 15 days. The new time is saved before the task starts, so a vacuum is
        // attempted at most once in that span. VacuumTask is not stored in workerThread, so the
        // isAlive checks elsewhere do not wait for it.
        if (System.currentTimeMillis() - lastVacuum > 1296000000L) {
            A_2.saveLong(A_2.lastVacuumTime = System.currentTimeMillis(), "lastVacuumTime");
            new VacuumTask(null, uiHandler).start();
        }
    }
}
