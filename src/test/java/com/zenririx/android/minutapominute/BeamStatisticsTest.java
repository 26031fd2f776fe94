/*
 * Robolectric tests of the reading statistics: they drive the timeline and post detail screens,
 * then check which events reached the fake server, which session rows Realm still stores, and
 * which app session the application reports. Posts are opened by clicking their timeline row and
 * finishing the page load by hand. A stored session's counted seconds are read by reflection, and
 * the server's received events are filtered by type or post. The application's last-use time is
 * backdated so the 15-minute inactivity rule can be reached without waiting. Each test relies on
 * the AppRule for its fake server and for settling pending work.
 */
package com.zenririx.android.minutapominute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenririx.android.minutapominute.models.BeamArticleSession;
import com.zenririx.android.minutapominute.models.BeamSync;
import com.zenririx.android.minutapominute.services.newauth.auth.LoginWithPassService;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;
import com.zenririx.android.minutapominute.ui.Rows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class BeamStatisticsTest {

    /**
     * As a JUnit rule this wraps every test, giving it the fake server plus the start and settle
     * helpers used throughout.
     */
    @Rule
    public AppRule app = new AppRule();

    /** Opens the post from its timeline row; the host has loaded the detail's page. */
    private ActivityController<NewMpmDetailActivity> read(MainActivity main, String postId) {
        // The click only records the detail's start intent, so it is taken from the shadow
        // application and the detail is built from it by hand.
        Rows.row(app, main, postId).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<NewMpmDetailActivity> detail = Robolectric.buildActivity(NewMpmDetailActivity.class, intent).setup();
        app.settle();
        WebView web = detail.get().findViewById(R.id.webview);
        // The shadow WebView never finishes a load on its own, so the detail's client is told
        // directly that the page finished.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///");
        return detail;
    }

    private void close(ActivityController<NewMpmDetailActivity> detail) {
        // Finishing before the lifecycle calls makes the activity go through pause and destroy as
        // a real close; settling then lets the resulting work reach the fake server before
        // anything is asserted.
        detail.get().finish();
        detail.pause().stop().destroy();
        app.settle();
    }

    /** The seconds the open session of the post has counted (the detail's timer runs on its own thread). */
    private static int timeSpent(String postId) {
        Realm realm = Realm.getDefaultInstance();
        try {
            BeamArticleSession session = realm.where(BeamArticleSession.class).equalTo("postId", postId).findFirst();
            // Returns -1 when the post has no session row yet, so an await on at least 1 keeps
            // waiting instead of failing.
            if (session == null) {
                return -1;
            }
            // The value is copied out with getInt before the finally block closes the Realm,
            // because the managed object can't be read after that.
            Field field = BeamArticleSession.class.getDeclaredField("timeSpent");
            field.setAccessible(true);
            return field.getInt(session);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            realm.close();
        }
    }

    private List<JsonObject> sent(String type) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement event : app.server.beamEvents()) {
            if (type.equals(event.getAsJsonObject().get("type").getAsString())) {
                events.add(event.getAsJsonObject());
            }
        }
        return events;
    }

    /**
     * Null means no article event was sent for the post, which the tests use to assert that
     * nothing has gone yet.
     */
    private JsonObject sentArticle(String postId) {
        for (JsonObject event : sent("article")) {
            if (postId.equals(event.get("post_id").getAsString())) {
                return event;
            }
        }
        return null;
    }

    /** The app was last used that long ago. */
    private static void lastUsedAgo(long ms) throws ReflectiveOperationException {
        // Sets the application's private last-use time to now minus the given milliseconds; for
        // example 15 * 60 * 1000 puts the last use exactly 15 minutes back.
        Field field = BaseApplication.class.getDeclaredField("mBeamSessionLastDate");
        field.setAccessible(true);
        field.set(BaseApplication.getInstance(), new Date(System.currentTimeMillis() - ms));
    }

    private static int eventsToSync() {
        Realm realm = Realm.getDefaultInstance();
        // The number of stored events BeamSync still has to send; 0 after a send shows they were
        // marked sent.
        int count = BeamSync.getEventsToSync(realm).size();
        realm.close();
        return count;
    }

    @Test
    public void readPostsAreSentWithTheirTimesWhenTheDetailClosesAndPastTheInactivityLimit() throws Exception {
        // A subscribed, logged-in user, so the sent events carry the user id 1 and the
        // subscription ids s1 checked below.
        app.subscribe("jana.novakova@example.sk");
        LoginWithPassService.login(RuntimeEnvironment.getApplication(), "jana.novakova@example.sk", "Heslo123");
        app.settle();
        // Back on the timeline once the setup has named its listing URL.
        ActivityController<MainActivity> timeline = Robolectric.buildActivity(MainActivity.class).setup();
        app.settle();
        timeline.pause().resume();
        MainActivity main = timeline.get();
        // Kept to check that events carry the app session they were recorded in, and that the
        // inactivity gap replaces it.
        String appSession = BaseApplication.getInstance().getBeamSessionId();

        // The first post is read and closed: its session goes at once.
        ActivityController<NewMpmDetailActivity> first = read(main, "1026");
        // Waits for the detail's timer thread to count at least one second, so time_spent can't be
        // 0.
        Rows.await(() -> timeSpent("1026") >= 1);
        close(first);
        JsonObject event = sentArticle("1026");
        assertTrue(event.get("time_spent").getAsInt() >= 1);
        assertEquals(appSession, event.get("app_session_id").getAsString());
        assertEquals("https://newsportal.example/minuta/1026", event.get("url").getAsString());
        assertEquals("1", event.get("user_id").getAsString());
        assertEquals("s1", event.get("subscription_ids").getAsString());
        assertEquals(false, event.get("opened_from_notification").getAsBoolean());

        // The second stays open while the app is away for 15 minutes.
        ActivityController<NewMpmDetailActivity> second = read(main, "1025");
        Rows.await(() -> timeSpent("1025") >= 1);
        // The detail is stopped but not closed, and only the last-use time is backdated: nothing
        // is sent until the app comes back and sees the gap.
        second.pause().stop();
        lastUsedAgo(15 * 60 * 1000);
        assertNull(sentArticle("1025"));
        second.start().resume();
        app.settle();
        event = sentArticle("1025");
        assertTrue(event.get("time_spent").getAsInt() >= 1);
        assertEquals(appSession, event.get("app_session_id").getAsString());
        // The timeline's listing session went with it; reading goes on in a new app session.
        assertEquals("https://newsportal.example/minuta", sent("listing").get(0).get("url").getAsString());
        assertNotEquals(appSession, BaseApplication.getInstance().getBeamSessionId());
        // The still-open post starts counting again from 0 in the new app session, and no unsent
        // events are left over.
        assertEquals(0, timeSpent("1025"));
        assertEquals(0, eventsToSync());
        second.pause().stop().destroy();
        timeline.pause().stop().destroy();
    }

    @Test
    public void anOfflineSyncKeepsTheEventsForTheNextSync() {
        MainActivity main = app.start(MainActivity.class);
        ActivityController<NewMpmDetailActivity> detail = read(main, "1026");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the send on close can't happen, so the event stays stored as one
        // to sync.
        shadowOf(cm).setActiveNetworkInfo(null);
        close(detail);
        assertNull(sentArticle("1026"));
        assertEquals(1, eventsToSync());

        // The next start sends what waited, and marks it sent.
        shadowOf(cm).setActiveNetworkInfo(online);
        // Calling onCreate again acts as a new app start, which sends the waiting events now that
        // the network is back.
        BaseApplication.getInstance().onCreate();
        app.settle();
        assertNotNull(sentArticle("1026"));
        assertEquals(0, eventsToSync());
    }

    @Test
    public void sessionsExpireAfter15MinutesAndTheStartSyncsAllWithAudioInterrupted() throws Exception {
        app.start(MainActivity.class);
        BaseApplication application = BaseApplication.getInstance();
        String appSession = application.getBeamSessionId();
        Realm realm = Realm.getDefaultInstance();
        // A stored reading session made directly, without opening the post's detail.
        BeamArticleSession.createSession(realm, null, "1026", null, false, false, null, false);

        // Under 15 minutes nothing is finished.
        lastUsedAgo(15 * 60 * 1000 - 1000);
        application.updateBeamSessionIfNeeded();
        app.settle();
        assertEquals(appSession, application.getBeamSessionId());
        assertEquals(1, BeamArticleSession.getAllSessions(realm).size());
        assertTrue(app.server.beamEvents().isEmpty());

        // At 15 minutes the sessions are sent and a new app session starts.
        lastUsedAgo(15 * 60 * 1000);
        application.updateBeamSessionIfNeeded();
        app.settle();
        assertNotEquals(appSession, application.getBeamSessionId());
        assertEquals(0, BeamArticleSession.getAllSessions(realm).size());
        assertNotNull(sentArticle("1026"));
        assertTrue(sent("audio").isEmpty());

        // A start finishes every stored session; a listening one is reported interrupted.
        String reading = BeamArticleSession.createSession(realm, null, "1022", null, false, false, null, false).getId();
        // This session differs from the first in its audio id and flags; only this one produces an
        // audio event.
        String listening = BeamArticleSession.createSession(realm, null, "1023", "a1023", false, true, null, true).getId();
        // No backdating here: onCreate finishes every stored session whatever its age.
        application.onCreate();
        app.settle();
        assertEquals(0, BeamArticleSession.getAllSessions(realm).size());
        assertEquals(reading, sentArticle("1022").get("id").getAsString());
        assertEquals(listening, sentArticle("1023").get("id").getAsString());
        List<JsonObject> audio = sent("audio");
        assertEquals(1, audio.size());
        assertEquals("interrupted", audio.get(0).get("action").getAsString());
        assertEquals(listening, audio.get(0).get("session_id").getAsString());
        realm.close();
    }
}
