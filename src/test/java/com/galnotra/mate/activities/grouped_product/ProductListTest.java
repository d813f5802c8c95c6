/*
 * Drives the three grouped-product list screens and the photo book list through the print SDK's
 * product screen, its basket, the toolbar badge and checkout, all inside Robolectric with the
 * network closed by the ClosedNetwork rule. Each started screen is only recorded by Robolectric,
 * so the helpers read the recorded intent and build the next activity from it themselves, passing
 * picker results back by hand. The basket lives in shared preferences, and the list screens only
 * show its new count after resume() pauses and resumes them. CheckoutActivity's paid answer is set
 * through a static call and is reset after every test.
 */
package com.galnotra.mate.activities.grouped_product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotra.mate.ClosedNetwork;
import com.galnotra.mate.CustomImageSource;
import com.galnotra.mate.KiteApp;
import com.galnotra.mate.R;
import com.galnotra.mate.adapters.PhotoBookAdapter;
import com.galnotra.mate.selectsingle.PhotoSelectActivitySingle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ly.kite.CheckoutActivity;
import ly.kite.ProductActivity;

/** The product lists: a row through the print SDK's product screen into its basket, the badge, and checkout. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    private static final String PHOTO = "https://farm1.staticflickr.com/1/7_s_b.jpg";

    @Rule
    public ClosedNetwork network = new ClosedNetwork();

    @Before
    public void customiser() {
        // As MainActivity does at start: names KiteApp as the SDK's customiser.
        Context app = RuntimeEnvironment.getApplication();
        ly.kite.a_2.a(app, app.getString(R.string.kite_api_key), ly.kite.a_2.a_3.LIVE).a(KiteApp.class);
    }

    /**
     * Restores the unpaid answer after every test, so the setPaid(true) in
     * paidCheckoutPlacesBasketOrderThroughKiteApp cannot reach tests that expect checkout to
     * finish as cancelled.
     */
    @After
    public void unpaid() {
        CheckoutActivity.setPaid(false);
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        // setup() takes the activity through create, start, resume and visible; idling the main
        // looper afterwards runs any work those callbacks posted before the test asserts.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void tapRow(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.layout_listview);
        // performItemClick needs a row view, so a fresh one is built from the adapter with no view
        // to reuse; the position is also passed as the row id. A position beyond the adapter's
        // count makes the adapter throw.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void resume(ActivityController<?> screen) {
        // Pausing then resuming mirrors a return from a started screen, which is when the list
        // screens reread the basket; the idle lets anything posted by onResume run.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View basketBadge(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The badge is the action view of the toolbar's photonumslected menu item; the tests read
        // its counter_layout child, which is GONE while the basket is empty.
        return toolbar.getMenu().findItem(R.id.photonumslected).getActionView();
    }

    /** The product screen that the row opens, run as Android would. */
    private static ProductActivity productScreen(Activity list, int position) {
        tapRow(list, position);
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call
        // returns the next started screen, not this one.
        Intent product = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        return Robolectric.buildActivity(ProductActivity.class, product).setup().get();
    }

    /** The product screen's row with this text. */
    private static TextView view(Activity product, String text) {
        // Expects the content view's first child to be a ViewGroup whose children are all
        // TextViews; any other child type throws ClassCastException. Because it throws when no row
        // matches, calls whose result is ignored work as assertions that a row with that text
        // exists.
        ViewGroup rows = (ViewGroup) ((ViewGroup) product.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            if (row.getText().toString().equals(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    /** Picks a photo with the app's own image source, its picker run as Android would. */
    private static void pickOwnPhoto(ProductActivity product, String url) {
        // The product screen labels this image source's row with the class's full name, so that
        // string is the row text matched here.
        view(product, CustomImageSource.class.getName()).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(product).getNextStartedActivityForResult();
        assertEquals(PhotoSelectActivitySingle.class.getName(), forResult.intent.getComponent().getClassName());
        PhotoSelectActivitySingle picker = Robolectric.buildActivity(PhotoSelectActivitySingle.class,
                forResult.intent).setup().get();
        picker.selectImage(url);
        // Hands the picker's result code and intent back to the product screen as onActivityResult
        // would, which is what adds the photo to it.
        shadowOf(product).receiveResult(forResult.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    private static void addWithPhoto(Activity list, int position) {
        ProductActivity product = productScreen(list, position);
        pickOwnPhoto(product, PHOTO);
        view(product, "Add to basket").performClick();
    }

    /** Runs the checkout the badge started, as Android would. */
    private static Activity checkoutFromBadge(Activity activity) {
        basketBadge(activity).performClick();
        Intent checkout = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        return Robolectric.buildActivity(CheckoutActivity.class, checkout).setup().get();
    }

    @Test
    public void rowOpensProductScreenWhosePickedPhotoGoesIntoBasketWithTheProduct() {
        ActivityController<Posters_Activity> screen = open(Posters_Activity.class);
        Posters_Activity posters = screen.get();
        // Starts with an empty basket, so the counter is hidden.
        assertEquals(View.GONE, basketBadge(posters).findViewById(R.id.counter_layout).getVisibility());

        ProductActivity product = productScreen(posters, 1);
        // Row 1 of the posters list is expected to open the a2_poster product.
        view(product, "a2_poster");
        // With no photo yet, nothing goes into the basket.
        view(product, "Add to basket").performClick();
        assertFalse(product.isFinishing());
        assertEquals("Add a photo first", ShadowToast.getTextOfLatestToast());

        pickOwnPhoto(product, PHOTO);
        view(product, "Photos: 1");
        view(product, "Add to basket").performClick();
        // Once a photo has been picked, adding it to the basket finishes the product screen.
        assertTrue(product.isFinishing());
        resume(screen);

        // The basket is stored as one line per item, the product id and photo URL joined by a tab;
        // with one item that gives "a2_poster", a tab, the URL and a newline.
        assertEquals("a2_poster\t" + PHOTO + "\n", product.getSharedPreferences("ly.kite", Context.MODE_PRIVATE)
                .getString("basket", null));
        assertEquals(1, posters.basketCount);
        assertEquals("1", posters.badgeView.getText().toString());
        assertEquals(View.VISIBLE, basketBadge(posters).findViewById(R.id.counter_layout).getVisibility());
    }

    @Test
    public void badgeOpensCheckoutWhichAnswersUnpaidAndKeepsBasket() {
        ActivityController<Stickers_Activity> screen = open(Stickers_Activity.class);
        Stickers_Activity stickers = screen.get();
        // Row 0 of the stickers list with one photo, so the basket holds one item before checkout.
        addWithPhoto(stickers, 0);
        resume(screen);

        Activity checkout = checkoutFromBadge(stickers);

        // Unpaid, checkout finishes at once with RESULT_CANCELED.
        assertTrue(checkout.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checkout).getResultCode());
        resume(screen);
        // Cancelling leaves the basket as it was, so the badge still reads 1.
        assertEquals("1", stickers.badgeView.getText().toString());
    }

    @Test
    public void paidCheckoutPlacesBasketOrderThroughKiteApp() {
        ActivityController<Photo_Prints_Activity> screen = open(Photo_Prints_Activity.class);
        Photo_Prints_Activity prints = screen.get();
        addWithPhoto(prints, 1);
        resume(screen);

        CheckoutActivity.setPaid(true);
        Activity checkout = checkoutFromBadge(prints);

        // The paid order's toast names the product id of row 1 of the prints list.
        assertEquals("Order success: squares_mini", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        resume(screen);
        // A successful order empties the basket, so the count is 0 and the counter hides again.
        assertEquals(0, prints.basketCount);
        assertEquals(View.GONE, basketBadge(prints).findViewById(R.id.counter_layout).getVisibility());
    }

    @Test
    public void photoBookRowShowsPriceAndSizeInTheirOwnFields() {
        Activity books = open(Photo_Book_Activity.class).get();
        // Builds the adapter directly with one-element arrays, so row 0 takes the single name,
        // size, price and image; the list view is passed only as the parent.
        View row = new PhotoBookAdapter(books, new String[]{"Book"}, new String[]{"21 x 21 cm"},
                new String[]{"20.00"}, new int[]{R.drawable.photobook})
                .getView(0, null, (ViewGroup) books.findViewById(R.id.layout_listview));
        assertEquals("20.00", ((TextView) row.findViewById(R.id.price)).getText().toString());
        assertEquals("21 x 21 cm", ((TextView) row.findViewById(R.id.size)).getText().toString());
    }
}
