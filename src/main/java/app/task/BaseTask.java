/*
 * Base for the background task threads: each one holds a shared note list, a Handler for result
 * messages and a running flag.
 */
package app.task;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseTask
    extends Thread
{
    public final List notes;
    public final Handler handler;
    /**
     * Starts false; a subclass sets it when its work begins and checks it between steps, so
     * another thread can clear it to stop the work.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    
    public BaseTask(List notes, Handler handler)
    {
        this.notes = notes;
        this.handler = handler;
    }
}
