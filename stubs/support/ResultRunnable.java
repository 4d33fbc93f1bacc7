// Stand-in for Google Play Billing: the timeout answer of a service call. The stand-in answers
// at once, so it never runs.
package support;

import billing.BillingClient;

public class ResultRunnable {

    public ResultRunnable(BillingClient client, int operation, Object listener) {
    }
}
