// Stands in for the print-ordering SDK's asset (ly.kite, not served): a photo given by url or path.
package ly.kite.i;

import java.io.Serializable;

public class b_2 implements Serializable {

    private final String urlOrPath;

    public b_2(String urlOrPath) {
        this.urlOrPath = urlOrPath;
    }

    public String a() {
        return urlOrPath;
    }
}
