// Stand-in for Google Play Billing: receives the result of a purchase flow.
package billing;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult result, List purchases);
}
