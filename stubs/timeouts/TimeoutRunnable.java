// Stand-in for Google Play Billing: the timeout answer of a consume call. The stand-in answers
// at once, so it never runs.
package timeouts;

import billing.BillingClient;

public class TimeoutRunnable {

    public TimeoutRunnable(BillingClient client, Object listener, Object params) {
    }
}
