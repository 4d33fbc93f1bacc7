/*
 * Dispatches dialog button clicks by an action code fixed at construction, casting owner to the
 * type that code expects. Code 0 expects an AlertDialogFragment, 1 a PasswordDialog, 2 a note view
 * holder, 3 a ChooseNoteColorActivity, and any other code a RecycleBinActivity. An owner of the
 * wrong type for its code fails with ClassCastException at click time.
 */
package app.handlers;

import com.selverel.zaldero.R;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.selverel.zaldero.App;
import com.selverel.zaldero.activities.ChooseNoteColorActivity;
import com.selverel.zaldero.activities.MainActivity;
import com.selverel.zaldero.activities.RecycleBinActivity;

import app.notes.Note;
import app.notes.NoteHost;
import app.notes.adapter.NoteViewHolder;
import app.notes.db.DatabaseHelper;
import zaldero.util.AppUtils;
import storage.DbUtils;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object owner;

    public DialogActionListener(int what, Object owner)
    {
        action = what;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, final int id) {
       switch (action) { case 0: {
        ((AlertDialogFragment)owner).listener.getClass();
    } return;
case 1: {
        PasswordDialog passwordDialog = (PasswordDialog)owner;
        PasswordDialogListener context = passwordDialog.listener;
        int requestCode = passwordDialog.requestCode;
        MainActivity activity = (MainActivity)context;
        switch (requestCode) {
            case 0: {
                // Request code 0 marks the app as locked and finishes MainActivity; any other
                // request code does nothing here.
                App.instance.locked = true;
                activity.passwordRequested = false;
                activity.finish();
                break;
            }
        }
    } return;
case 2: {
        // Clears the note's background colour, marks the note unsynced, recomputes its colours and
        // redraws only this holder's adapter row.
        NoteViewHolder holder = (NoteViewHolder)(NoteHost)owner;
        Note note = holder.note;
        note.hasBgColor = false;
        note.synced = false;
        AppUtils.updateNoteColors(note);
        int i = holder.getAdapterPosition();
        holder.adapter.notifyItemChanged(i);
    } return;
case 3: {
        int winColor = ChooseNoteColorActivity.NONE;
        ChooseNoteColorActivity activity = (ChooseNoteColorActivity)owner;
        dialog.dismiss();
        activity.finish();
    } return;
default: {
        int curFolderId = RecycleBinActivity.DELETED_FILTER;
        RecycleBinActivity activity = (RecycleBinActivity)owner;
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        // Empties the recycle bin. It first deletes notes flagged IsDeleted=1, then the checklist
        // items and pictures whose NoteId no longer matches any note. This order is needed because
        // the orphan queries only find rows once their notes are gone.
        db.beginTransaction();
        try {
            DatabaseHelper.getInstance().getDatabase().delete("Notes", "IsDeleted=1", null);
            DatabaseHelper.getInstance().closeDatabase();
            DatabaseHelper.getInstance().getDatabase().execSQL("delete from CheckItems where NoteId not in (select Notes._id from Notes)");
            DatabaseHelper.getInstance().closeDatabase();
            DatabaseHelper.getInstance().getDatabase().execSQL("delete from Pictures where NoteId not in (select Notes._id from Notes)");
            DatabaseHelper.getInstance().closeDatabase();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(R.string.database_error) + " \n" + e.getMessage(),
                    Toast.LENGTH_LONG).show();
            DbUtils.endTransaction(db);
            return;
        } catch (Throwable e) {
            DbUtils.endTransaction(db);
            throw e;
        }
        db.endTransaction();
        DatabaseHelper.getInstance().closeDatabase();
        // The deleted-notes list is reloaded only on the success path.
        activity.loadDeletedNotes();
    }}}
}
