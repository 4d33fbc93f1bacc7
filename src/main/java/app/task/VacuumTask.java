/*
 * Runs SQLite VACUUM on the shared database on a background thread, then closes the database and
 * sends 7. An exception also closes the database and sends -8 with obj -1. The running flag is
 * never set or read.
 */
package app.task;

import android.os.Handler;
import android.os.Message;

import app.notes.db.DatabaseHelper;

import java.util.List;

public final class VacuumTask
    extends BaseTask
{
	public VacuumTask(List notes, Handler handler) {
		super(notes, handler);
	}

	@Override
	public final synchronized void run() {
        super.run();
        
        try {
            DatabaseHelper.getInstance().getDatabase().execSQL("VACUUM;");
            DatabaseHelper.getInstance().closeDatabase();
        } catch (Exception e) {
            DatabaseHelper.getInstance().closeDatabase();
        	Message msg = new Message();
        	msg.what = -8;
        	msg.obj = -1;
            handler.sendMessage(msg);
            return;
        }
        handler.sendEmptyMessage(7);
    }
}
