package com.zenririx.android.minutapominute.data;

/**
 * The canonical URLs that listing sessions of the reading statistics report for the app's own
 * lists, from the setup; stored through SharedPrefsData.saveTrackerListingUrls. Read with Gson, so
 * the field names are the JSON names.
 */
public class TrackerListingUrls {

    public String timeline;
    public String timelineImportant;
    public String bookmarks;

    public String getTimelineListingUrl() {
        return timeline;
    }

    public String getTimelineImportantListingUrl() {
        return timelineImportant;
    }

    public String getBookmarkListingUrl() {
        return bookmarks;
    }
}
