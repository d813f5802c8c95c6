// Stands in for the print-ordering SDK's image source base (ly.kite, not served): a place the
// product journey takes photos from, listed by the customiser's b().
package ly.kite.journey;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import ly.kite.i.b_2;

public abstract class a_2 {

    // The intent that opens this source's picker (started for a result).
    public abstract Intent a(Context context);

    // The assets in the picker's result: the picked photo's uri.
    public ArrayList<b_2> a(Intent result) {
        ArrayList<b_2> assets = new ArrayList<b_2>();
        if (result != null && result.getData() != null) {
            assets.add(new b_2(result.getData().toString()));
        }
        return assets;
    }
}
