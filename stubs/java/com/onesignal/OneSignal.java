// Stand-in for the OneSignal 3.x push SDK (it needs firebase-messaging versions Maven Central does not
// serve, and the app reads members the served SDK lacks). Only the members the app calls. init() keeps
// the handlers the app registers, sendTags keeps the subscriber's tags. There is no push server here:
// receiveNotification and openNotification hand a push (its data fields as JSON) to the registered
// handlers, as the service does when a push arrives or its notification is tapped.
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignal {

    // Only the choice the app makes. The stand-in never draws a notification of its own, which is
    // what None asks for while the app is in focus.
    public enum OSInFocusDisplayOption {
        None
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler openedHandler;
        private NotificationReceivedHandler receivedHandler;
        private boolean unsubscribeWhenDisabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenDisabled = set;
            return this;
        }

        public void init() {
            // Only keeps the builder. Unlike the real init, it registers no device and reads no
            // app id.
            started = this;
        }
    }

    private static Builder started;
    private static final JSONObject tags = new JSONObject();

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static synchronized void sendTags(JSONObject keyValues) {
        try {
            for (Iterator<String> keys = keyValues.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Tags are only kept here. Unlike the real SDK, an empty value does not delete a
                // tag.
                tags.put(key, keyValues.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // The stand-in collects no location, so there is none to share or withhold.
    public static void setLocationShared(boolean enable) {
    }

    /**
     * Hands a push that arrived to the received handler. Nothing takes it when init was not called,
     * no handler is set, or the device unsubscribed because notifications are off.
     */
    public static void receiveNotification(JSONObject data) {
        if (isSubscribed() && started.receivedHandler != null) {
            started.receivedHandler.notificationReceived(new OSNotification(data));
        }
    }

    /**
     * Hands a tapped notification to the opened handler, with the same rules as receiveNotification.
     */
    public static void openNotification(JSONObject data) {
        if (isSubscribed() && started.openedHandler != null) {
            started.openedHandler.notificationOpened(new OSNotificationOpenResult(new OSNotification(data)));
        }
    }

    private static boolean isSubscribed() {
        if (started == null) {
            return false;
        }
        NotificationManager manager = (NotificationManager) started.context.getSystemService(Context.NOTIFICATION_SERVICE);
        return !started.unsubscribeWhenDisabled || manager.areNotificationsEnabled();
    }
}
