// Stand-in for Google Play Billing: the builder of one product of a purchase flow.
package products;

public class SkuRequest {

    public final int kind;
    public Object productDetails;
    public Object offerToken;

    public SkuRequest(int kind) {
        this.kind = kind;
    }
}
