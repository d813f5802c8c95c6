package com.galnotra.mate.activities.grouped_product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotra.mate.KiteApp;
import com.galnotra.mate.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ly.kite.CheckoutActivity;

/** The product lists: a row into the print SDK's basket, the badge, and checkout from the badge. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    @After
    public void unpaid() {
        CheckoutActivity.setPaid(false);
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void tapRow(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.layout_listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void resume(ActivityController<?> screen) {
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View basketBadge(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(R.id.photonumslected).getActionView();
    }

    /** Runs the checkout the badge started, as Android would. */
    private static Activity checkoutFromBadge(Activity activity) {
        basketBadge(activity).performClick();
        Intent checkout = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        return Robolectric.buildActivity(CheckoutActivity.class, checkout).setup().get();
    }

    @Test
    public void rowPutsProductInBasketAndBadgeShowsCount() {
        ActivityController<Posters_Activity> screen = open(Posters_Activity.class);
        Posters_Activity posters = screen.get();
        assertEquals(View.GONE, basketBadge(posters).findViewById(R.id.counter_layout).getVisibility());

        tapRow(posters, 1);
        tapRow(posters, 3);
        resume(screen);

        assertEquals(2, posters.basketCount);
        assertEquals("2", posters.badgeView.getText().toString());
        assertEquals(View.VISIBLE, basketBadge(posters).findViewById(R.id.counter_layout).getVisibility());
    }

    @Test
    public void badgeOpensCheckoutWhichAnswersUnpaidAndKeepsBasket() {
        ActivityController<Stickers_Activity> screen = open(Stickers_Activity.class);
        Stickers_Activity stickers = screen.get();
        tapRow(stickers, 0);
        resume(screen);

        Activity checkout = checkoutFromBadge(stickers);

        assertTrue(checkout.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checkout).getResultCode());
        resume(screen);
        assertEquals("1", stickers.badgeView.getText().toString());
    }

    @Test
    public void paidCheckoutPlacesBasketOrderThroughKiteApp() {
        ActivityController<Photo_Prints_Activity> screen = open(Photo_Prints_Activity.class);
        Photo_Prints_Activity prints = screen.get();
        // As MainActivity does at start: names KiteApp as the SDK's customiser.
        ly.kite.a_2.a(prints, prints.getString(R.string.kite_api_key), ly.kite.a_2.a_3.LIVE).a(KiteApp.class);
        tapRow(prints, 1);
        resume(screen);

        CheckoutActivity.setPaid(true);
        Activity checkout = checkoutFromBadge(prints);

        assertEquals("Order success: squares_mini", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        resume(screen);
        assertEquals(0, prints.basketCount);
        assertEquals(View.GONE, basketBadge(prints).findViewById(R.id.counter_layout).getVisibility());
    }
}
