/*
 * Thread that fills the shared list through AppUtils.loadNotes for the given limit and reports the
 * result to the handler.
 */
package app.task;

import android.os.Handler;
import android.os.Message;

import com.google.android.gms.internal.play_billing.A_2;

import zaldero.util.AppUtils;

import java.util.List;

public final class ListTask
    extends BaseTask
{

    public final int limit;

    public ListTask(Handler handler, List list, int i)
    {
        super(list, handler);
        limit = i;
    }  

    @Override
    public final synchronized void run() {
        // BaseTask is built with no Runnable, so Thread.run does nothing here.
        super.run();
        running.set(true);
        try
        {
            AppUtils.loadNotes(notes, limit, A_2.sortNotesByTitle);
        }
        catch(Exception exception)
        {
        	// On failure the handler gets what -1 with the exception text as obj.
        	Message message = new Message();
        	message.what = -1;
        	message.obj = exception.getMessage();
            handler.sendMessage(message);
            return;
        }
        // If running was cleared during loading, no success message is sent, though the list may
        // already hold the loaded notes.
        if(running.get())
            handler.sendEmptyMessage(1);
    }
}
