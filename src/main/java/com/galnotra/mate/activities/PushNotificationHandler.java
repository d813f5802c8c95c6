/*
 * Called by OneSignal when a notification is opened: data without a discountCode is ignored,
 * otherwise MainActivity starts with the code and its texts as extras.
 */
package com.galnotra.mate.activities;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Opens the main screen's discount dialog when a notification whose data carries a discount code is
 * opened.
 */
public class PushNotificationHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(Context context, JSONObject data) {
        if (data == null || !data.has("discountCode")) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context start the activity; CLEAR_TOP brings an existing
        // MainActivity to the top instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from_notification", "discount");
        intent.putExtra("discountCode", data.optString("discountCode"));
        // optString returns an empty string for an absent key, so none of these extras is null.
        intent.putExtra("discountInfo1", data.optString("discountInfo1"));
        intent.putExtra("discountInfo2", data.optString("discountInfo2"));
        intent.putExtra("expiresInfo", data.optString("expiresInfo"));
        intent.putExtra("popupImageURL", data.optString("popupImageURL"));
        context.startActivity(intent);
    }
}
