// Stand-in for the OneSignal SDK's com.onesignal.OSNotificationOpenedResult (4.x), not served
// here: what the opened-notification handler receives when the user taps a push.
package com.onesignal;

public class OSNotificationOpenedResult {
    private final OSNotification mNotification;

    OSNotificationOpenedResult(OSNotification notification) {
        mNotification = notification;
    }

    public OSNotification getNotification() {
        return mNotification;
    }
}
