package com.zenririx.android.minutapominute.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings part of the setup that SetupService stores through
 * SharedPrefsData.saveSetupData. Read with Gson from the setup response, so the field names are
 * the JSON names; a missing field takes the default of its getter.
 */
public class SetupData {

    // Without a value in the setup, a new audio queue takes the first 10 timeline rows: one page,
    // as MainActivity reads a list of at least this many rows as a timeline that goes on.
    private static final int DEFAULT_AUDIO_QUEUE_COUNT = 10;
    // Without a value in the setup, OneSignal's limit of topic tags per device.
    private static final int DEFAULT_NOTIF_LIMIT = 50;

    // category ids left out of the main and important timelines unless sport news are on
    public List<String> excludableCategories;
    // category ids the reader can get important notifications for
    public List<String> notifyCategories;
    public Integer notifLimit;
    public Integer audioQueueCount;
    public Boolean adsEnabled;
    // Android ids of the devices that get the developer menu, and the post it opens
    public List<String> developerDeviceIds;
    public String testPostId;

    public List<String> getExcludablesCategories() {
        return excludableCategories == null ? new ArrayList<String>() : excludableCategories;
    }

    public List<String> getNotifyCategories() {
        return notifyCategories == null ? new ArrayList<String>() : notifyCategories;
    }

    public int getNotifLimit() {
        return notifLimit == null ? DEFAULT_NOTIF_LIMIT : notifLimit;
    }

    public int getAudioQueueCount() {
        return audioQueueCount == null ? DEFAULT_AUDIO_QUEUE_COUNT : audioQueueCount;
    }

    /**
     * Ads show only when the setup turns them on.
     */
    public boolean isAdsEnabled() {
        return adsEnabled != null && adsEnabled;
    }

    public List<String> getDeveloperDeviceIds() {
        return developerDeviceIds == null ? new ArrayList<String>() : developerDeviceIds;
    }

    public String getTestPostId() {
        return testPostId;
    }
}
