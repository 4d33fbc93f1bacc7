package tasks;

import android.view.View;

import com.selverel.zaldero.activities.EditNoteActivity;
import com.selverel.zaldero.activities.EditNoteListActivity;

/**
 * Posted by CallbackHandler after a picture was added: scrolls the editor's picture strip to its
 * end, where the new thumbnail is. Kind 15 is EditNoteActivity, 16 EditNoteListActivity.
 */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 15)
            ((EditNoteActivity) target).imagesScroll.fullScroll(View.FOCUS_RIGHT);
        else
            ((EditNoteListActivity) target).attachmentsScroll.fullScroll(View.FOCUS_RIGHT);
    }
}
