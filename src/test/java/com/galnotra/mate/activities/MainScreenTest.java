/*
 * Tests the main screen under Robolectric with three helpers. launch builds MainActivity from the
 * package's launch intent. serve starts a JDK HttpServer on a free localhost port. loadPromos runs
 * the activity's PromoLoader against a served url. Two tests check that a valid promo file fills
 * the looping pager and that an HTML body leaves the pager without an adapter while the progress
 * bar still shows. Two more cover the drawer row that opens Change_currency and the currency flags
 * kept in the "CURRENCY CHECKBOX" preferences. DiscountNotificationTest also calls serve, launch
 * and stopServer, so launch is static and stopServer is public.
 */
package com.galnotra.mate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.galnotra.mate.R;
import com.galnotra.mate.adapters.LoopingPagerAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The main screen: product menu, promo pager from the promo file, drawer to Change currency. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set by serve and still null in the currency tests, so stopServer checks for null.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for exchanges still open.
        if (server != null) server.stop(0);
    }

    static MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galnotra.mate");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Idling runs the work that startup posted to the main looper before the activity is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Serves body at path on localhost; returns the server's base url. */
    String serve(String path, byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the url is built, and a
        // backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Contexts match by path prefix. Each matching request gets status 200 with a
        // Content-Length equal to body.length, so writing exactly those bytes and then closing
        // completes the response.
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void loadPromos(MainActivity activity, String url) throws Exception {
        // PromoLoader is an inner class, so it is created through the activity instance and given
        // the url as its only argument.
        AsyncTask task = activity.new PromoLoader().execute(new String[]{url});
        // get blocks for up to 10 seconds and throws if the background work has not finished.
        // Advancing the main looper by 100 ms then runs onPostExecute and anything it posts.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void servedPromoFileFillsThePager() throws Exception {
        byte[] promos = Files.readAllBytes(new File("stubs/promo-host/promoimgs/appStuff.txt").toPath());
        String url = serve("/promoimgs/appStuff.txt", promos) + "/promoimgs/appStuff.txt";
        MainActivity activity = launch();

        loadPromos(activity, url);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // getRealCount gives the number of entries behind the looping adapter; 5 matches the
        // served stub file.
        assertEquals(5, ((LoopingPagerAdapter) pager.getAdapter()).getRealCount());
        assertTrue(pager.getChildCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void badPromoFileLeavesThePagerEmpty() throws Exception {
        // An HTML page in place of the promo file must be rejected.
        String url = serve("/promoimgs/appStuff.txt", "<html>gone</html>".getBytes()) + "/promoimgs/appStuff.txt";
        MainActivity activity = launch();

        loadPromos(activity, url);

        assertNull(((ViewPager) activity.findViewById(R.id.pager)).getAdapter());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void drawerRowFourOpensChangeCurrencyWhereEurIsChosenAlone() {
        MainActivity activity = launch();
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Position 4 is the fifth drawer row. findViewHolderForAdapterPosition finds it only once
        // rows are laid out, which setup and the idle in launch provide.
        drawer.findViewHolderForAdapterPosition(4).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Change_currency.class.getName(), started.getComponent().getClassName());
        Change_currency screen = Robolectric.buildActivity(Change_currency.class, started).setup().get();
        // GBP starts checked when no choice has been stored.
        assertTrue(((CheckBox) screen.findViewById(R.id.gbp_checkbox)).isChecked());

        screen.findViewById(R.id.eur_checkbox).performClick();

        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = screen.getSharedPreferences("CURRENCY CHECKBOX", 0);
        assertTrue(prefs.getBoolean("eur", false));
        // Defaults of true make these checks pass only if the keys were written as false.
        assertFalse(prefs.getBoolean("gpb", true));
        assertFalse(prefs.getBoolean("usd", true));
        assertFalse(((CheckBox) screen.findViewById(R.id.gbp_checkbox)).isChecked());
    }

    @Test
    public void chosenCurrencyStaysChosenOnRelaunch() {
        SharedPreferences prefs = launch().getSharedPreferences("CURRENCY CHECKBOX", 0);
        // commit writes synchronously, so the values are stored before the second launch.
        prefs.edit().putBoolean("gpb", false).putBoolean("usd", true).commit();

        // The relaunch must leave the stored values as they were.
        launch();

        assertTrue(prefs.getBoolean("usd", false));
        assertFalse(prefs.getBoolean("gpb", true));
    }
}
