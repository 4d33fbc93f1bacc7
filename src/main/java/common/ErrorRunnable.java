package common;

import android.view.View;

import com.selverel.zaldero.R;
import com.selverel.zaldero.activities.DonateActivity;

// Shows a billing error with its response code in the donate screen's text (kind 2).
public final class ErrorRunnable implements Runnable {

    public final int code;

    public final int kind;

    public final DonateActivity activity;

    public ErrorRunnable(int code, int kind, DonateActivity activity) {
        this.code = code;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.warningView.setText(activity.getString(R.string.billing_error, code));
        activity.warningView.setVisibility(View.VISIBLE);
    }
}
