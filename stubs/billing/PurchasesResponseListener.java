// Stand-in for Google Play Billing: receives the owned purchases.
package billing;

import java.util.List;

public interface PurchasesResponseListener {

    void onPurchasesResponse(BillingResult result, List purchases);
}
