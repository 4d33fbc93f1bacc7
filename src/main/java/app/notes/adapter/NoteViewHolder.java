/*
 * Binds one row of the notes list to its views and reacts to clicks on the card, the title and the
 * row's buttons. For a note that is not deleted, each click first looks up its folder. When that
 * folder is protected and either MainActivity's session password or the folder salt is empty, the
 * click does nothing. Otherwise the note's pictures are loaded and, for a protected folder, its
 * attachment fields are decrypted. The view id then selects opening the editor, the popup menu,
 * the folder picker or the move grid dialog. These dialogs hand off to FolderClickListener,
 * NoteMenuItemClickListener and PasswordDialogClickListener, which call back into
 * updateNoteRecord, saveNoteRecord and removeNoteFromList to write the move in one transaction and
 * drop the row, synchronizing on adapter.notes.
 */
package app.notes.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.selverel.zaldero.R;
import com.selverel.zaldero.activities.EditNoteActivity;
import com.selverel.zaldero.activities.EditNoteListActivity;
import com.selverel.zaldero.activities.MainActivity;
import com.google.android.gms.internal.play_billing.A_2;

import app.compat.CompatUtils;
import storage.DbUtils;
import app.notes.db.DatabaseHelper;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;
import app.handlers.ConfirmInputDialog;
import app.handlers.DialogActionListener;
import app.handlers.FolderListDialogFragment;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import app.notes.Attachment;
import app.notes.ItemClickHandler;
import app.notes.NoteHost;
import app.notes.Note;
import app.notes.NoteFolder;
import zaldero.util.AppUtils;

import java.security.GeneralSecurityException;

/**
 * One row of the notes list. It holds the bound note and handles clicks on the card, text and its
 * buttons.
 */
public final class NoteViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener, NoteHost {

    public final NotesAdapter adapter;
    public final androidx.cardview.widget.CardView cardView;
    public final android.widget.LinearLayout contentContainer;
    public final android.widget.LinearLayout dateContainer;
    public final android.widget.ImageButton folderButton;
    public final android.widget.ImageButton menuButton;
    public final android.widget.ImageButton moveButton;
    public final android.widget.LinearLayout tagContainer;
    public final android.widget.LinearLayout titleContainer;
    public final android.widget.TextView titleView;
    public final android.widget.TextView previewView;
    public final android.widget.TextView dateView;
    /**
     * Read from the inflated layout in the constructor; TextView.getTextSize reports pixels.
     */
    public final float titleTextSize;
    public final float dateTextSize;
    public final android.widget.LinearLayout actionContainer;
    public final android.widget.HorizontalScrollView scrollView;
    /**
     * Not set by the constructor. onClick dereferences it first, so a note must be assigned before
     * the row can be clicked.
     */
    public Note note;

    public NoteViewHolder(NotesAdapter notesAdapter, View view) {
        super(view);
        this.adapter = notesAdapter;
        // The row's root view must itself be the CardView; the cast fails for any other layout
        // root.
        CardView card = (CardView) view;
        this.cardView = card;
        TextView titleText = (TextView) view.findViewById(R.id.tv_title);
        this.titleView = titleText;
        this.titleContainer = (LinearLayout) view.findViewById(R.id.title_container);
        TextView dateText = (TextView) view.findViewById(R.id.tv_date);
        this.dateView = dateText;
        this.dateContainer = (LinearLayout) view.findViewById(R.id.date_container);
        this.contentContainer = (LinearLayout) view.findViewById(R.id.content_container);
        this.folderButton = (ImageButton) view.findViewById(R.id.button_folder);
        this.moveButton = (ImageButton) view.findViewById(R.id.button_move);
        this.menuButton = (ImageButton) view.findViewById(R.id.button_menu);
        this.previewView = (TextView) view.findViewById(R.id.tv_preview);
        this.tagContainer = (LinearLayout) view.findViewById(R.id.ll_tags);
        this.titleTextSize = titleText.getTextSize();
        this.dateTextSize = dateText.getTextSize();
        this.actionContainer = (LinearLayout) view.findViewById(R.id.action_container);
        this.scrollView = (HorizontalScrollView) view.findViewById(R.id.item_scroll_view);
    }

