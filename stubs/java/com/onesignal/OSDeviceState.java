// Stand-in for the OneSignal SDK's com.onesignal.OSDeviceState (4.x), not served here: the device
// state at the time OneSignal.getDeviceState() was called.
package com.onesignal;

public class OSDeviceState {
    private final String mUserId;
    private final String mPushToken;
    private final boolean mNotificationsEnabled;

    OSDeviceState(String userId, String pushToken, boolean notificationsEnabled) {
        mUserId = userId;
        mPushToken = pushToken;
        mNotificationsEnabled = notificationsEnabled;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getPushToken() {
        return mPushToken;
    }

    public boolean areNotificationsEnabled() {
        return mNotificationsEnabled;
    }
}
