/*
 * Turns a password-protected folder back into a plain one on a background thread. It takes the
 * folder's notes from the shared list, loading and decrypting them first when the list is empty.
 * It then loads the attachment pictures and decrypts them when the folder has a password. After
 * that it removes the fake note and writes the folder and notes back. Clearing running stops the
 * work at any checkpoint without a message, and notes loaded by this task are dropped from the
 * list.
 */
package app.task;

import app.notes.Attachment;
import app.notes.Note;
import app.notes.NoteFolder;
import app.notes.db.DatabaseHelper;
import app.compat.CompatUtils;
import zaldero.util.AppUtils;
import g.j_2;

import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import com.google.android.gms.internal.play_billing.A_2;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.List;

/**
 * Loads the folder's notes if needed and clears its hint and salt. It rewrites every note
 * in one transaction. It sends 3 on success, -4 on a crypto failure and -3 on other errors.
 */
public final class ResetTask
    extends BaseTask
{
    /**
     * Secret passed to decryptList and decryptAttachments together with the folder's stored salt.
     */
    public final String name;
    /**
     * Folder id, used to look up the folder, load its notes and delete its fake notes.
     */
    public final int slot;

    /**
     * The j_2 argument is handed to BaseTask as the Handler, so it must be a Handler subclass.
     */
    public ResetTask(List list, int slot, j_2 notes, String slotName)
    {
        super(list, notes);
        this.slot = slot;
        name = slotName;
    }
    
    @Override
    public final synchronized void run() {
        super.run();          
        running.set(true);
        try
        {
            NoteFolder folder = CompatUtils.getFolderById(slot);
            // set when the notes were loaded here and have to be dropped on cancel
            boolean flag = false;
           
            // A non-empty list is taken as already loaded and decrypted by the caller; flag then
            // stays false, so a cancel leaves the caller's notes in place.
            if(notes.isEmpty())
            {
                AppUtils.loadNotes(notes, slot, A_2.sortNotesByTitle);
                if(!running.get())
                {
                    notes.clear();
                    return;
                }
                try
                {
                    Note.decryptList(notes, name, folder.salt, true);
                    flag = true; 
                }
                catch(GeneralSecurityException e)
                {
                    handler.sendEmptyMessage(-4);
                    return;
                }
                catch(UnsupportedEncodingException e)
                {
                	handler.sendEmptyMessage(-4);
                    return; 
                }	
            }
            // Holding the list's monitor during iteration keeps other code that locks the same
            // list from changing it mid-loop.
            synchronized(notes)
            {
                for(Iterator iterator = notes.iterator(); iterator.hasNext();)
                {
                    Note note = (Note)iterator.next();
                    if(!running.get())
                    {	
                        if(flag)	
                            notes.clear();
                        return;
                    }
                    // Picture data is needed in memory before the attachments can be decrypted and
                    // rewritten below.
                    AppUtils.loadPicturesWithData(note.attachments, note.id);
                }
            }

            if(!running.get())
            {
                if(flag)
                    notes.clear();
                return;
            }
            // Attachments are decrypted only for folders that have a password; otherwise the
            // loaded data is written back as it is.
            if(folder.hasPassword()) {	
                try
                {
                    Note.decryptAttachments(notes, name, folder.salt);
                }
                catch(GeneralSecurityException e)
                {
                    handler.sendEmptyMessage(-4);
                    return;
                }
            }   
            
            if(!running.get())
            {
                if(flag)
                    notes.clear();
                return;
            }
            // The fake note is taken out of the list so it is not saved again as a regular note,
            // and deleteFakeNotesInFolder removes its stored row.
            Note connected = Note.findFake(notes);
            if(connected != null)
                notes.remove(connected);
            folder.hint = "";
            folder.salt = "";
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
            // The fake-note delete, the cleared folder fields and every note rewrite commit
            // together.
            db.beginTransaction();
            try
            {
                AppUtils.deleteFakeNotesInFolder(slot);
                CompatUtils.updateFolder(folder);
                synchronized(notes)
                {
                    Iterator iterator1 = notes.iterator();
                    do
                    {
                        if(!iterator1.hasNext())
                            break;
                        Note note1 = (Note)iterator1.next();
                        if(!running.get())
                        {
                            if(flag)
                                notes.clear();
                            // Returning here skips setTransactionSuccessful, so the finally block
                            // rolls back everything written so far.
                            return;
                        }
                        AppUtils.saveNote(note1);
                        if(note1.checklistMode == 1)
                            A_2.updateChecklistItems(note1.checklistItems);
                        AppUtils.updatePictures(note1.attachments);  
                        List attachments = note1.attachments;
                        Iterator iterator2 = attachments.iterator();
                        do
                        {
                            if(!iterator2.hasNext())
                                break;
                            Attachment attachment = (Attachment)iterator2.next();
                            if(!running.get())
                            { 
                                if(flag)
                                    notes.clear();
                                return;
                            }

                            // Each attachment's preview is replaced with an empty array after
                            // updatePictures has written the attachments.
                            attachment.preview = new byte[0];
                        } while(true);
                    } while(true);
                }
                db.setTransactionSuccessful();
            } 
            catch(Exception e)
            {
            	// A failure inside the transaction is reported here as -3 and the outer catch is
            	// not reached; the finally block still rolls back and closes the database.
            	Message message = new Message();
            	message.what = -3;
            	message.obj = e.getMessage();
                handler.sendMessage(message);
                return;
            } 
           
            finally
            {
                db.endTransaction();
                DatabaseHelper.getInstance().closeDatabase();
            }
           
            // A cancel at this point comes after the commit: the changes stay saved, but no
            // success message is sent.
            if(!running.get())
            {
                if(flag)
                    notes.clear();
                return;
            }
           
        }
        catch(Exception exception)
        {
        	Message message = new Message();
        	message.what = -3;
        	message.obj = exception.getMessage();
            handler.sendMessage(message);
            return;
        }

        // Reached only when no earlier step returned.
        handler.sendEmptyMessage(3);
    }
}
