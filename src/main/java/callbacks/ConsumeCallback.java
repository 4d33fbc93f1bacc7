/*
 * Keeps the activity and purchase for one consume request. When the billing result arrives, it
 * removes the purchase from the activity's consumingPurchases and logs either success or the
 * result's debug message.
 */
package callbacks;

import android.util.Log;

import billing.BillingResult;

import com.android.billingclient.api.Purchase;
import com.selverel.zaldero.activities.DonateActivity;

// Receives the result of consuming a donation (kind 3), after which it can be bought again.
public final class ConsumeCallback {

    public final DonateActivity activity;

    public final int kind;

    public final Purchase purchase;

    public ConsumeCallback(DonateActivity activity, int kind, Purchase purchase) {
        this.activity = activity;
        this.kind = kind;
        this.purchase = purchase;
    }

    public void onConsumeResponse(BillingResult result) {
        // The purchase is removed before the response code is checked, so it leaves
        // consumingPurchases on failure too.
        activity.consumingPurchases.remove(purchase);
        if (result.responseCode == 0) {
            Log.d("DonateActivity", "Consumption successful");
        } else {
            Log.d("DonateActivity", "Error while consuming: " + result.debugMessage);
        }
    }
}
