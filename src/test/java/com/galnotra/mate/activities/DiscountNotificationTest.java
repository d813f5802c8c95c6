/*
 * Runs a discount push notification from opening to clipboard under Robolectric. It serves a popup
 * image from a local HTTP server borrowed from MainScreenTest, launches the main screen and passes
 * a JSON discount payload to OneSignal.notificationOpened. The test reads the intent that was
 * started, builds MainActivity from it and checks the dialog's three texts. It then waits for the
 * copy view to appear, clicks it, and checks the clipboard and that the dialog is closed.
 */
package com.galnotra.mate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galnotra.mate.R;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** An opened push notification carrying a discount opens the main screen's discount dialog. */
@RunWith(RobolectricTestRunner.class)
public class DiscountNotificationTest {

    @Test
    public void openedDiscountNotificationShowsDialogThatCopiesTheCode() throws Exception {
        // This instance is used only for its serve and stopServer helpers; JUnit does not run its
        // @After here, so the finally block below stops the server.
        MainScreenTest http = new MainScreenTest();
        byte[] png = Files.readAllBytes(new File("stubs/promo-host/promoimgs/coupon.png").toPath());
        String image = http.serve("/popup.png", png) + "/popup.png";
        try {
            MainScreenTest.launch();
            OneSignal.notificationOpened(new JSONObject()
                    .put("discountCode", "SAVE20").put("discountInfo1", "20% off all products")
                    .put("discountInfo2", "Enter the code at checkout").put("expiresInfo", "Expires Sunday")
                    .put("popupImageURL", image));

            // The intent is taken from the application's shadow, which records activities started
            // after the notification was opened.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("discount", started.getStringExtra("from_notification"));
            assertEquals("SAVE20", started.getStringExtra("discountCode"));
            assertEquals(image, started.getStringExtra("popupImageURL"));

            // setup runs create, start and resume, so the dialog shown at startup is the latest
            // dialog.
            Robolectric.buildActivity(MainActivity.class, started).setup();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("20% off all products", text(dialog, R.id.offallproducts));
            assertEquals("Enter the code at checkout", text(dialog, R.id.entercode));
            assertEquals("Expires Sunday", text(dialog, R.id.expires));

            View copy = dialog.findViewById(R.id.clicktocopy);
            // Polls at most 100 times with 50 ms of real sleep, about 5 seconds, and idles the
            // main looper on each pass. It stops early once the view is visible, and the assertion
            // below fails if it never becomes visible.
            for (int i = 0; i < 100 && copy.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.VISIBLE, copy.getVisibility());
            copy.performClick();

            ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("SAVE20", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            // The click that copies the code is expected to dismiss the dialog as well.
            assertFalse(dialog.isShowing());
        } finally {
            http.stopServer();
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
