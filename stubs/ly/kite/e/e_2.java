// Stands in for the print-ordering SDK's catalogue loader (ly.kite, not served; the catalogue is
// held here). Without an API key set by ly.kite.a_2.a(context, key, env) it hands an error.
package ly.kite.e;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class e_2 {

    private static final List<String> PRODUCT_IDS = Arrays.asList(
            "squares", "squares_mini",
            "a1_poster", "a2_poster", "a3_poster", "a4_poster",
            "stickers_circle", "stickers_square",
            "rpi_wrap_140x140_sm", "rpi_wrap_210x210_sm", "rpi_wrap_280x210_sm_100pg",
            "rpi_wrap_210x280_sm_100pg", "rpi_wrap_321x270_sm", "rpi_wrap_300x300_sm",
            "greeting_cards_a5", "greeting_cards_7x5");

    private final Context context;

    private e_2(Context context) {
        this.context = context;
    }

    public static e_2 a(Context context) {
        return new e_2(context);
    }

    public void a(g consumer) {
        if (ly.kite.a_2.a(context).apiKey() == null) {
            consumer.a(new IllegalStateException("No API key: the catalogue can't be loaded"));
            return;
        }
        consumer.a(new d_2(PRODUCT_IDS));
    }
}
