// Stand-in for Google Play Billing: the library's fixed results.
package billing;

public final class BillingResults {

    public static final BillingResult OK = create("", 0);
    public static final BillingResult BILLING_UNAVAILABLE = create("Billing is not available in this build.", 3);
    public static final BillingResult SERVICE_DISCONNECTED = create("Service connection is disconnected.", -1);
    public static final BillingResult TIMEOUT = create("Timeout communicating with service.", -3);
    public static final BillingResult LISTENER_NOT_SET = create("Purchases updated listener is not set.", 5);
    public static final BillingResult INVALID_PURCHASE_TOKEN = create("Invalid purchase token.", 5);
    public static final BillingResult INVALID_PRODUCT_TYPE = create("Invalid product type.", 5);
    public static final BillingResult ACKNOWLEDGE_NOT_SUPPORTED = create("Acknowledge is not supported.", -2);
    public static final BillingResult SUBSCRIPTIONS_NOT_SUPPORTED = create("Subscriptions are not supported.", -2);
    public static final BillingResult EXTRA_PARAMS_NOT_SUPPORTED = create("Extra params are not supported.", -2);
    public static final BillingResult MULTI_ITEM_NOT_SUPPORTED = create("Multi-item purchases are not supported.", -2);
    public static final BillingResult PRODUCT_DETAILS_NOT_SUPPORTED = create("Product details are not supported.", -2);
    public static final BillingResult OFFER_TOKEN_NOT_SUPPORTED = create("Offer tokens are not supported.", -2);

    public static BillingResult create(String debugMessage, int responseCode) {
        return new BillingResult(responseCode, debugMessage);
    }
}
