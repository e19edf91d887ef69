// Stand-in for OneSignal's OSNotificationOpenResult (see OneSignal.java): the notification that was tapped.
package com.onesignal;

public class OSNotificationOpenResult {

    public final OSNotification notification;

    OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}
