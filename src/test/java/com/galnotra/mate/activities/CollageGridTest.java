/*
 * Exercises the CollageGrid part editor under Robolectric. setUp writes three 800 by 900 PNGs to a
 * temporary folder and starts CollageGrid with their paths and the first three-photo template. It
 * then blocks in waitForSlots until the fragment in collageContainer shows that template with
 * every slot loaded. The tests act as a user would, through menu items, the fragment's
 * onMenuItemClick on a selected slot, and dialogs. They read results from the slots, the activity
 * result or toasts. waitFor drives the main looper between checks because image loading runs off
 * it.
 */
package com.galnotra.mate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.galnotra.mate.CustomImageView;
import com.galnotra.mate.R;
import com.galnotra.mate.collage.CollageFragment;
import com.larswerkman.lobsterpicker.LobsterPicker;
import com.larswerkman.lobsterpicker.sliders.LobsterShadeSlider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The part editor: three photos in a three-photo template. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageGridTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Paths in slot order; tests compare slot content descriptions and the returned url list
     * against this order.
     */
    ArrayList<String> urls = new ArrayList<>();
    CollageGrid grid;

    @Before
    public void setUp() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Bitmap b = Bitmap.createBitmap(800, 900, Bitmap.Config.ARGB_8888);
            b.eraseColor(colors[i]);
            // Only photo0 gets a white right half (x 400 to 800), so the rotation and crop tests
            // can tell its left from its right.
            if (i == 0) {
                Paint white = new Paint();
                white.setColor(Color.WHITE);
                new Canvas(b).drawRect(400, 0, 800, 900, white);
            }
            File f = folder.newFile("photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            urls.add(f.getPath());
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CollageGrid.class)
                .putStringArrayListExtra("imageurls", urls)
                .putExtra("layoutID", CollageGrid.templateLayouts(3)[0]);
        grid = Robolectric.buildActivity(CollageGrid.class, start).setup().get();
        waitForSlots(R.layout.template_3a);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds, each advancing the main looper 50 ms and sleeping 10 ms of real time
        // for loader threads; the final assert fails the test if the condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    CollageFragment fragment() {
        return (CollageFragment) grid.getSupportFragmentManager().findFragmentById(R.id.collageContainer);
    }

    ImageView slot(int i) {
        int[] ids = {R.id.imageView1, R.id.imageView2, R.id.imageView3};
        return (ImageView) fragment().getView().findViewById(ids[i]);
    }

    void waitForSlots(int layoutID) throws InterruptedException {
        waitFor(() -> {
            CollageFragment f = fragment();
            // Checking layoutID keeps a fragment of the previous template from passing while the
            // new one is on its way.
            if (f == null || f.getView() == null || f.getArguments().getInt("layoutID") != layoutID) return false;
            for (int i = 0; i < 3; i++) {
                // A slot tagged Integer 1 has finished loading; a slot whose photo failed carries
                // "zero" instead.
                if (!Integer.valueOf(1).equals(slot(i).getTag())) return false;
            }
            return f.getView().findViewById(R.id.layout).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void finishReturnsPartThatTheCollageEditorTakes() throws Exception {
        shadowOf(grid).clickMenuItem(R.id.finish);
        waitFor(grid::isFinishing);
        ShadowActivity shadow = shadowOf(grid);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        String partURI = result.getStringExtra("partURI");
        assertTrue(new File(partURI).length() > 0);
        // The url list is stored under the partURI string itself as key, the same shape fillPart
        // in CollagePosterTest sends.
        assertEquals(urls, result.getStringArrayListExtra(partURI));
        assertEquals(R.layout.template_3a, result.getIntExtra("layoutID", 0));

        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainCollageActivity.class)
                .putExtra("whatIsSelected", "medium");
        MainCollageActivity editor = Robolectric.buildActivity(MainCollageActivity.class, start).setup().get();
        CustomImageView part = editor.findViewById(R.id.part1);
        part.performClick();
        // The picker intent started by the click is taken back so receiveResult answers that very
        // request.
        Intent picker = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, result);
        waitFor(() -> Integer.valueOf(1).equals(part.getTag()));
        assertTrue(part.getDrawable() instanceof BitmapDrawable);
        assertEquals(partURI, part.getPath());
        assertEquals(urls, part.getURLS());
        assertEquals(R.layout.template_3a, part.getLayoutID());
    }

    @Test
    public void cropReplacesSlotImageWithCroppedOne() throws Exception {
        slot(0).performClick();
        fragment().onMenuItemClick(new RoboMenuItem(R.id.crop));
        // Idling runs the transaction that adds the crop dialog before the fragment list is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        CropDialogFragment crop = null;
        for (Object f : grid.getSupportFragmentManager().getFragments()) {
            if (f instanceof CropDialogFragment) crop = (CropDialogFragment) f;
        }
        // crop is reassigned in the loop and cannot be captured by the lambda; this effectively
        // final copy can.
        CropDialogFragment dialog = crop;
        waitFor(() -> dialog.cropView.bitmap != null);
        dialog.getDialog().findViewById(R.id.cropConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shown = ((BitmapDrawable) slot(0).getDrawable()).getBitmap();
        // The cropped bitmap replaces the cached one for that url and is the one drawn in the
        // slot.
        assertSame(grid.getCachedBitmap(urls.get(0)), shown);
        // The default selection keeps the middle 80% of the 800 x 900 photo.
        assertEquals(640, shown.getWidth());
        assertEquals(720, shown.getHeight());
        // The kept area starts 80 px in and 90 px down, so crop pixel (10, 10) comes from original
        // (90, 100), which lies in the red left half.
        assertEquals(Color.RED, shown.getPixel(10, 10));
    }

    @Test
    public void rotatePlusTurnsLeft() throws Exception {
        // photo0: left half red, right half white.
        slot(0).performClick();
        fragment().onMenuItemClick(new RoboMenuItem(R.id.rotateplus));
        // This is read right after the menu click, so the rotation must be applied without waiting
        // on the looper.
        Bitmap shown = ((BitmapDrawable) slot(0).getDrawable()).getBitmap();
        // A quarter turn of 800 by 900 gives width 900 and height 800.
        assertEquals(900, shown.getWidth());
        // Turning left brings the old right edge to the top: row 10 comes from original column 789
        // (white) and row 790 from column 9 (red).
        assertEquals(Color.WHITE, shown.getPixel(450, 10));
        assertEquals(Color.RED, shown.getPixel(450, 790));
    }

    @Test
    public void bordersAndBackgroundColourDialogsChangeTheCollage() throws Exception {
        grid.findViewById(R.id.bordersButton).performClick();
        SeekBar borders = ShadowDialog.getLatestDialog().findViewById(R.id.mSeekBar);
        // Each slot's top margin must follow the seek bar value, here 20.
        borders.setProgress(20);
        for (int i = 0; i < 3; i++) {
            assertEquals(20, ((ViewGroup.MarginLayoutParams) slot(i).getLayoutParams()).topMargin);
        }

        grid.findViewById(R.id.backgroundButton).performClick();
        LobsterPicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.lobsterpicker);
        LobsterShadeSlider shade = ShadowDialog.getLatestDialog().findViewById(R.id.shadeslider);
        picker.setColorPosition(2);
        shade.setShadePosition(3);
        View collage = fragment().getView().findViewById(R.id.layout);
        // Guards that the picked colour is not white, so the match below reflects the picker's
        // choice.
        assertNotEquals(Color.WHITE, picker.getColor());
        assertEquals(picker.getColor(), ((ColorDrawable) collage.getBackground()).getColor());
    }

    @Test
    public void choosingAnotherTemplateShowsThePhotosInIt() throws Exception {
        shadowOf(grid).clickMenuItem(R.id.collage_settings);
        View panel = grid.findViewById(R.id.optionsPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        GridView templates = grid.findViewById(R.id.templateGrid);
        assertEquals(2, templates.getAdapter().getCount());

        // Position 1, with a null view and id 1, chooses the second template, template_3b.
        templates.performItemClick(null, 1, 1);
        waitForSlots(R.layout.template_3b);
        assertEquals(View.GONE, panel.getVisibility());
        // template_3b: one photo on top, two side by side below.
        assertNotEquals(slot(0).getParent(), slot(1).getParent());
        assertSame(slot(1).getParent(), slot(2).getParent());
        for (int i = 0; i < 3; i++) {
            // The photos keep their order across the template change.
            assertEquals(urls.get(i), slot(i).getContentDescription());
        }
    }

    @Test
    public void templateGridFramesTheChosenTemplate() {
        GridView templates = grid.findViewById(R.id.templateGrid);
        View chosen = templates.getAdapter().getView(0, null, templates).findViewById(R.id.imageView1);
        Bitmap frame = BitmapFactory.decodeResource(grid.getResources(), R.drawable.photo_frame);
        // Compared pixel by pixel with sameAs, because the decoded frame and the background are
        // separate bitmaps.
        assertTrue(((BitmapDrawable) chosen.getBackground()).getBitmap().sameAs(frame));
    }

    @Test
    public void finishOnUnwritableStorageShowsErrorAndKeepsTheEditor() throws Exception {
        // A plain file where the app's folder goes: nothing can be written under it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "cpsdata").createNewFile());
        shadowOf(grid).clickMenuItem(R.id.finish);
        waitFor(() -> grid.getString(R.string.errorcreatingpart).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(grid.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, fragment().getView().findViewById(R.id.layout).getVisibility());
    }

    /** Changes slot i's photo as the single photo picker answers, and waits for the load. */
    void change(int i, String url) throws Exception {
        slot(i).performClick();
        fragment().onMenuItemClick(new RoboMenuItem(R.id.change_image));
        // Request code 1 and the "imageurl" extra match the answer that
        // PhotoSelectActivitySingle.selectImage produces.
        fragment().onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("imageurl", url));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void finishWaitsOnlyWhileASlotHoldsATooSmallPhoto() throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        File small = folder.newFile("small.png");
        try (FileOutputStream out = new FileOutputStream(small)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        change(0, small.getPath());
        // Slot 1 gets photo0 too, so the same url sits in two slots.
        change(1, urls.get(0));
        // Reset so the toast read below can only come from this finish.
        ShadowToast.reset();
        shadowOf(grid).clickMenuItem(R.id.finish);
        // The 200 by 300 photo in slot 0 makes finish show toosmall instead of returning a part.
        assertEquals(grid.getString(R.string.toosmall), ShadowToast.getTextOfLatestToast());

        slot(0).performClick();
        fragment().onMenuItemClick(new RoboMenuItem(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(grid).clickMenuItem(R.id.finish);
        waitFor(grid::isFinishing);
        Intent result = shadowOf(grid).getResultIntent();
        // With slot 0 deleted, the list holds slot 1's photo0 and slot 2's photo2, in slot order.
        assertEquals(Arrays.asList(urls.get(0), urls.get(2)),
                result.getStringArrayListExtra(result.getStringExtra("partURI")));
    }

    @Test
    public void photosThatFailToLoadDoNotBlockTheEditor() throws Exception {
        // An empty file, which cannot be decoded as an image.
        String broken = folder.newFile("broken.png").getPath();
        grid = Robolectric.buildActivity(CollageGrid.class, new Intent(RuntimeEnvironment.getApplication(),
                CollageGrid.class).putStringArrayListExtra("imageurls",
                new ArrayList<>(Arrays.asList(urls.get(0), broken, urls.get(2))))).setup().get();
        // Started without a layoutID extra; only the layout is waited for, since slot 1 never
        // loads.
        waitFor(() -> fragment() != null && fragment().getView() != null
                && fragment().getView().findViewById(R.id.layout).getVisibility() == View.VISIBLE);
        assertEquals("zero", slot(1).getTag());

        change(0, broken);
        // A failed change keeps the slot's previous photo.
        assertEquals(urls.get(0), slot(0).getContentDescription());
    }
}
