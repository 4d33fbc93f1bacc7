// Stand-in for Google Play Billing: asks the Play Store for a purchase screen.
package billing;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class BuyIntentCallable implements Callable {

    public BuyIntentCallable(BillingClient client, int apiVersion, String productId, String productType,
            BillingFlowParams params, Bundle extras) {
    }

    @Override
    public Bundle call() {
        return notBought();
    }

    // The stand-in's answer to every purchase flow: cancelled by the user, nothing bought.
    static Bundle notBought() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 1);
        bundle.putString("DEBUG_MESSAGE", "Nothing is bought: billing is a stand-in.");
        return bundle;
    }
}
