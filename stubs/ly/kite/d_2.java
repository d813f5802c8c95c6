// Stands in for the print-ordering SDK's customiser base (ly.kite, not served): an app extends it
// and names it to the SDK with a_2.a(Class); the SDK makes it when needed.
package ly.kite;

import android.content.Context;

public abstract class d_2 {

    Context context;

    public abstract boolean a();

    public abstract ly.kite.journey.a_2[] b();

    public abstract ly.kite.f.c_2 c();

    public Context d() {
        return context;
    }
}
