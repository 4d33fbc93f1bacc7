// Stand-in for Google Play Billing: receives the product details of a query.
package billing;

import java.util.ArrayList;

public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult result, ArrayList details);
}
