// Stand-in for Google Play Billing: a call to the Play Store's billing service.
package billing;

import android.os.Bundle;

import com.google.android.gms.internal.play_billing.h;

import java.util.concurrent.Callable;

public class ServiceCallable implements Callable {

    public final BillingClient client;
    public final Object request;
    public final Object listener;
    // 0 consume, 2 owned purchases, 3 purchase flow, 4 acknowledge
    public final int kind;

    public ServiceCallable(BillingClient client, Object request, Object listener, int kind) {
        this.client = client;
        this.request = request;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public Bundle call() {
        switch (kind) {
            case 2:
                // Nothing is owned.
                client.getCallbackHandler().post(() -> ((PurchasesResponseListener) listener).onPurchasesResponse(BillingResults.OK, h.e));
                return null;
            case 3:
                return BuyIntentCallable.notBought();
            default:
                // Consume and acknowledge need a purchase, which the stand-in never has.
                return null;
        }
    }
}
