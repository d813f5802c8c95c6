/*
 * Starts the app the way the launcher does and checks the main screen under Robolectric with
 * native graphics. The test registers FolderMediaStoreProvider and resolves the package's launch
 * intent to an activity class, then creates and resumes that activity. settle then runs the main
 * looper and background work. After that the window is drawn to a PNG, and collectTexts gathers
 * the visible texts that the final assertions check.
 */
package com.galnotra.mate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mediastore.FolderMediaStoreProvider;

/**
 * The start: Android's launcher intent for this package, its activity created and resumed under
 * Robolectric with the stand-ins in place. Saves target/screen.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherStartsMainScreen() throws Exception {
        ProviderInfo media = new ProviderInfo();
        media.authority = "media";
        Robolectric.buildContentProvider(FolderMediaStoreProvider.class).create(media);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galnotra.mate");
        assertNotNull(launch);
        // The class comes from the launch intent's component, so the test follows whichever
        // activity the manifest marks as launcher; setup() runs create, start and resume.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        settle();

        View screen = activity.getWindow().getDecorView();
        // Sized from the decor view after layout, so the bitmap holds what the window shows.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        System.out.println("Screen saved to " + png.getAbsolutePath() + "; texts shown:");
        for (String text : texts) {
            System.out.println("  " + text);
        }

        assertTrue(activity.getClass().getSimpleName(), activity.getClass().getName().endsWith(".MainActivity"));
        assertNotNull(activity.findViewById(R.id.toolbar));
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        // The six menu titles must appear consecutively in drawing order, starting where the first
        // is found. For example, if photoprints is the fifth text, collageposter must be the
        // sixth.
        assertEquals(6, menu.getAdapter().getItemCount());
        int[] titles = {R.string.photoprints, R.string.collageposter, R.string.posters,
                R.string.stickers, R.string.photobooks, R.string.postandgreetingscards};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(activity.getString(titles[i]), texts.get(texts.indexOf(activity.getString(titles[0])) + i));
        }
    }

    /** Lets the main looper and the background loads (promo file, Glide) run for a while. */
    private static void settle() throws InterruptedException {
        // 30 rounds give about 3 s of real time to background threads and 3 s of main looper time;
        // each idleFor runs the tasks due within its 100 ms.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are walked in index order, so texts come out depth-first in layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
