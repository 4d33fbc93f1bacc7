// Stand-in for Google Play Billing: the subscription-change part of a purchase flow.
package common;

public class SubscriptionUpdateParams {

    public String oldPurchaseToken;
    public int prorationMode;
    public String externalTransactionId;
}
