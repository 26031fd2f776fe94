package com.zenririx.android.minutapominute.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.data.SharedPrefsData;
import com.zenririx.android.minutapominute.models.DennikUser;
import com.zenririx.android.minutapominute.models.NotificationData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import localserver.Store;

@RunWith(RobolectricTestRunner.class)
public class TopicFollowsSyncServiceTest {

    private static final String EMAIL = "jana.novakova@example.sk";

    @Rule
    public AppRule app = new AppRule();

    private static SharedPrefsData prefs() {
        return BaseApplication.getInstance().getSharedPrefsData();
    }

    private static NotificationData notifications() {
        return prefs().getNotificationsData();
    }

    private static void logIn() {
        DennikUser user = new DennikUser();
        user.id = "1";
        user.email = EMAIL;
        user.token = "token-jana-1";
        BaseApplication.getInstance().getAppData().saveLoggedUser(user);
    }

    @Test
    public void theFirstSyncOnHomeResumeSendsLocalFollowsThenTakesTheServers() {
        // Followed while logged out: 103 with all posts, 105 only in the history.
        notifications().addTopic("103", 30);
        prefs().addFollowedTopicToHistory("105");
        logIn();

        app.start(MainActivity.class);

        Map<String, String> server = app.server.follows(EMAIL);
        assertEquals("30", server.get("tag.103"));
        assertEquals("0", server.get("tag.105"));
        assertEquals("30", server.get("tag.101"));
        assertEquals(Integer.valueOf(30), notifications().getTopicNotificationValue("101"));
        assertEquals(Integer.valueOf(20), notifications().getTopicNotificationValue("104"));
        assertEquals(Integer.valueOf(30), notifications().getTopicNotificationValue("103"));
        assertFalse(notifications().isTopicNotificationEnabled("105"));
        assertTrue(prefs().getHistoricalFollowedTopics().contains("105"));
        assertTrue(BaseApplication.getInstance().getLoggedUser().isFirstTopicFollowSyncDone());
    }

    @Test
    public void laterSyncsApplyTheServersLevelsAndDropWhatItLacks() {
        logIn();
        BaseApplication.getInstance().getLoggedUser().saveFirstTopicFollowSyncDone(BaseApplication.getInstance());
        Store.User user = app.server.store().findUser(EMAIL);
        user.follows.clear();
        app.server.store().follow(user, "tag.101", "0", "mpmapp");
        app.server.store().follow(user, "tag.102", "20", "mpmapp");
        app.server.store().follow(user, "tag.103", "30", "mpmapp");
        app.server.store().follow(user, "tag.104", "15", "mpmapp");
        app.server.store().follow(user, "tag.105", null, "mpmapp");
        // A tag the news server no longer knows.
        app.server.store().follow(user, "tag.199", "30", "mpmapp");
        notifications().addTopic("101", 30);
        notifications().addTopic("102", 30);
        notifications().addTopic("105", 30);
        notifications().addTopic("106", 20);

        TopicFollowsSyncService.loadFollowsIfNeeded(BaseApplication.getInstance());
        app.settle();

        assertNull(notifications().getTopicNotificationValue("101"));
        assertTrue(prefs().getHistoricalFollowedTopics().contains("101"));
        assertEquals(Integer.valueOf(20), notifications().getTopicNotificationValue("102"));
        assertEquals(Integer.valueOf(30), notifications().getTopicNotificationValue("103"));
        assertEquals(Integer.valueOf(20), notifications().getTopicNotificationValue("104"));
        // A follow without a level keeps the local one and sends it.
        assertEquals(Integer.valueOf(30), notifications().getTopicNotificationValue("105"));
        assertEquals("30", app.server.follows(EMAIL).get("tag.105"));
        assertNull(notifications().getTopicNotificationValue("106"));
        assertFalse(prefs().getHistoricalFollowedTopics().contains("106"));
        assertNull(notifications().getTopicNotificationValue("199"));
        assertFalse(app.server.follows(EMAIL).containsKey("tag.199"));

        // Within a day no new sync runs.
        app.server.store().follow(user, "tag.106", "30", "mpmapp");
        TopicFollowsSyncService.loadFollowsIfNeeded(BaseApplication.getInstance());
        app.settle();
        assertNull(notifications().getTopicNotificationValue("106"));
    }
}
