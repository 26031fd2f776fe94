/*
 * Checks two things that run on the main screen's start: when the ad consent is asked and the ad
 * rows appear, and what is logged to analytics. The ad test relies on state shared across starts:
 * the setup object served by the local server, the open counter in shared preferences and the
 * mRequestAddConsent flag in app data. Analytics events are not sent anywhere; they are read back
 * from Robolectric's log under the FirebaseAnalytics tag.
 */
package com.zenririx.android.minutapominute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.ump.UserMessagingPlatform;
import com.zenririx.android.minutapominute.ui.Rows;
import com.zenririx.android.minutapominute.ui.mpm.TimelineAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class AdConsentAndAnalyticsTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * The post at the given list position is looked up through TimelineAdapter, then its rendered
     * row; the result is that row's ad holder visibility.
     */
    private int adRowVisibility(MainActivity main, int position) {
        StickyListHeadersListView list = main.findViewById(android.R.id.list);
        String postId = ((TimelineAdapter) list.getAdapter()).getItem(position).itemId;
        return Rows.row(app, main, postId).findViewById(R.id.advertisingHolder).getVisibility();
    }

    @Test
    public void consentIsAskedFromTheThirdOpenAndThenTheAdRowsShow() {
        // Ads must be enabled in the served setup, or no ad row would show whatever the consent.
        app.server.content().object("setup").addProperty("adsEnabled", true);
        BaseApplication application = BaseApplication.getInstance();

        // First open: no consent asked, so no ads may be requested.
        MainActivity first = app.start(MainActivity.class);
        assertTrue(application.getAppData().mRequestAddConsent);
        assertFalse(UserMessagingPlatform.getConsentInformation(first).canRequestAds());
        assertEquals(View.GONE, adRowVisibility(first, 2));

        // Third open: the consent runs once, then the ad rows (the third, then every tenth) show.
        application.getSharedPrefsData().increaseAppOpen();
        // The open counter is raised directly, so only one more start is needed to reach the open
        // that asks for consent.
        application.getSharedPrefsData().increaseAppOpen();
        MainActivity third = app.start(MainActivity.class);
        assertFalse(application.getAppData().mRequestAddConsent);
        assertEquals(View.VISIBLE, adRowVisibility(third, 2));
        // Position 3, the fourth row, is not an ad row, so its holder stays hidden.
        assertEquals(View.GONE, adRowVisibility(third, 3));
    }

    @Test
    public void screensAndOpenedPostsAreLoggedToAnalytics() {
        MainActivity main = app.start(MainActivity.class);
        // Clicking the row of post 1026 opens it, which logs the view_item event checked below.
        Rows.row(app, main, "1026").performClick();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            logged.add(item.msg);
        }
        assertTrue(logged.contains("event screen_view screen_class=MainTimelineActivity screen_name=Timeline"));
        assertTrue(logged.contains("event view_item content_type=minuta item_id=1026"));
    }
}
