// Stands in for the print-ordering SDK's checkout (ly.kite, not served; its servers bill). No
// payment can be taken here, so it answers unpaid (RESULT_CANCELED, basket kept) unless a test
// calls setPaid(true): then the order (the basket's when none is given) is placed.
package ly.kite;

import android.app.Activity;
import android.os.Bundle;

import ly.kite.f.g;

public class CheckoutActivity extends Activity {

    private static boolean paid;

    public static void setPaid(boolean paid) {
        CheckoutActivity.paid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!paid) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        a_2 sdk = a_2.a(this);
        g order = (g) getIntent().getSerializableExtra("order");
        if (order == null) {
            order = sdk.basket();
            sdk.emptyBasket();
        }
        d_2 customiser = sdk.customiser();
        if (customiser != null) {
            customiser.c().a(order);
        }
        setResult(RESULT_OK);
        finish();
    }
}
