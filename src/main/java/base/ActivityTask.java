package base;

import android.view.View;

import com.selverel.zaldero.activities.DonateActivity;
import com.google.android.gms.internal.play_billing.A_2;

import tasks.DonateTask;

// The donate screen's tasks (listeners.DonateRunnable is another version of this class).
// Kind 0 shows the thank-you text only after a donation, any other kind connects to billing again.
public final class ActivityTask implements Runnable {

    public final DonateActivity activity;

    public final int kind;

    public ActivityTask(DonateActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                activity.warningView.setVisibility(A_2.c ? View.VISIBLE : View.GONE);
                return;
            default:
                DonateActivity.runOnMainThread(new DonateTask(activity, true));
                activity.billingClient.startConnection(activity);
        }
    }
}
