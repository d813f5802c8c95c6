// Stands in for the print-ordering SDK's product catalogue (ly.kite, not served). A product is
// known by its id.
package ly.kite.e;

import java.util.List;

public class d_2 {

    private final List<String> productIds;

    d_2(List<String> productIds) {
        this.productIds = productIds;
    }

    // The product with this id, or null when the catalogue has none.
    public String g(String productId) {
        return productIds.contains(productId) ? productId : null;
    }
}
