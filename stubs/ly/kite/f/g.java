// Stands in for the print-ordering SDK's order (ly.kite, not served): the print jobs to place.
package ly.kite.f;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class g implements Serializable {

    private final ArrayList<f> jobs = new ArrayList<f>();

    public void a(f job) {
        jobs.add(job);
    }

    // The product ids ordered, one per job.
    public String m() {
        ArrayList<String> productIds = new ArrayList<String>();
        for (f job : jobs) {
            productIds.add(job.productId);
        }
        return TextUtils.join(", ", productIds);
    }
}
