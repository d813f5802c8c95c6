/*
 * Checks the Facebook albums page in both the single and multiple photo pickers, with the network
 * closed by the ClosedNetwork rule. Without a token the page offers sign-in; signIn() installs an
 * access token so the page asks /me/albums instead, which fails, and albumsAnswer() then feeds a
 * one-album GraphResponse straight to onCompleted. An album tap opens an album photos dialog
 * tagged "albumphotos", one class per picker, and checkLoadMore reaches each dialog's private
 * fields by reflection to test load more. waitFor drives the main looper until a condition holds,
 * and the token is cleared after each test.
 */
package com.galnotra.mate.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.galnotra.mate.ClosedNetwork;
import com.galnotra.mate.R;
import com.galnotra.mate.activities.PhotoSelectActivityMultiple;
import com.galnotra.mate.adapters.PhotoPickAdapter;
import com.galnotra.mate.selectsingle.PhotoSelectActivitySingle;
import com.galnotra.mate.selectsingle.adapter.PhotoArrayAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Facebook albums in both pickers: sign-in without a token, the album list with one. */
@RunWith(RobolectricTestRunner.class)
public class FacebookAlbumsFragmentTest {

    @Rule
    public ClosedNetwork network = new ClosedNetwork();

    @After
    public void signOut() {
        // The sign-in test never calls signIn, so the SDK may not be initialized; the guard skips
        // clearing the token then.
        if (FacebookSdk.isInitialized()) {
            AccessToken.setCurrentAccessToken(null);
        }
    }

