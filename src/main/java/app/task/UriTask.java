/*
 * Runs one database or search job on a background thread, chosen by mode. Mode 0 exports the
 * database to a Uri and mode 1 imports it from one. The keyword constructor sets mode 2, which
 * searches notes into the shared list. Each job reports one success code or one negative failure
 * code to the handler.
 */
package app.task;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import app.notes.db.DatabaseHelper;
import app.notes.db.NotesDbHelper;
import zaldero.util.AppUtils;

import java.util.List;

public final class UriTask
    extends BaseTask
{
    /**
     * Holds a Uri for export and import and a String keyword for search; each job casts it to the
     * type it expects.
     */
    public final Comparable target;
    public final int mode;
    
    public UriTask(Uri uri, Handler handler, int i)
    {
        super(null, handler);
        this.mode = i;
        target = uri;
    }
    
    public UriTask(Handler handler, List notes, String keyword)
    {
        super(notes, handler);
        mode = 2;
        target = keyword;
    }
     
    /**
     * The export job neither sets nor checks running, so clearing the flag does not stop it.
     */
    private final synchronized void queryUriState() {
        super.run();
        
        int i;
        try {
        	// getInstance is called before the static openHelper field is read; its return value
        	// is not used.
        	DatabaseHelper.getInstance();
        	i = ((NotesDbHelper) DatabaseHelper.openHelper).exportDatabase((Uri)target);
		} catch (Exception e) {
			Message message = new Message();
        	message.what = -6;
        	// An exception sends obj -1, while a nonzero return code from exportDatabase is sent
        	// as obj; only a return of 0 leads to message 5.
        	message.obj = -1;
            handler.sendMessage(message);
            return;
		}
        if(i == 0)
            handler.sendEmptyMessage(5);
        else
        {
        	Message message = new Message();
        	message.what = -6;
        	message.obj = i;
            handler.sendMessage(message);
        }
    }
    
    private final synchronized void queryUriCount() {
        super.run();
        
        int i;
        try {
            DatabaseHelper.getInstance();
            // Same result scheme as the export: 0 sends 6, a nonzero code sends -7 with that code,
            // and an exception sends -7 with -1.
            i = ((NotesDbHelper) DatabaseHelper.openHelper).importDatabase((Uri)target);
        } catch (Exception e) {
            Message message = new Message();
        	message.what = -7;
        	message.obj = -1;
            handler.sendMessage(message);
            return;
        }
        if(i == 0) {
            handler.sendEmptyMessage(6);
        } else {
        	Message message = new Message();
        	message.what = -7;
        	message.obj = i;
            handler.sendMessage(message);
        }
    }
    
    private final synchronized void indexUri() {
    	super.run();
        running.set(true);
        try
        {
        	String searchKey = (String)target;
            // Results go into the shared list, and the -1 and 1 codes match those ListTask sends
            // for loading.
            AppUtils.searchNotes(searchKey, notes);
        }
        catch(Exception exception)
        {
        	Message message = new Message();
        	message.what = -1;
        	message.obj = exception.getMessage();
            handler.sendMessage(message);
            return;
        }
        if(running.get())
            handler.sendEmptyMessage(1);
    }
    
    @Override
	public final void run() {
		switch (mode) {
		case 0 :
			queryUriState();
			break;
		case 1:
			queryUriCount();
			break;
		
        default :
			indexUri();
			break;
		}
	}
}
