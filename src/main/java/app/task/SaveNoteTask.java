/*
 * Runs one of two note jobs for a folder on a background thread, chosen by the constructor. The
 * j_2 constructor sets mode 0, which encrypts the shared list with a new salt and stores it. The
 * Handler constructor sets mode 1, which loads the folder's notes and decrypts them. The save job
 * sends 4 on success and -5 on any failure. Each job is synchronized on the task, checks running
 * between steps and returns without a message when it has been cleared.
 */
package app.task;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.google.android.gms.internal.play_billing.A_2;

import app.notes.Note;
import app.notes.NoteFolder;
import app.notes.db.DatabaseHelper;
import app.compat.CompatUtils;
import zaldero.util.AppUtils;
import g.j_2;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SaveNoteTask
    extends BaseTask
{
    /**
     * Secret used to encrypt in mode 0 and to decrypt in mode 1.
     */
    public final String password;
    /**
     * In mode 0 this becomes the folder's hint; in mode 1 it is passed to decryptList in the
     * position where ResetTask passes the folder's salt.
     */
    public final String title;
    /**
     * Folder id, used for the folder lookup, for loading notes and as the fake note's folder.
     */
    public final int noteId;
    public final int mode;

    /**
     * Sets mode 1, so run calls cleanupNotes.
     */
    public SaveNoteTask(List list, int i, Handler handler, String password, String title)
    {
        super(list, handler);
        mode=1;
        noteId = i;
        this.password = password;
        this.title = title;
    }

    /**
     * The j_2 argument serves as the Handler; mode 0 makes run call saveNote.
     */
    public SaveNoteTask(List list, j_2 noteunlocker, int i, String password, String title)
    {
    	super(list, noteunlocker);
        mode=0;
    	this.password = password;
        this.title = title;
        noteId = i;
    }
    private final synchronized void saveNote() {
        super.run();
        running.set(true);
        try
        {
            NoteFolder folder = CompatUtils.getFolderById(noteId);
            
            // The fake note has id -1 and carries the folder id noteId. It passes through
            // encryptList with the real notes and is inserted in the same transaction as the
            // folder update.
            Note fake = new Note(-1, "fake note", "", false, 0, false, 0, 0L, 0L, false, false, -1, noteId, 0L, true, 0);
            // The fake note stays in the shared list after the task ends; saveNote does not remove
            // it.
            notes.add(fake);
            // random salt that is stored with the folder
            SecureRandom random = new SecureRandom();
            byte bytes[] = new byte[128];
            random.nextBytes(bytes);
            // Base64 flag 2 is NO_WRAP, so the 128 random bytes become one 172-character string
            // with no line breaks.
            String passCheck = Base64.encodeToString(bytes, 2);
            // Cancelling before encryption returns with no message, leaving the fake note in the
            // list.
            if(!running.get()) return;
            try {
                Note.encryptList(notes, password, passCheck);
                if(!running.get()) return;
                synchronized(notes) {
                    for(Iterator iterator = notes.iterator(); iterator.hasNext();) {
                        Note note = (Note)iterator.next();
                        // Picture data must be loaded before encryptAttachments can encrypt it.
                        AppUtils.loadPicturesWithData(note.attachments, note.id);
                        if(!running.get()) return;
                    }
                }
                Note.encryptAttachments(notes, password, passCheck);
                if(!running.get()) return;
            } catch (GeneralSecurityException e) {
                // An encryption failure clears the whole list, including the fake note, and sends
                // -5.
                notes.clear();
                handler.sendEmptyMessage(-5);
                return;
            } catch (UnsupportedEncodingException e) {
                notes.clear();
                handler.sendEmptyMessage(-5);
                return;
            }
            if(!running.get()) return;
            {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                // The fake note, the folder's salt and hint, and the unsynced notes commit
                // together. Any return or exception before setTransactionSuccessful rolls all of
                // them back.
                db.beginTransaction();
                try {
                    AppUtils.insertNote(fake);
                    folder.salt = passCheck;
                    folder.hint = title;
                    CompatUtils.updateFolder(folder);
                    synchronized(notes) {
                        for(Iterator iterator1 = notes.iterator(); iterator1.hasNext();) {
                            Note note1 = (Note)iterator1.next();
                            if(!running.get()) {
                                // Returning here skips setTransactionSuccessful, so the finally
                                // block rolls back the fake note, the folder change and any saved
                                // notes.
                                return;
                            }
                            // Only notes whose synced flag is false are written.
                            if(!note1.synced) {
                                AppUtils.saveNote(note1);
                                if(note1.checklistMode == 1)
                                    A_2.updateChecklistItems(note1.checklistItems);
                                AppUtils.updatePictures(note1.attachments);
                            }
                        }
                    }
                    db.setTransactionSuccessful();
                } catch(SQLException e) {
                	// SQLException is reported here as -5 after the rollback; other exceptions
                	// reach the outer catch, which also sends -5.
                	Message msg = new Message();
                	msg.what = -5;
                	msg.obj = e.getMessage();
                	handler.sendMessage(msg);
                	return;
                } finally {
                    db.endTransaction();
                    DatabaseHelper.getInstance().closeDatabase();
                }
            }
        } catch(Exception e) {
        	Message msg = new Message();
        	msg.what = -5;
        	msg.obj = e.getMessage();
        	handler.sendMessage(msg);
            return;
        }
        // The success message 4 is sent only if running is still set after the commit.
        if(running.get())
            handler.sendEmptyMessage(4);
    }
    /**
     * Sends 2 on success. It sends -2 when decryptList throws a security, encoding or argument
     * error, and the list is then cleared. Any other failure sends -3 with the exception text.
     */
    private final synchronized void cleanupNotes() {
    	
        super.run();
        running.set(true);
        try {
            // Unlike ListTask, this passes false as the third argument of loadNotes; the heading
            // sort comes after decryption below.
            AppUtils.loadNotes(notes, noteId, false);
            // A cancel here leaves the loaded, still-encrypted notes in the list and sends
            // nothing.
            if(!running.get()) return;
            try {
                Note.decryptList(notes, password, title, false);
                // Sorting by heading happens only when A_2.sortNotesByTitle is set.
                if(A_2.sortNotesByTitle)
                    Collections.sort(notes, new SortComparator(0));
            } catch (GeneralSecurityException e) {
                notes.clear();
                handler.sendEmptyMessage(-2);
                return;
            } catch(UnsupportedEncodingException e) {
                notes.clear();
                handler.sendEmptyMessage(-2);
                return;
            } catch(IllegalArgumentException e) {
                notes.clear();
                handler.sendEmptyMessage(-2);
                return;
            }
            // If there is a fake note, it is taken out of the list before the success message.
            Note connected = Note.findFake(notes);
            if(connected != null)
                notes.remove(connected);
        } catch(Exception exception) {
        	Message msg = new Message();
        	msg.what = -3;
        	msg.obj = exception.getMessage();
        	handler.sendMessage(msg);
            return;
        }
        if(running.get())
            handler.sendEmptyMessage(2);
    }
    
    @Override
    public final void run() {
    	// Mode 0 saves, and every other value runs cleanupNotes. run itself is not synchronized,
    	// but both helpers are synchronized on the task.
    	switch (mode) {
		case 0:
			saveNote();
			break;
			
		default:
			cleanupNotes();
			break;
		}
    }
}
