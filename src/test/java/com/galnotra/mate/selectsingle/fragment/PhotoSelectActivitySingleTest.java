/*
 * Tests the single photo picker started from the collage editor's change image action, and its
 * Flickr page. Images are PNG files written to a temporary folder and, for the change image test,
 * served by a local HttpServer, while the ClosedNetwork rule blocks the rest. The Flickr page is
 * fed a PhotoList built from JSON by calling InitialLoadTask.onPostExecute directly, and the OAuth
 * callback reaches the picker as a new intent between pause and resume. The picker's result is
 * handed back to the collage screen by hand, and waitFor drives the main looper until images and
 * views settle.
 */
package com.galnotra.mate.selectsingle.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.galnotra.mate.ClosedNetwork;
import com.galnotra.mate.R;
import com.galnotra.mate.activities.CollageGrid;
import com.galnotra.mate.collage.CollageFragment;
import com.galnotra.mate.selectsingle.PhotoSelectActivitySingle;
import com.googlecode.flickrjandroid.photos.PhotoUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The single photo picker ("change image") and its Flickr page. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectActivitySingleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public ClosedNetwork network = new ClosedNetwork();

    @Test
    public void changeImageLoadsTheTappedFlickrPhotoIntoTheSlot() throws Exception {
        ArrayList<String> urls = new ArrayList<>();
        // The collage starts with one red image, so a blue slot later can only come from the
        // picked photo.
        urls.add(image("part.png", Color.RED));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CollageGrid.class)
                .putStringArrayListExtra("imageurls", urls)
                .putExtra("layoutID", CollageGrid.templateLayouts(1)[0]);
        CollageGrid grid = Robolectric.buildActivity(CollageGrid.class, start).setup().get();
        CollageFragment editor = (CollageFragment) grid.getSupportFragmentManager()
                .findFragmentById(R.id.collageContainer);
        ImageView slot = (ImageView) editor.getView().findViewById(R.id.imageView1);
        // Waits until the slot's tag becomes Integer 1 before tapping it; equals is called on the
        // Integer, so a null tag fails the check without throwing.
        waitFor(() -> Integer.valueOf(1).equals(slot.getTag()));

        slot.performClick();
        // Sends the change_image item straight to the editor's menu handler, with no popup menu
        // opened.
        editor.onMenuItemClick(new RoboMenuItem(R.id.change_image));
        ShadowActivity.IntentForResult forResult = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(PhotoSelectActivitySingle.class.getName(), forResult.intent.getComponent().getClassName());
        PhotoSelectActivitySingle picker = Robolectric.buildActivity(PhotoSelectActivitySingle.class,
                forResult.intent).setup().get();

        // The page of photos Flickr would answer for the signed-in user, its images served here.
        image("small.png", Color.GRAY);
        image("large.png", Color.BLUE);
        // Port 0 lets the system pick a free port, read back when building the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each request path is resolved against the temporary folder, so "/large.png" serves
            // the file written by image("large.png", ...); a missing file throws inside the
            // handler.
            byte[] body = Files.readAllBytes(new File(folder.getRoot(), exchange.getRequestURI().getPath()).toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String small = base + "/small.png";
        String large = base + "/large.png";
        // One photo whose url_sq points at the small image and url_l at the large one.
        JSONObject page = new JSONObject("{\"photos\":{\"page\":1,\"pages\":1,\"perpage\":31,\"total\":1,"
                + "\"photo\":[{\"id\":\"7\",\"secret\":\"s\",\"server\":\"1\",\"farm\":1,\"title\":\"sea\","
                + "\"url_sq\":\"" + small + "\",\"url_l\":\"" + large + "\"}]}}");
        FlickrPhotosFragment flickr = flickrPage(picker);
        // Runs onPostExecute on the test thread with the parsed page, skipping the Flickr request.
        flickr.new InitialLoadTask().onPostExecute(PhotoUtils.createPhotoList(page));
        GridView photos = (GridView) flickr.getView().findViewById(R.id.gridView1);
        waitFor(() -> photos.getChildCount() > 0);
        photos.getChildAt(0).findViewById(R.id.photoThumbnail).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker returns the large URL under "imageurl", not the thumbnail one.
        assertEquals(large, result.getStringExtra("imageurl"));

        // Passes the picker's answer back to the collage screen as onActivityResult would.
        shadowOf(grid).receiveResult(forResult.intent, Activity.RESULT_OK, result);
        assertEquals(large, slot.getContentDescription());
        // Each test image is a single colour, so pixel (5, 5) being blue shows the large image
        // replaced the red one.
        waitFor(() -> slot.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) slot.getDrawable()).getBitmap().getPixel(5, 5) == Color.BLUE);
        server.stop(0);
    }

    @Test
    public void failedTokenExchangeShowsTheLoginButtonAgain() throws Exception {
        ActivityController<PhotoSelectActivitySingle> controller =
                Robolectric.buildActivity(PhotoSelectActivitySingle.class).setup();
        FlickrPhotosFragment flickr = flickrPage(controller.get());
        View login = flickr.getView().findViewById(R.id.loginButton);
        View spinner = flickr.getView().findViewById(R.id.spinnercontainer);
        // Before any callback the Flickr page is signed out and shows its login button.
        assertEquals(View.VISIBLE, login.getVisibility());

        // What the sign-in request left behind before the browser opened.
        controller.get().getSharedPreferences("collage-print-studio-pref", Context.MODE_PRIVATE).edit()
                .putString("collage-print-studio-tokenSecret", "request-secret").commit();
        // The browser hands the callback to the singleTop picker: pause, new intent, resume.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("collage-print-studio-oauth://oauth?oauth_token=tok&oauth_verifier=ver"))).resume();
        // The token exchange cannot reach the network, so the page returns to its signed-out
        // state.
        waitFor(() -> login.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, spinner.getVisibility());
        // The failure is also reported in a toast.
        assertEquals("Authorization failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void querylessCallbackAndFailedPhotoPagesLeaveFlickrUsable() throws Exception {
        ActivityController<PhotoSelectActivitySingle> controller =
                Robolectric.buildActivity(PhotoSelectActivitySingle.class).setup();
        // A callback without a query (sign-in denied) keeps the login button.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("collage-print-studio-oauth://oauth"))).resume();
        // The denied sign-in leaves the page signed out.
        assertEquals(View.VISIBLE, flickrPage(controller.get()).loginButton.getVisibility());

        // A saved user whose first page can't be fetched is offered the login again.
        controller.get().getSharedPreferences("collage-print-studio-pref", Context.MODE_PRIVATE).edit()
                .putString("collage-print-studio-oauthToken", "tok")
                .putString("collage-print-studio-tokenSecret", "secret")
                .putString("collage-print-studio-userId", "u1").commit();
        // A fresh picker reads the saved token, secret and user id and tries the first page, which
        // fails with the network closed.
        FlickrPhotosFragment flickr = flickrPage(Robolectric.buildActivity(PhotoSelectActivitySingle.class).setup().get());
        waitFor(() -> flickr.loginButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, flickr.spinnerContainer.getVisibility());

        // After a first page, a failed next page gives the button back and asks that page again.
        flickr.new InitialLoadTask().onPostExecute(PhotoUtils.createPhotoList(new JSONObject(
                "{\"photos\":{\"page\":1,\"pages\":2,\"perpage\":31,\"total\":32,\"photo\":[]}}")));
        // pages is 2 after the fed first page, so the footer click asks for page 2, which fails.
        flickr.footerButton.performClick();
        waitFor(() -> flickr.footerButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, flickr.progressBar.getVisibility());
        // The failed page is not counted, so the next tap asks page 2 again.
        assertEquals(1, flickr.page);
    }

    private static FlickrPhotosFragment flickrPage(PhotoSelectActivitySingle picker) {
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof FlickrPhotosFragment) return (FlickrPhotosFragment) f;
        }
        // Failing here means the picker never added a Flickr page.
        throw new AssertionError("no Flickr page");
    }

    private String image(String name, int color) throws Exception {
        // A 700 by 700 bitmap filled with one colour and saved as PNG; newFile throws if the name
        // already exists in the folder. The returned path is usable as an image URL in the collage
        // intent.
        Bitmap b = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /**
     * Same loop as the Facebook test's waitFor: 300 rounds of 50 ms looper time and a 10 ms sleep,
     * then an assert.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
