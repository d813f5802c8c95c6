/*
 * Tests PhotoSelectActivityMultiple on a 360x800 dp screen, with the ClosedNetwork rule in force.
 * setUp writes nine copies of a PNG into a temporary "Trip" folder, points the mediastore.folder
 * property at its root and registers FolderMediaStoreProvider under the "media" authority, so the
 * picker's gallery sees those files. openPicker creates the activity and then settle sleeps and
 * advances the main looper so background loads can land. The tests cover picking from the folder
 * dialog and continuing to CollageGrid, the eight-photo limit, deselecting from the preview strip,
 * and closing of cursors. They also cover the Flickr page's recovery paths, which are reached
 * through reflection on its fields and on a task method.
 */
package com.galnotra.mate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.galnotra.mate.ClosedNetwork;
import com.galnotra.mate.R;
import com.galnotra.mate.collage.GalleryFragment;
import com.galnotra.mate.collage.PhotoGridFragment;
import com.googlecode.flickrjandroid.photos.PhotoList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mediastore.FolderMediaStoreProvider;

/** The multi photo picker over the device gallery (the media store stand-in's folder). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PhotoSelectActivityMultipleTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public ClosedNetwork network = new ClosedNetwork();

    /**
     * The folder holding photo1.png to photo9.png; path(n) builds their absolute paths.
     */
    File trip;

    @Before
    public void setUp() throws Exception {
        trip = folder.newFolder("Trip");
        byte[] png = Files.readAllBytes(Paths.get("stubs/mediastore/images/Camera/red.png"));
        for (int i = 1; i <= 9; i++) {
            Files.write(new File(trip, "photo" + i + ".png").toPath(), png);
        }
        // The root is given rather than Trip itself, and the folder-view test expects Trip to be
        // its only folder.
        System.setProperty("mediastore.folder", folder.getRoot().getPath());
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(FolderMediaStoreProvider.class).create(info);
    }

    @Test
    public void emptyPartPicksThreeDeviceImagesAndContinuesToPartEditor() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainCollageActivity.class)
                .putExtra("whatIsSelected", "large");
        MainCollageActivity editor = Robolectric.buildActivity(MainCollageActivity.class, start).setup().get();
        editor.findViewById(R.id.part1).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(editor).getNextStartedActivityForResult();
        // The editor must ask for the picker's result with request code 95.
        assertEquals(95, forResult.requestCode);
        assertEquals(PhotoSelectActivityMultiple.class.getName(), forResult.intent.getComponent().getClassName());

        PhotoSelectActivityMultiple picker = openPicker(forResult.intent);
        // Folders view: the one folder opens a dialog of its images.
        GridView folders = galleryGrid(picker);
        assertEquals(1, folders.getAdapter().getCount());
        folders.getChildAt(0).findViewById(R.id.photoThumbnail).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView photos = (GridView) dialog.findViewById(R.id.gridView1);
        // Grid positions 2, 0 and 4 are clicked in that order. The expected list photo3, photo1,
        // photo5 shows that the grid lists photo1 first and that the result keeps click order
        // rather than grid order.
        for (int i : new int[]{2, 0, 4}) {
            photos.getChildAt(i).findViewById(R.id.photoThumbnail).performClick();
        }
        assertEquals(3, PhotoSelectActivityMultiple.selectedCount);
        dialog.dismiss();

        shadowOf(picker).clickMenuItem(R.id.continue_selection);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(CollageGrid.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(path(3), path(1), path(5)), next.getStringArrayListExtra("imageurls"));
        // The layout id must be the first template that CollageGrid offers for 3 images.
        assertEquals(CollageGrid.templateLayouts(3)[0], next.getIntExtra("layoutID", 0));
        // FLAG_ACTIVITY_FORWARD_RESULT hands CollageGrid's result back to the editor that asked
        // with code 95, and the picker finishes itself.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void ninthPickIsRefused() throws Exception {
        GridView grid = allImages(openPicker(null));
        // Nine taps are made. The ninth is refused with a toast, so the count stays at 8 and the
        // ninth checkbox stays unchecked.
        for (int i = 0; i < 9; i++) {
            grid.getChildAt(i).findViewById(R.id.photoThumbnail).performClick();
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.maximumphotoselected),
                ShadowToast.getTextOfLatestToast());
        assertEquals(8, PhotoSelectActivityMultiple.selectedCount);
        assertFalse(((CheckBox) grid.getChildAt(8).findViewById(R.id.chkImage)).isChecked());
    }

    @Test
    public void previewTapDeselectsEverywhereAndThePhotoCanBePickedAgain() throws Exception {
        PhotoSelectActivityMultiple picker = openPicker(null);
        GridView grid = allImages(picker);
        grid.getChildAt(0).findViewById(R.id.photoThumbnail).performClick();
        grid.getChildAt(1).findViewById(R.id.photoThumbnail).performClick();

        GridView preview = (GridView) picker.findViewById(R.id.previewGrid);
        settle();
        // Preview position 0 holds photo1, the first pick. Tapping it must remove photo1 from the
        // count, selectedPaths and the selectedPhotos map keyed by the path's hashCode. It must
        // also store false under that hashCode in the "moobins5411" preferences and clear the grid
        // checkbox at position 0.
        preview.getChildAt(0).findViewById(R.id.imageView1).performClick();
        settle();

        assertEquals(1, PhotoSelectActivityMultiple.selectedCount);
        assertEquals(new ArrayList<>(Arrays.asList(path(2))), picker.selectedPaths);
        assertFalse(picker.selectedPhotos.containsKey(path(1).hashCode()));
        assertFalse(picker.getSharedPreferences("moobins5411", Context.MODE_PRIVATE)
                .getBoolean(String.valueOf(path(1).hashCode()), true));
        assertFalse(((CheckBox) grid.getChildAt(0).findViewById(R.id.chkImage)).isChecked());

        // Picked again from the same grid, it is stored as chosen and listed again.
        grid.getChildAt(0).findViewById(R.id.photoThumbnail).performClick();
        settle();
        // A photo picked again is added after those already chosen.
        assertEquals(Arrays.asList(path(2), path(1)), picker.selectedPaths);
        assertTrue(picker.getSharedPreferences("moobins5411", Context.MODE_PRIVATE)
                .getBoolean(String.valueOf(path(1).hashCode()), false));
    }

    /** The media store stand-in, keeping the cursors it hands out. */
    public static class KeepingProvider extends FolderMediaStoreProvider {
        /**
         * Static so the test can read it after the provider instance has been created for it. It
         * is cleared at the start of the test that uses it, and copy-on-write lists allow adds
         * from loader threads while the test iterates.
         */
        static final List<Cursor> given = new CopyOnWriteArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The same cursor is recorded and returned, so isClosed later reflects what the caller
            // did with it.
            Cursor cursor = super.query(uri, projection, selection, args, order);
            given.add(cursor);
            return cursor;
        }
    }

    @Test
    public void folderAndAllImagesLoadsCloseTheirCursors() throws Exception {
        KeepingProvider.given.clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        // Registering under "media" again puts this provider in place of the one from setUp for
        // this test.
        Robolectric.buildContentProvider(KeepingProvider.class).create(info);
        allImages(openPicker(null));
        // Opening the picker and switching to all images are expected to make exactly 3 queries
        // together.
        assertEquals(3, KeepingProvider.given.size());
        for (Cursor cursor : KeepingProvider.given) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void flickrPageSurvivesAQuerylessCallbackAndFailedPhotoPages() throws Exception {
        // A callback without a query (sign-in denied) keeps the login button.
        PhotoGridFragment flickr = flickrPage(openPicker(new Intent(Intent.ACTION_VIEW,
                Uri.parse("collage-print-studio-oauth://oauth"))));
        // The picker is opened with a VIEW intent whose uri carries no query string, and the login
        // button must stay visible.
        assertEquals(View.VISIBLE, ((View) field(flickr, "loginButton")).getVisibility());

        // A saved user whose first page can't be fetched is offered the login again.
        RuntimeEnvironment.getApplication().getSharedPreferences("collage-print-studio-pref", Context.MODE_PRIVATE)
                .edit().putString("collage-print-studio-oauthToken", "tok")
                .putString("collage-print-studio-tokenSecret", "secret")
                .putString("collage-print-studio-userId", "u1").commit();
        // The saved token, secret and user id make the new picker try to fetch the first page,
        // which cannot be fetched here.
        PhotoGridFragment user = flickrPage(openPicker(null));
        View login = field(user, "loginButton");
        // Waits through at most 20 settles, each about 500 ms of sleep, until the login button
        // shows again.
        for (int i = 0; i < 20 && login.getVisibility() != View.VISIBLE; i++) settle();
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.GONE, ((View) field(user, "spinnerContainer")).getVisibility());

        // After a first page, a failed next page gives the button back and asks that page again.
        Method show = PhotoGridFragment.LoadFirstPageTask.class
                .getDeclaredMethod("showPhotos", PhotoList.class);
        // setAccessible lets the call go through whatever access showPhotos has.
        show.setAccessible(true);
        // Running showPhotos with an empty list on a new LoadFirstPageTask puts the page in the
        // state it has after a first page arrived.
        show.invoke(user.new LoadFirstPageTask(), new PhotoList());
        View more = field(user, "footerButton");
        // Clicking the footer asks for the next page. When that fails, the button and progress bar
        // must be restored and currentPage must stay 1, so the same page is asked for again.
        more.performClick();
        for (int i = 0; i < 20 && more.getVisibility() != View.VISIBLE; i++) settle();
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(View.GONE, ((View) field(user, "progressBar")).getVisibility());
        // field returns a generic T, so the value is cast to Integer before unboxing.
        assertEquals(1, (int) (Integer) field(user, "currentPage"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own runtime class, not its superclasses, so
        // a field declared higher up throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private static PhotoGridFragment flickrPage(PhotoSelectActivityMultiple picker) {
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PhotoGridFragment) return (PhotoGridFragment) fragment;
        }
        throw new AssertionError("no Flickr page");
    }

    private String path(int n) {
        return new File(trip, "photo" + n + ".png").getAbsolutePath();
    }

    private PhotoSelectActivityMultiple openPicker(Intent intent) throws Exception {
        // The static count carries over from earlier use, so it is set to 5 here. The assertion
        // after the build then proves that creating the activity resets it to 0.
        PhotoSelectActivityMultiple.selectedCount = 5;
        // A null intent stands for an ordinary open of the picker.
        PhotoSelectActivityMultiple picker = Robolectric.buildActivity(PhotoSelectActivityMultiple.class, intent)
                .setup().get();
        assertEquals(0, PhotoSelectActivityMultiple.selectedCount);
        settle();
        return picker;
    }

    private static GridView galleryGrid(PhotoSelectActivityMultiple picker) {
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryFragment) {
                return (GridView) fragment.getView().findViewById(R.id.gridView1);
            }
        }
        throw new AssertionError("no gallery page");
    }

    /** Switches the gallery page to all images through the view type menu item. */
    private GridView allImages(PhotoSelectActivityMultiple picker) throws Exception {
        // The view type item opens a single-choice dialog. Checking row 1 and pressing the
        // positive button switches the gallery to all images, where nine entries are expected.
        shadowOf(picker).clickMenuItem(R.id.view_type);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().setItemChecked(1, true);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        GridView grid = galleryGrid(picker);
        assertEquals(9, grid.getAdapter().getCount());
        return grid;
    }

    /** Lets the loading tasks finish and the views lay out. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 50 ms real sleep plus 50 ms of main looper time, which lets background
        // threads finish and post their results.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
