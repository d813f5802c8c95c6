/*
 * Subclasses ly.kite.d_2. a() returns false, and b() returns a new array of three objects, the
 * last a CustomImageSource. c() returns a handler whose a(order) shows a short toast reading
 * "Order success: " followed by order.m().
 */
package com.galnotra.mate;

import android.widget.Toast;

public class KiteApp extends ly.kite.d_2 {
    @Override
    public boolean a() {
        return false;
    }

    @Override
    public ly.kite.journey.a_2[] b() {
        return new ly.kite.journey.a_2[]{new ly.kite.journey.d_2(), new ly.kite.instagramphotopicker.b_2(), new CustomImageSource()};
    }

    @Override
    public ly.kite.f.c_2 c() {
        return new ly.kite.f.c_2() {
            @Override
            public void a(ly.kite.f.g order) {
                Toast.makeText(KiteApp.this.d(), "Order success: " + order.m(), Toast.LENGTH_SHORT).show();
            }
        };
    }
}
