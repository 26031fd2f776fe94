// Stand-in for the OneSignal SDK's com.onesignal.OSNotification (4.x), not served here: a
// received push with the additional data the app sent with it.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    private final JSONObject mAdditionalData;

    OSNotification(JSONObject additionalData) {
        mAdditionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return mAdditionalData;
    }
}
