/*
 * Runs one of two steps for DonateActivity, chosen by mode. Mode 0 shows or hides the activity's
 * warning view according to the flag A_2.c. Any other mode hands a DonateTask to runOnMainThread
 * and then starts the billing client's connection, passing the activity.
 */
package base;

import tasks.DonateTask;

import android.os.Handler;

import com.selverel.zaldero.activities.DonateActivity;
import com.google.android.gms.internal.play_billing.A_2;

public final class ActivityTask implements Runnable {

    public final int mode;

    public final DonateActivity activity;

    public ActivityTask(DonateActivity donateActivity, int i) {
        this.mode = i;
        this.activity = donateActivity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // The numbers are View.VISIBLE (0) and View.GONE (8), so the warning shows and
                // takes layout space only while A_2.c is true.
                if (A_2.c) {
                    activity.warningView.setVisibility(0);
                    return;
                } else {
                    activity.warningView.setVisibility(8);
                    return;
                }
            default:
                // Every mode other than 0 lands here: a DonateTask is handed to runOnMainThread,
                // then billingClient.startConnection is called with the activity.
                Handler handler = DonateActivity.MAIN_HANDLER;
                DonateTask donateRunnable = new DonateTask(activity, true);
                DonateActivity.runOnMainThread(donateRunnable);
                activity.billingClient.startConnection(activity);
                return;
        }
    }

}
