/*
 * Scroller whose startScroll runs for the requested duration times scaleFactor, cast down to an
 * int; the default factor of 1 leaves durations unchanged.
 */
package com.galnotra.mate;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {
    private double scaleFactor = 1;

    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * A factor of 2 turns a 250 ms scroll into 500 ms, while 0.5 applied to 333 gives 166.5, which
     * becomes 166.
     */
    public void setScaleFactor(double factor) {
        scaleFactor = factor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Multiply desired duration by the current scale factor
        super.startScroll(startX, startY, dx, dy, (int) (duration * scaleFactor));
    }
}
