/*
 * Drives the collage poster flow under Robolectric: the size screen, the MainCollageActivity
 * editor and its parts, checkout, saving and reopening, and dragging parts. setUp stores a
 * currency choice and calls ly.kite.a_2.a before each test. editor, fillPart and filledEditor
 * build an editor and fill its parts by answering the part picker with the same shape of result
 * CollageGrid returns. waitFor alternates real sleeps with main looper time so Glide and AsyncTask
 * results get delivered. The storage failure test blocks writes by creating a plain file where the
 * app's folder goes.
 */
package com.galnotra.mate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.DragEvent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotra.mate.CustomImageView;
import com.galnotra.mate.R;
import com.galnotra.mate.activities.grouped_product.Collage_Select_Activity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import ly.kite.CheckoutActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollagePosterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Application context shared by the preferences and every activity built in a test.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // As MainActivity does on start: one currency flag, the print SDK's key.
        context.getSharedPreferences("CURRENCY CHECKBOX", 0).edit()
                .putBoolean("gpb", false).putBoolean("eur", false).putBoolean("usd", true).commit();
        ly.kite.a_2.a(context, "key", ly.kite.a_2.a_3.LIVE);
    }

    @Test
    public void sizeScreenShowsPricesAndContinuesWithChosenSize() {
        Collage_Select_Activity screen = Robolectric.buildActivity(Collage_Select_Activity.class,
                new Intent(context, Collage_Select_Activity.class)).setup().get();
        idle();
        // With only the usd flag set, the screen opens on the large page with USD text.
        assertEquals(context.getString(R.string.largeUSD), text(screen, R.id.toolbar_title));
        assertEquals(context.getString(R.string.largedimcm), text(screen, R.id.cm));

        ((android.support.v4.view.ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(0);
        idle();
        assertEquals(context.getString(R.string.mediumUSD), text(screen, R.id.toolbar_title));
        assertEquals(context.getString(R.string.mediumdiminches), text(screen, R.id.inches));

        shadowOf(screen).clickMenuItem(R.id.select_continue);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MainCollageActivity.class.getName(), started.intent.getComponent().getClassName());
        // Continue opens the editor for result, with the chosen size in whatIsSelected.
        assertEquals("medium", started.intent.getStringExtra("whatIsSelected"));
        assertEquals(5, started.requestCode);
    }

    @Test
    public void checkoutOrdersChosenSizeAndUnpaidRestoresLayout() throws Exception {
        MainCollageActivity editor = editor("large");
        // The toolbar title follows the size passed in whatIsSelected.
        assertEquals(context.getString(R.string.large),
                ((android.support.v7.widget.Toolbar) editor.findViewById(R.id.toolbar)).getTitle().toString());
        fillPart(editor, R.id.part1, image("a"));
        fillPart(editor, R.id.part2, image("b"));
        fillPart(editor, R.id.part3, image("c"));

        shadowOf(editor).clickMenuItem(R.id.checkout);
        idle();
        // Three parts out of four are not enough; checkout only shows collagenotfinished.
        assertEquals(context.getString(R.string.collagenotfinished), ShadowToast.getTextOfLatestToast());

        fillPart(editor, R.id.part4, image("d"));
        // xlarge is picked before checkout, and the order extra is then expected to give
        // a1_poster.
        shadowOf(editor).clickMenuItem(R.id.xlarge);
        final View layout = editor.findViewById(R.id.layout);
        // The width before checkout is compared after the cancelled order, to show the layout came
        // back as it was.
        int width = layout.getWidth();
        shadowOf(editor).clickMenuItem(R.id.checkout);
        final ShadowActivity shadow = shadowOf(editor);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(20, started.requestCode);
        ly.kite.f.g order = (ly.kite.f.g) started.intent.getSerializableExtra("order");
        assertEquals("a1_poster", order.m());

        // The real CheckoutActivity is built from the started intent, and its result code, with
        // nothing paid, is handed back to the editor.
        Activity checkout = Robolectric.buildActivity(CheckoutActivity.class, started.intent).setup().get();
        shadow.receiveResult(started.intent, shadowOf(checkout).getResultCode(), null);
        idle();
        assertEquals(context.getString(R.string.ordercanceled), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(width, layout.getWidth());
        // The success layout stays hidden for an unpaid order.
        assertEquals(View.GONE, editor.findViewById(R.id.successlayout).getVisibility());
    }

    @Test
    public void savedCollageIsListedAndReopensWithItsParts() throws Exception {
        MainCollageActivity editor = editor("medium");
        int[] ids = {R.id.part1, R.id.part2, R.id.part3, R.id.part4};
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            paths.add(image("p" + i));
            fillPart(editor, ids[i], paths.get(i));
        }

        shadowOf(editor).clickMenuItem(android.R.id.home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(nameDialog.getWindow().getDecorView(), EditText.class).setText("Holidays");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(editor::isFinishing);

        MyCreatedCollages list = Robolectric.buildActivity(MyCreatedCollages.class).setup().get();
        final ListView listView = (ListView) list.findViewById(R.id.collageslist);
        // The list fills off the main thread, so this waits for exactly one row titled Holidays.
        waitFor(() -> listView.getChildCount() == 1
                && "Holidays".equals(text(listView.getChildAt(0), R.id.textView3)));
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        Intent reopen = shadowOf(list).getNextStartedActivity();
        // The reopen intent carries the saved size.
        assertEquals("medium", reopen.getStringExtra("whatIsSelected"));

        final MainCollageActivity reopened = Robolectric.buildActivity(MainCollageActivity.class, reopen).setup().get();
        waitFor(() -> {
            for (int id : ids) {
                if (!Integer.valueOf(1).equals(reopened.findViewById(id).getTag())) return false;
            }
            return true;
        });
        for (int i = 0; i < 4; i++) {
            CustomImageView part = (CustomImageView) reopened.findViewById(ids[i]);
            assertEquals(paths.get(i), part.getPath());
            // Each reopened part holds the path given to fillPart, its one-entry url list and the
            // layoutID sent with it.
            assertEquals(Arrays.asList(paths.get(i)), part.getURLS());
            assertEquals(R.layout.activity_main_collage, part.getLayoutID());
        }
    }

    @Test
    public void droppingAPartMovesOrSwapsItsContent() throws Exception {
        MainCollageActivity editor = editor("large");
        String a = image("a"), b = image("b");
        fillPart(editor, R.id.part1, a);
        fillPart(editor, R.id.part2, b);
        CustomImageView part1 = (CustomImageView) editor.findViewById(R.id.part1);
        CustomImageView part2 = (CustomImageView) editor.findViewById(R.id.part2);
        CustomImageView part3 = (CustomImageView) editor.findViewById(R.id.part3);

        // An empty target takes the dragged part's content, leaving part1 with tag "zero" and no
        // drawable.
        part3.dispatchDragEvent(drop(part1));
        assertEquals("zero", part1.getTag());
        assertEquals(1, part3.getTag());
        assertEquals(a, part3.getPath());
        assertEquals(Arrays.asList(a), part3.getURLS());
        assertEquals(null, part1.getDrawable());

        // A drop onto a filled part swaps the two: part2 gets a, and part3 gets b.
        part2.dispatchDragEvent(drop(part3));
        assertEquals(1, part2.getTag());
        assertEquals(1, part3.getTag());
        assertEquals(a, part2.getPath());
        assertEquals(b, part3.getPath());
        assertEquals(Arrays.asList(b), part3.getURLS());
    }

    @Test
    public void sizeScreenShowsPoundsWhenNoCurrencyIsSet() {
        // With no currency flags stored, the size screen falls back to pound prices.
        context.getSharedPreferences("CURRENCY CHECKBOX", 0).edit().clear().commit();
        Collage_Select_Activity screen = Robolectric.buildActivity(Collage_Select_Activity.class).setup().get();
        assertEquals(context.getString(R.string.largeGPB), text(screen, R.id.toolbar_title));
    }

    @Test
    public void checkoutWhoseCatalogueFailsGivesTheCollageBack() throws Exception {
        MainCollageActivity editor = filledEditor();
        // Called again with null where setUp passes "key".
        ly.kite.a_2.a(context, null, ly.kite.a_2.a_3.LIVE);

        shadowOf(editor).clickMenuItem(R.id.checkout);
        // Checkout then ends in an "Error" toast, with the latest dialog closed and the collage
        // still shown.
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout).getVisibility());
    }

    @Test
    public void unwritableStorageFailsCheckoutAndSaveOpenly() throws Exception {
        MainCollageActivity editor = filledEditor();
        View layout = editor.findViewById(R.id.layout);
        // A plain file where the app's folder goes: nothing can be written under it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "prntmte").createNewFile());

        shadowOf(editor).clickMenuItem(R.id.checkout);
        // Both checkout and saving must fail with an "Error" toast and leave the editor open and
        // visible.
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, layout.getVisibility());

        ShadowToast.reset();
        saveAs(editor, "Trip");
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());
        assertEquals(View.VISIBLE, layout.getVisibility());
    }

    @Test
    public void collageNamedWithASlashIsSaved() throws Exception {
        MainCollageActivity editor = editor("large");
        fillPart(editor, R.id.part1, image("a"));
        saveAs(editor, "Summer/Winter");
        waitFor(editor::isFinishing);
        // The slash becomes an underscore in the preferences file name, so "Summer/Winter" is
        // stored as Summer_Winter with collageSize large.
        assertEquals("large", context.getSharedPreferences("Summer_Winter", 0).getString("collageSize", null));
    }

    @Test
    public void partImagesThatNoLongerLoadDoNotBlockTheEditor() throws Exception {
        // Never created, so this part path cannot load.
        String gone = folder.getRoot() + "/gone.png";
        Intent saved = new Intent(context, MainCollageActivity.class).putExtra("whatIsSelected", "large")
                .putExtra("fromSaves", true).putExtra("collageName", "Old")
                .putStringArrayListExtra("partLocations", new ArrayList<>(Arrays.asList(image("a"), gone, image("c"), image("d"))))
                .putStringArrayListExtra("collagePartIDS", new ArrayList<>(Collections.nCopies(4, "0")));
        MainCollageActivity editor = Robolectric.buildActivity(MainCollageActivity.class, saved).setup().get();
        // loadingDialog is read directly and must close even though one part fails.
        waitFor(() -> !editor.loadingDialog.isShowing());
        // The missing part is tagged "zero" while the other parts still open.
        assertEquals("zero", editor.findViewById(R.id.part2).getTag());

        editor.findViewById(R.id.part2).performClick();
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("partURI", gone));
        waitFor(() -> !editor.loadingDialog.isShowing());
        // Answering with the missing file shows errorcreatingpart and still closes the loading
        // dialog.
        assertEquals(context.getString(R.string.errorcreatingpart), ShadowToast.getTextOfLatestToast());
    }

    MainCollageActivity filledEditor() throws Exception {
        MainCollageActivity editor = editor("large");
        for (int id : new int[]{R.id.part1, R.id.part2, R.id.part3, R.id.part4}) {
            // Names come from the view ids, which differ, so each part gets its own file.
            fillPart(editor, id, image("p" + id));
        }
        return editor;
    }

    /** Leaves the edited collage through home and saves it under a new name. */
    static void saveAs(MainCollageActivity editor, String name) {
        shadowOf(editor).clickMenuItem(android.R.id.home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the naming dialog appear before it is read.
        idle();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(nameDialog.getWindow().getDecorView(), EditText.class).setText(name);
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** DragEvent has no public factory; its hidden obtain(..) is called with the dragged part. */
    static DragEvent drop(View dragged) throws Exception {
        for (Method obtain : DragEvent.class.getDeclaredMethods()) {
            Class<?>[] types = obtain.getParameterTypes();
            // Takes the first declared obtain that has more than three parameters with an int
            // first, and fills its arguments by type.
            if (obtain.getName().equals("obtain") && types.length > 3 && types[0] == int.class) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Every Object parameter gets the dragged view; ints get 0, floats 0, booleans
                    // false and anything else null.
                    args[i] = types[i] == Object.class ? dragged : types[i] == int.class ? 0
                            : types[i] == float.class ? 0f : types[i] == boolean.class ? false : null;
                }
                // Set after the fill, so ACTION_DROP replaces the 0 given to the first int.
                args[0] = DragEvent.ACTION_DROP;
                // obtain is hidden, so it must be made accessible before it is invoked statically.
                obtain.setAccessible(true);
                return (DragEvent) obtain.invoke(null, args);
            }
        }
        throw new AssertionError("no DragEvent.obtain");
    }

    MainCollageActivity editor(String size) {
        Intent intent = new Intent(context, MainCollageActivity.class).putExtra("whatIsSelected", size);
        MainCollageActivity editor = Robolectric.buildActivity(MainCollageActivity.class, intent).setup().get();
        // One second of looper time lets the editor finish setting up.
        idle();
        return editor;
    }

    /** Taps an empty part and answers the picker's request 95 the way the part editor does. */
    void fillPart(MainCollageActivity editor, final int partId, String path) throws Exception {
        editor.findViewById(partId).performClick();
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Mirrors CollageGrid's finish result: partURI, the url list keyed by the path itself, and
        // a layoutID.
        Intent result = new Intent().putExtra("partURI", path)
                .putExtra(path, new ArrayList<>(Arrays.asList(path)))
                .putExtra("layoutID", R.layout.activity_main_collage);
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, result);
        final View part = editor.findViewById(partId);
        // Tag 1 marks the part as loaded.
        waitFor(() -> Integer.valueOf(1).equals(part.getTag()));
    }

    String image(String name) throws Exception {
        File file = folder.newFile(name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 56, Bitmap.Config.ARGB_8888);
        // The red channel grows with the name length: "a" gives 60 and "p0" gives 120.
        bitmap.eraseColor(Color.rgb(name.length() * 60, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that checks the view itself first; null means no match anywhere
        // below.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void idle() {
        // Runs every main looper task due within the next 1000 ms of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Background work (Glide, AsyncTask) posts back to the main looper; let both run. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of a 50 ms sleep and one idle, about 10 s of real time; the final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.call());
    }
}
