// Stand-in for Google Play Billing: the parameters of a product details query.
package billing;

import java.util.ArrayList;

public class ProductQuery {

    public ArrayList productList;

    public ProductQuery() {
    }

    public ProductQuery(ProductQuery query) {
        this.productList = query.productList;
    }

    public void setProductList(ArrayList productList) {
        this.productList = productList;
    }

    // One product of the query.
    public static class Product {

        public final String productId;
        public final String productType;

        public Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }
    }
}
