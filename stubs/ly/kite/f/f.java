// Stands in for the print-ordering SDK's print job (ly.kite, not served): a product and its assets.
package ly.kite.f;

import java.io.Serializable;
import java.util.ArrayList;

import ly.kite.i.b_2;

public class f implements Serializable {

    final String productId;
    final ArrayList<b_2> assets;

    public f(String productId, ArrayList<b_2> assets) {
        this.productId = productId;
        this.assets = assets;
    }

    public static f a(String productId, b_2 asset) {
        ArrayList<b_2> assets = new ArrayList<b_2>();
        assets.add(asset);
        return new f(productId, assets);
    }
}
