package listeners;

import common.DonateTask;

import android.os.Handler;

import com.selverel.zaldero.activities.DonateActivity;
import com.google.android.gms.internal.play_billing.A_2;

public final class DonateRunnable implements Runnable {

    public final int pid;

    public final DonateActivity activity;

    public DonateRunnable(DonateActivity donateActivity, int i) {
        this.pid = i;
        this.activity = donateActivity;
    }

    @Override
    public final void run() {
        switch (pid) {
            case 0:
                if (A_2.c) {
                    // 0 is View.VISIBLE and 8 is View.GONE, which also frees the view's layout
                    // space.
                    activity.statusText.setVisibility(0);
                    return;
                } else {
                    activity.statusText.setVisibility(8);
                    return;
                }
            default:
                // Every pid other than 0 lands here: a DonateTask is handed to runOnMainThread,
                // then billingClient.c is called with the activity.
                Handler handler = DonateActivity.handler;
                DonateTask donateRunnable = new DonateTask(activity, true);
                DonateActivity.runOnMainThread(donateRunnable);
                activity.billingClient.c(activity);
                return;
        }
    }

}
