// Stands in for the print-ordering SDK's device photo source (ly.kite, not served).
package ly.kite.journey;

import android.content.Context;
import android.content.Intent;

public class d_2 extends a_2 {

    @Override
    public Intent a(Context context) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }
}
