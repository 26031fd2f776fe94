package com.zenririx.android.minutapominute.data;

import android.text.TextUtils;

/**
 * The reading statistics (Beam) tracker of the setup, stored through SharedPrefsData.saveTracker.
 * Read with Gson, so the field names are the JSON names.
 */
public class Tracker {

    // base URL of the tracker's REST API, ending in "/"
    public String url;
    // whether the setup lets the app send its reading events
    public Boolean sendBeamEvents;

    public String getUrl() {
        return url;
    }

    /**
     * Events are sent only when the setup allows it and names a tracker to send them to.
     */
    public boolean shouldSendBeamEvents() {
        return sendBeamEvents != null && sendBeamEvents && !TextUtils.isEmpty(url);
    }
}
