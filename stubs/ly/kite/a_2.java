// Stands in for the print-ordering SDK (ly.kite, not served; its servers bill): its entry point.
// Settings and the basket live in SharedPreferences, so they last across screens and restarts.
package ly.kite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;

import ly.kite.f.f;
import ly.kite.f.g;
import ly.kite.i.b_2;

public class a_2 {

    public enum a_3 { LIVE }

    private final Context context;
    private final SharedPreferences prefs;

    private a_2(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("ly.kite", Context.MODE_PRIVATE);
    }

    public static a_2 a(Context context, String apiKey, a_3 environment) {
        a_2 sdk = new a_2(context);
        sdk.prefs.edit().putString("api_key", apiKey).apply();
        return sdk;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public a_2 a(String instagramClientId, String instagramRedirectUri) {
        prefs.edit().putString("instagram_client_id", instagramClientId)
                .putString("instagram_redirect_uri", instagramRedirectUri).apply();
        return this;
    }

    public a_2 a(Class<? extends d_2> customiserClass) {
        prefs.edit().putString("customiser", customiserClass.getName()).apply();
        return this;
    }

    // The product journey: the product screen, where photos join the product before it goes into
    // the basket.
    public void a(Activity activity, ArrayList<b_2> assets, String productId) {
        activity.startActivity(new Intent(activity, ProductActivity.class)
                .putExtra("product", productId).putExtra("assets", assets));
    }

    // The product with its assets goes into the basket, one line per item.
    void addToBasket(String productId, ArrayList<b_2> assets) {
        StringBuilder line = new StringBuilder(productId);
        for (b_2 asset : assets) {
            line.append('\t').append(asset.a());
        }
        String basket = prefs.getString("basket", "");
        prefs.edit().putString("basket", basket + line + "\n").apply();
    }

    public int t() {
        return basketLines().length;
    }

    public void a(Activity activity, g order) {
        activity.startActivity(checkout(activity, order));
    }

    public void a(Activity activity, g order, int requestCode) {
        activity.startActivityForResult(checkout(activity, order), requestCode);
    }

    private static Intent checkout(Activity activity, g order) {
        Intent intent = new Intent(activity, CheckoutActivity.class);
        if (order != null) {
            intent.putExtra("order", order);
        }
        return intent;
    }

    public String apiKey() {
        return prefs.getString("api_key", null);
    }

    public String[] instagram() {
        return new String[]{prefs.getString("instagram_client_id", null), prefs.getString("instagram_redirect_uri", null)};
    }

    g basket() {
        g order = new g();
        for (String line : basketLines()) {
            String[] parts = line.split("\t");
            ArrayList<b_2> assets = new ArrayList<b_2>();
            for (int i = 1; i < parts.length; i++) {
                assets.add(new b_2(parts[i]));
            }
            order.a(new f(parts[0], assets));
        }
        return order;
    }

    void emptyBasket() {
        prefs.edit().remove("basket").apply();
    }

    private String[] basketLines() {
        String basket = prefs.getString("basket", "");
        return basket.isEmpty() ? new String[0] : basket.split("\n");
    }

    // The customiser class stored by a(Class) is made when needed, with this SDK's context.
    d_2 customiser() {
        String name = prefs.getString("customiser", null);
        if (name == null) {
            return null;
        }
        try {
            d_2 customiser = (d_2) Class.forName(name).newInstance();
            customiser.context = context;
            return customiser;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
