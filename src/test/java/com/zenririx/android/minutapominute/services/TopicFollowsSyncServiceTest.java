/*
 * The tests check how TopicFollowsSyncService merges followed topics between the local prefs and
 * the local server's follow store after a login. level() reads the notification level stored
 * locally for a topic, and null means not followed. On the server, follows are keyed "tag." plus
 * the topic id, with the level as a string. The first sync runs when MainActivity starts after
 * login: it sends the local follows, then takes the server's. Later syncs go through
 * loadFollowsIfNeeded and apply the server's levels.
 */
package com.zenririx.android.minutapominute.services;

import static org.junit.Assert.*;

import com.zenririx.android.minutapominute.*;
import com.zenririx.android.minutapominute.data.SharedPrefsData;
import com.zenririx.android.minutapominute.services.newauth.auth.LoginWithPassService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localserver.Store;

@RunWith(RobolectricTestRunner.class)
public class TopicFollowsSyncServiceTest {

    private static final String EMAIL = "jana.novakova@example.sk";

    @Rule
    public AppRule app = new AppRule();

    private static SharedPrefsData prefs() {
        return BaseApplication.getInstance().getSharedPrefsData();
    }

    private static Integer level(String topicId) {
        return prefs().getNotificationsData().getTopicNotificationValue(topicId);
    }

    private void logIn() {
        LoginWithPassService.login(BaseApplication.getInstance(), EMAIL, "Heslo123");
        app.settle();
    }

    @Test
    public void theFirstSyncOnHomeResumeSendsLocalFollowsThenTakesTheServers() {
        // Followed while logged out: 103 with all posts, 105 only in the history.
        prefs().getNotificationsData().addTopic("103", 30);
        prefs().addFollowedTopicToHistory("105");
        logIn();
        app.start(MainActivity.class);

        // Followed topic 103 is sent with its level 30, and 105, known only from the history, is
        // sent as level 0.
        assertEquals("30", app.server.follows(EMAIL).get("tag.103"));
        assertEquals("0", app.server.follows(EMAIL).get("tag.105"));
        // Topics 101 and 104 come from the server's existing follows for the user, which this test
        // does not set.
        assertEquals(Integer.valueOf(30), level("101"));
        assertEquals(Integer.valueOf(20), level("104"));
        assertEquals(Integer.valueOf(30), level("103"));
        // Topic 105, sent as 0, stays unfollowed locally but is kept in the history.
        assertNull(level("105"));
        assertTrue(prefs().getHistoricalFollowedTopics().contains("105"));
        assertTrue(BaseApplication.getInstance().getLoggedUser().isFirstTopicFollowSyncDone());
    }

    @Test
    public void laterSyncsApplyTheServersLevelsAndDropWhatItLacks() {
        logIn();
        // Marking the first sync as done makes this run take the later-sync path.
        BaseApplication.getInstance().getLoggedUser().saveFirstTopicFollowSyncDone(BaseApplication.getInstance());
        Store store = app.server.store();
        Store.User user = store.findUser(EMAIL);
        user.follows.clear();
        // Each pair is a topic id and the level stored on the server. Topic 105 has no level, and
        // 199 has one but no longer exists as a topic.
        String[][] follows = {{"101", "0"}, {"102", "20"}, {"103", "30"}, {"104", "15"}, {"105", null}, {"199", "30"}};
        for (String[] follow : follows) {
            store.follow(user, "tag." + follow[0], follow[1], "mpmapp");
        }
        for (String topicId : new String[]{"101", "102", "105"}) {
            prefs().getNotificationsData().addTopic(topicId, 30);
        }
        // Topic 106 is followed only locally and is absent from the server's list.
        prefs().getNotificationsData().addTopic("106", 20);

        TopicFollowsSyncService.loadFollowsIfNeeded(BaseApplication.getInstance());
        app.settle();
        // Level 0: unfollowed, kept in the history.
        assertNull(level("101"));
        assertTrue(prefs().getHistoricalFollowedTopics().contains("101"));
        assertEquals(Integer.valueOf(20), level("102"));
        assertEquals(Integer.valueOf(30), level("103"));
        // An unknown level counts as only important.
        assertEquals(Integer.valueOf(20), level("104"));
        // A follow without a level keeps the local one and sends it.
        assertEquals(Integer.valueOf(30), level("105"));
        assertEquals("30", app.server.follows(EMAIL).get("tag.105"));
        assertNull(level("106"));
        // Unlike 101, which was unfollowed with level 0, topic 106 is dropped without entering the
        // history.
        assertFalse(prefs().getHistoricalFollowedTopics().contains("106"));
        // 199 no longer exists on the news server.
        assertNull(level("199"));
        assertFalse(app.server.follows(EMAIL).containsKey("tag.199"));
    }
}
