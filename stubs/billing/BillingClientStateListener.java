// Stand-in for Google Play Billing: the connection listener.
package billing;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
