package tasks;

import android.view.View;

import com.selverel.zaldero.activities.DonateActivity;

// Shows the donate screen's progress bar while billing is busy and hides it afterwards.
public final class DonateTask implements Runnable {

    public final DonateActivity activity;

    public final boolean busy;

    public DonateTask(DonateActivity activity, boolean busy) {
        this.activity = activity;
        this.busy = busy;
    }

    @Override
    public final void run() {
        activity.progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
    }
}