    @Override
    public final void onClick(android.view.View view) {
        Note note = this.note;
        // When note.isDeleted is set, pictures are loaded without any folder password check.
        if (note.isDeleted) {
            AppUtils.loadPicturesWithData(note.attachments, note.id);
        } else {
            // A folder with note.folderId must exist, because the result is dereferenced without a
            // null check.
            NoteFolder folderById = CompatUtils.getFolderById(note.folderId);
            // A protected folder cannot be opened without the session password
            if (folderById.hasPassword() && (((MainActivity) this.adapter.hostActivity).currentPassword.isEmpty() || folderById.salt.isEmpty())) {
                return;
            }
            Note note2 = this.note;
            // Pictures load only after the password check above passes, so a protected folder with
            // no session password leaves them unloaded.
            AppUtils.loadPicturesWithData(note2.attachments, note2.id);
            if (folderById.hasPassword()) {
                try {
                    // Attachment fields are decrypted with keys derived from the session password
                    // and the folder's salt. If that fails, the whole click is ignored.
                    Attachment.decryptItemFields(this.note.attachments, CompatUtils.deriveKeys(((MainActivity) this.adapter.hostActivity).currentPassword, folderById.salt));
                } catch (java.security.GeneralSecurityException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        // One handler serves several views and the id picks the action. cv_note and tv_title open
        // the editor, button_menu shows the popup, button_folder shows the folder picker and
        // button_move shows the grid dialog. Any other id does nothing beyond the loading and
        // decryption above.
        int id = view.getId();
        if (id != R.id.cv_note && id != R.id.tv_title) {
            if (id != R.id.button_menu) {
                if (id == R.id.button_folder) {
                    synchronized (this.adapter.notes) {
                        // The adapter's context must be a FragmentActivity so that its support
                        // FragmentManager can be reached.
                        FragmentManager fragmentManager = ((FragmentActivity) this.adapter.context).getSupportFragmentManager();
                        // The folder button passes -1, while the popup-menu path passes
                        // note.folderId.
                        FolderListDialogFragment folderListDialogFragment = FolderListDialogFragment.newInstance(-1);
                        folderListDialogFragment.pathText = this.adapter.context.getString(R.string.select_note_folder);
                        // Mode 0 makes FolderClickListener write the move through saveNoteRecord.
                        folderListDialogFragment.selectListener = new FolderClickListener(this, folderListDialogFragment, 0);
                        folderListDialogFragment.show(fragmentManager, "folder_dialog");
                    }
                } else if (id == R.id.button_move) {
                    android.content.Context context = this.adapter.context;
                    AdapterView folderListView = android.support.v4.media.session.a_2.createColorGrid(context, (int) android.support.v4.media.session.a_2.dpToPx(40.0f, context));
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustomTheme);
                    builder.setView(folderListView);
                    String string = context.getResources().getString(R.string.choose_folder);
                    builder.setTitle(string);
                    String string2 = context.getString(R.string.ok);
                    // OK is handled by a DialogActionListener that holds this row. Cancel gets a
                    // null listener, so AlertDialog only closes the dialog.
                    DialogActionListener dialogActionListener = new DialogActionListener(2, this);
                    builder.setPositiveButton(string2, dialogActionListener);
                    String string3 = context.getString(android.R.string.cancel);
                    builder.setNegativeButton(string3, null);
                    AlertDialog alertDialog = builder.create();
                    Window window = alertDialog.getWindow();
                    if (window != null) {
                        // getWindow may return null, so the check is needed. Each dimension keeps
                        // six sevenths of the screen using integer division: a width of 1080 gives
                        // 1080 - 154 = 926.
                        window.setLayout(android.support.v4.media.session.a_2.screenWidth(context) - (android.support.v4.media.session.a_2.screenWidth(context) / 7), android.support.v4.media.session.a_2.screenHeight(context) - (android.support.v4.media.session.a_2.screenHeight(context) / 7));
                    }
                    alertDialog.show();
                    // The item click listener is attached after show() and receives both this
                    // holder and the dialog.
                    folderListView.setOnItemClickListener(new ItemClickHandler(this, alertDialog));
                }
            } else {
                Context context2 = this.adapter.context;
                // The popup is anchored to the clicked menu button.
                PopupMenu popupMenu = new PopupMenu(context2, view);
                android.view.Menu menu = popupMenu.getMenu();
                // Plain notes share and copy only the text. Checklists use the generated
                // checklist text.
                if (this.note.checklistMode == 0) {
                    android.view.MenuItem sendItem = menu.add(R.string.send_in_message);
                    sendItem.setOnMenuItemClickListener(new NoteMenuItemClickListener(this, 0));
                } else {
                    android.view.MenuItem sendListItem = menu.add(R.string.send_in_message);
                    sendListItem.setOnMenuItemClickListener(new NoteMenuItemClickListener(this, 1));
                }
                if (this.note.checklistMode == 0) {
                    android.view.MenuItem copyItem = menu.add(R.string.copy_to_clipboard);
                    copyItem.setOnMenuItemClickListener(new NoteMenuItemClickListener(this, 2));
                } else {
                    android.view.MenuItem copyListItem = menu.add(R.string.copy_to_clipboard);
                    copyListItem.setOnMenuItemClickListener(new NoteMenuItemClickListener(this, 3));
                }
                // The folder entry and the last entry are the same for both note kinds. Modes 4
                // and 5 open the folder picker and call adapter.openNote.
                android.view.MenuItem folderItem = menu.add(R.string.path_to_parent_folder);
                folderItem.setOnMenuItemClickListener(new NoteMenuItemClickListener(this, 4));
                android.view.MenuItem lastItem = menu.add(R.string.open_source_code);
                lastItem.setOnMenuItemClickListener(new NoteMenuItemClickListener(this, 5));
                popupMenu.show();
            }
        } else if (this.note.checklistMode == 0) {
            Intent intent2 = new Intent(this.adapter.context, (Class<?>) EditNoteActivity.class);
            intent2.putExtra("folderId", this.note.folderId);
            intent2.putExtra("noteId", this.note.id);
            intent2.putExtra("ps", ((MainActivity) this.adapter.hostActivity).currentPassword);
            ((Activity) this.adapter.context).startActivity(intent2);
        } else {
            Intent intent3 = new Intent(this.adapter.context, (Class<?>) EditNoteListActivity.class);
            intent3.putExtra("folderId", this.note.folderId);
            intent3.putExtra("noteId", this.note.id);
            intent3.putExtra("ps", ((MainActivity) this.adapter.hostActivity).currentPassword);
            ((Activity) this.adapter.context).startActivity(intent3);
        }
    }

    /**
     * Shows the target folder's password prompt with its hint and wires
     * PasswordDialogClickListener mode 1. After a correct password, that listener encrypts the
     * note and writes it through updateNoteRecord with saveContent true. The dialog is created
     * while holding the notes lock.
     */
    public final void openPasswordDialog(NoteFolder noteFolder, Note note) {
        synchronized (this.adapter.notes) {
            FragmentManager fragmentManager = ((FragmentActivity) this.adapter.context).getSupportFragmentManager();
            ConfirmInputDialog confirmInputDialog = ConfirmInputDialog.newInstance(noteFolder.hint);
            confirmInputDialog.positiveListener = new PasswordDialogClickListener(this, confirmInputDialog, noteFolder, note, 1);
            confirmInputDialog.show(fragmentManager, "psw_dialog2");
        }
    }

    /**
     * Writes a note move inside one transaction on the shared database. With saveContent true it
     * first saves the note, then its checklist items (only when checklistMode is 1) and its
     * pictures, and then calls AppUtils.moveNoteToFolder with the target folder id. Any exception
     * shows a long toast with the exception message and returns false. The finally block passes
     * the database to DbUtils.closeQuietly on both outcomes.
     */
    public final boolean updateNoteRecord(Note note, NoteFolder noteFolder, boolean saveContent) {
        NotesAdapter adapter = this.adapter;
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        database.beginTransaction();
        try {
            try {
                if (saveContent) {
                    AppUtils.saveNote(note);
                    if (note.checklistMode == 1) {
                        A_2.updateChecklistItems(note.checklistItems);
                    }
                    AppUtils.updatePictures(note.attachments);
                }
                AppUtils.moveNoteToFolder(noteFolder.folderId, note);
                // Reached only when every write above returned without throwing, so true from this
                // method means the transaction was marked successful.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Toast.makeText(adapter.context, adapter.context.getString(R.string.database_error_toast) + " \n" + e.getMessage(), 1).show();
                return false;
            }
        } finally {
            DbUtils.closeQuietly(database);
        }
        return true;
    }

    /**
     * Runs the same steps as updateNoteRecord, except that the last call is
     * AppUtils.restoreNoteToFolder. The folder-button path and PasswordDialogClickListener mode 0
     * write through this method.
     */
    public final boolean saveNoteRecord(Note note, NoteFolder noteFolder, boolean saveContent) {
        NotesAdapter adapter = this.adapter;
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        database.beginTransaction();
        try {
            try {
                if (saveContent) {
                    AppUtils.saveNote(note);
                    if (note.checklistMode == 1) {
                        A_2.updateChecklistItems(note.checklistItems);
                    }
                    AppUtils.updatePictures(note.attachments);
                }
                AppUtils.restoreNoteToFolder(noteFolder.folderId, note);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Toast.makeText(adapter.context, adapter.context.getString(R.string.database_error_toast) + " \n" + e.getMessage(), 1).show();
                return false;
            }
        } finally {
            DbUtils.closeQuietly(database);
        }
        return true;
    }

    /**
     * Called when a note leaves a protected folder for an unprotected one. It re-saves the full
     * content and the new folder through updateNoteRecord, then drops the note from the adapter.
     * The whole sequence holds the notes lock, and on failure the list is left unchanged.
     */
    public final void removeNoteFromList(NoteFolder noteFolder, Note note) {
        synchronized (this.adapter.notes) {
            if (updateNoteRecord(note, noteFolder, true)) {
                NotesAdapter adapter = this.adapter;
                adapter.notes.remove(note);
                this.adapter.notifyItemRemoved(getAdapterPosition());
            }
        }
    }
}
