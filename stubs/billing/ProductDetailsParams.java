// Stand-in for Google Play Billing: one product of a purchase flow.
package billing;

import products.SkuRequest;

public class ProductDetailsParams {

    public final ProductDetails productDetails;
    public final String offerToken;

    public ProductDetailsParams(SkuRequest request) {
        this.productDetails = (ProductDetails) request.productDetails;
        this.offerToken = (String) request.offerToken;
    }
}
