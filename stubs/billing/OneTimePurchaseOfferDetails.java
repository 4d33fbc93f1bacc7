// Stand-in for Google Play Billing: the price of a one-time product.
package billing;

public class OneTimePurchaseOfferDetails {

    public final String formattedPrice;
    public String offerToken;

    public OneTimePurchaseOfferDetails(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }
}
