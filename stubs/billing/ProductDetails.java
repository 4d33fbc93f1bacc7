// Stand-in for Google Play Billing: a product offered by Google Play. Only a test creates one
// (see BillingClient.testProducts).
package billing;

import org.json.JSONObject;

public class ProductDetails {

    public final String productId;
    public final String productType;
    public final JSONObject json = new JSONObject();
    public final String detailsToken = "";
    public String serializedDocId;
    public Object subscriptionOffers;
    private final OneTimePurchaseOfferDetails oneTimeOffer;

    public ProductDetails(String productId, String productType, String formattedPrice) {
        this.productId = productId;
        this.productType = productType;
        this.oneTimeOffer = new OneTimePurchaseOfferDetails(formattedPrice);
    }

    public OneTimePurchaseOfferDetails getOneTimeOffer() {
        return oneTimeOffer;
    }
}