    @Test
    public void withoutTokenTheSignInButtonStartsFacebookLogin() {
        // No token is set here, so the albums page starts in its signed-out state.
        PhotoSelectActivitySingle picker = Robolectric.buildActivity(PhotoSelectActivitySingle.class).setup().get();
        FacebookAlbumsFragment albums = albumsPage(picker);
        View login = albums.getView().findViewById(R.id.loginButton);
        assertEquals(View.VISIBLE, login.getVisibility());
        // While signed out the grid stays hidden and only the login button shows.
        assertEquals(View.GONE, albums.getView().findViewById(R.id.gridView1).getVisibility());

        login.performClick();
        // The click starts the SDK's FacebookActivity for a result, as the login flow does.
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(picker).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void graphErrorLeavesTheGridEmptyAndAnAlbumTapOpensItsPhotos() throws Exception {
        signIn();
        PhotoSelectActivitySingle picker = Robolectric.buildActivity(PhotoSelectActivitySingle.class).setup().get();
        FacebookAlbumsFragment albums = albumsPage(picker);
        View spinner = albums.getView().findViewById(R.id.spinnercontainer);
        GridView grid = (GridView) albums.getView().findViewById(R.id.gridView1);
        // /me/albums can't be reached: the error answer leaves an empty grid.
        waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The failed albums request ends with the spinner gone and a visible grid with no albums.
        assertEquals(0, grid.getAdapter().getCount());

        albums.onCompleted(albumsAnswer());
        // The grid lays its children out on later looper passes, so the test waits for the single
        // album row to appear.
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("Holidays", ((TextView) grid.getChildAt(0).findViewById(R.id.albumname)).getText().toString());
        assertEquals("12", ((TextView) grid.getChildAt(0).findViewById(R.id.photocount)).getText().toString());

        // Tapping the album opens the single picker's AlbumPhotosFragment as a dialog carrying the
        // album id and name as arguments.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Fragment dialog = openedDialog(picker);
        assertTrue(dialog instanceof com.galnotra.mate.selectsingle.fragment.AlbumPhotosFragment);
        assertEquals("101", dialog.getArguments().getString("albumID"));
        assertEquals("Holidays", dialog.getArguments().getString("albumName"));
    }

    @Test
    public void multiPickerAlbumTapOpensItsOwnPhotosDialog() throws Exception {
        signIn();
        PhotoSelectActivityMultiple picker = Robolectric.buildActivity(PhotoSelectActivityMultiple.class).setup().get();
        ((android.support.v4.view.ViewPager) picker.findViewById(R.id.photopager)).setCurrentItem(2);
        FacebookAlbumsFragment albums = albumsPage(picker);
        GridView grid = (GridView) albums.getView().findViewById(R.id.gridView1);
        waitFor(() -> albums.getView().findViewById(R.id.spinnercontainer).getVisibility() == View.GONE);

        albums.onCompleted(albumsAnswer());
        waitFor(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Fragment dialog = openedDialog(picker);
        // Unqualified here, AlbumPhotosFragment is the album package's own dialog, not the
        // selectsingle one checked in the previous test.
        assertTrue(dialog instanceof AlbumPhotosFragment);
        assertEquals("101", dialog.getArguments().getString("albumID"));
    }

    @Test
    public void loadMoreWaitsForTheFirstPageAndComesBackAfterAFailedPage() throws Exception {
        signIn();
        PhotoSelectActivityMultiple multi = Robolectric.buildActivity(PhotoSelectActivityMultiple.class).setup().get();
        AlbumPhotosFragment photos = AlbumPhotosFragment.newInstance();
        // The two dialog classes keep the same parts under different private field names, so the
        // names are passed in; the first-page adapter is built over the dialog's own photos list.
        checkLoadMore(multi, photos, "loadMoreButton", "loadingBar", "photoAdapter",
                new PhotoPickAdapter(multi, 0, photos.photos));
        PhotoSelectActivitySingle single = Robolectric.buildActivity(PhotoSelectActivitySingle.class).setup().get();
        DialogFragment chosen = com.galnotra.mate.selectsingle.fragment.AlbumPhotosFragment.newInstance();
        checkLoadMore(single, chosen, "footerButton", "progressBar", "adapter",
                new PhotoArrayAdapter(single, 0, field(chosen, "photos", null)));
    }

    /** A tap before the album's first page sends nothing; after it, a failed next page gives the button back. */
    private static void checkLoadMore(FragmentActivity picker, DialogFragment dialog, String button, String bar,
            String adapter, Object firstPage) throws Exception {
        // Relies on newInstance having given the dialog an arguments Bundle; getArguments returns
        // null otherwise.
        dialog.getArguments().putString("albumID", "101");
        dialog.show(picker.getSupportFragmentManager(), "albumphotos");
        // Idling lets the show transaction commit and the dialog build its views, so the fields
        // read next are set.
        shadowOf(Looper.getMainLooper()).idle();
        View more = field(dialog, button, null);
        View progress = field(dialog, bar, null);
        // With no first page yet, the tap sends no request and the button stays visible.
        more.performClick();
        assertEquals(View.VISIBLE, more.getVisibility());

        // Setting the adapter field marks the first page as loaded, so the next tap asks for the
        // following page.
        field(dialog, adapter, firstPage);
        more.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The network is closed, so that request fails; the button comes back and the progress bar
        // hides.
        waitFor(() -> more.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, progress.getVisibility());
    }

    /** Reads a field of the dialog, after setting it when a value is given. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name, Object value) throws Exception {
        // getDeclaredField only looks at the runtime class, so the field must be declared on the
        // dialog class itself and not on a superclass. Because null means read only, this helper
        // cannot set a field to null.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        if (value != null) f.set(owner, value);
        return (T) f.get(owner);
    }

    private static void signIn() {
        FacebookSdk.setApplicationId(RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "user",
                Arrays.asList("user_photos"), null, null, null, null, null));
    }

    /** What /me/albums answers for one album (the Graph response's own constructor is package private). */
    private static GraphResponse albumsAnswer() throws Exception {
        String raw = "{\"data\":[{\"id\":\"101\",\"name\":\"Holidays\",\"count\":12,"
                + "\"picture\":{\"data\":{\"url\":\"http://127.0.0.1:9/cover.jpg\"}}}]}";
        // The constructor takes the request, the connection, the raw body and the parsed JSON;
        // only the body matters here, so request and connection are null.
        Constructor<GraphResponse> c = GraphResponse.class.getDeclaredConstructor(
                GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
        c.setAccessible(true);
        return c.newInstance(null, null, raw, new JSONObject(raw));
    }

    private static FacebookAlbumsFragment albumsPage(FragmentActivity picker) {
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof FacebookAlbumsFragment) return (FacebookAlbumsFragment) f;
        }
        // Failing here means the picker never added a Facebook albums fragment.
        throw new AssertionError("no Facebook page");
    }

    private static Fragment openedDialog(FragmentActivity picker) {
        // Idling commits the dialog's pending fragment transaction so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return picker.getSupportFragmentManager().findFragmentByTag("albumphotos");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds, each advancing the main looper clock by 50 ms and sleeping 10 ms so
        // background threads can post; that caps the wait at 15 s of looper time and about 3 s of
        // real sleep. The final assert fails the test if the condition still does not hold.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
