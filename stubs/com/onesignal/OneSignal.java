// Stand-in for the OneSignal push SDK (3.x), whose Google Play dependencies are not served here.
// Only the members MainActivity calls, under the served library's names, plus
// notificationOpened(JSONObject): a run or test delivers an opened notification's additional data
// to the handler set at init.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(Context context, JSONObject additionalData);
    }

    static Context appContext;
    static NotificationOpenedHandler openedHandler;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** Delivers an opened notification carrying this additional data, as a tap on it would. */
    public static void notificationOpened(JSONObject additionalData) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(appContext, additionalData);
        }
    }

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler handler;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        /** Nothing to subscribe to here. */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        /** From now on opened notifications go to the handler. */
        public void init() {
            appContext = context;
            openedHandler = handler;
        }
    }
}
