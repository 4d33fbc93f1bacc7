// Stand-in for Google Play Billing: the parameters of a consume or acknowledge call.
package consume;

public class ConsumeParams {

    public String purchaseToken;
}
