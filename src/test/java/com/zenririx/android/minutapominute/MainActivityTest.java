/*
 * Robolectric tests of the application's start-up and the home timeline, run against the rule's
 * fake server and its content. They check the Realm setup, the open counter and version upgrade
 * steps. They then cover the timeline's order and paging, the pull-to-refresh merge with its
 * unread pill, offline retry, the topic, category and important timelines, and the drawer menu.
 * Post ids are read from the sticky list's TimelineAdapter, and a post's fields from the server
 * content for comparison.
 */
package com.zenririx.android.minutapominute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.zenririx.android.minutapominute.ui.mpm.TimelineAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public AppRule app = new AppRule();

    private static TimelineAdapter adapter(MainActivity activity) {
        StickyListHeadersListView list = activity.findViewById(android.R.id.list);
        return (TimelineAdapter) list.getAdapter();
    }

    private static List<String> ids(MainActivity activity) {
        List<String> ids = new ArrayList<>();
        // Ids come from the adapter's data, not from laid-out rows, so posts outside the visible
        // part count too.
        for (TimelineAdapter.UiPost post : adapter(activity).listData) {
            ids.add(post.itemId);
        }
        return ids;
    }

    private String field(String postId, String name) {
        JsonObject post = app.server.content().post(postId);
        // Null when the post lacks the property, so a missing category fails the equality check
        // instead of throwing.
        return post.has(name) ? post.get(name).getAsString() : null;
    }

    @Test
    public void startUpConfiguresRealmCountsTheOpenAndStartsABeamSession() {
        BaseApplication application = BaseApplication.getInstance();
        assertEquals("mpm.realm", Realm.getDefaultConfiguration().getRealmFileName());
        assertEquals(7, Realm.getDefaultConfiguration().getSchemaVersion());
        // The rule's start already ran onCreate once, so the open count is 1 and the stored
        // previous version code is 30120.
        assertEquals(1, application.getSharedPrefsData().getAppOpensCount());
        assertNotNull(application.getBeamSessionId());
        assertEquals(Integer.valueOf(30120), application.getSharedPrefsData().getPreviousVersionCode());
    }

    @Test
    public void upgradeStepsActOnlyBelowTheirVersion() {
        BaseApplication application = BaseApplication.getInstance();
        android.content.SharedPreferences prefs = application.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);

        // An update from before the audio version shows the audio intro once.
        application.getSharedPrefsData().setShowAudioIntro(false);
        // A stored version below the audio version makes the next onCreate run that upgrade step,
        // which sets the audio intro flag again; afterwards the stored version is back to 30120
        // and the open count is 2.
        prefs.edit().putInt("SharedPreferences_VersionCode", 2150).commit();
        application.onCreate();
        assertTrue(application.getSharedPrefsData().shouldShowAudioIntro());
        assertEquals(Integer.valueOf(30120), application.getSharedPrefsData().getPreviousVersionCode());
        assertEquals(2, application.getSharedPrefsData().getAppOpensCount());

        // From the audio version on, nothing changes.
        application.getSharedPrefsData().setShowAudioIntro(false);
        // 2200 is not below the audio version, so the step is skipped and the flag stays false.
        prefs.edit().putInt("SharedPreferences_VersionCode", 2200).commit();
        application.onCreate();
        assertFalse(application.getSharedPrefsData().shouldShowAudioIntro());
    }

    @Test
    public void homeShowsTheServersNewestPostsFirstAndPagesToTheEnd() {
        MainActivity activity = app.start(MainActivity.class);
        List<String> ids = ids(activity);
        assertEquals("1026", ids.get(0));
        assertEquals(10, ids.size());
        // Each id is numerically smaller than the one before it, so the first page of 10 is newest
        // first.
        for (int i = 1; i < ids.size(); i++) {
            assertTrue(Integer.parseInt(ids.get(i - 1)) > Integer.parseInt(ids.get(i)));
        }

        // Scrolling to three rows from the end loads the next page, until all are loaded.
        StickyListHeadersListView list = activity.findViewById(android.R.id.list);
        // Four scrolls to the last row are enough to load all 26 posts, ending with 1001.
        for (int page = 0; page < 4; page++) {
            list.setSelection(adapter(activity).getCount() - 1);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            app.settle();
        }
        ids = ids(activity);
        assertEquals(26, ids.size());
        assertEquals("1001", ids.get(25));
    }

    @Test
    public void pullToRefreshMergesNewPostsAndTheUnreadPillGoesToTheTop() throws Exception {
        MainActivity activity = app.start(MainActivity.class);
        // A copy of the newest post with a newer id and publication time acts as a post added on
        // the server.
        JsonObject newPost = app.server.content().post("1026").deepCopy();
        newPost.addProperty("id", "1027");
        newPost.addProperty("publishedAt", "2024-05-20T15:10:00+02:00");
        app.server.content().addPost(newPost);

        StickyListHeadersListView list = activity.findViewById(android.R.id.list);
        // The list is scrolled down before the refresh; the merged post is then expected to count
        // once as unread.
        list.setSelection(5);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        // SwipeRefreshLayout keeps its listener in a private field, so it is fetched by reflection
        // and called directly rather than by simulating a swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        app.settle();

        List<String> ids = ids(activity);
        assertEquals("1027", ids.get(0));
        assertEquals(11, ids.size());
        assertEquals(1, activity.mUnreadItemsForCounter.size());
        View pill = activity.findViewById(R.id.unread_holder);
        assertEquals(View.VISIBLE, pill.getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.unread_label)).getText().toString().contains("1"));
        // Tapping the pill clears the unread list.
        pill.performClick();
        assertTrue(activity.mUnreadItemsForCounter.isEmpty());
    }

    @Test
    public void offlineShowsTheErrorAndRetryLoads() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // There is no active network before the screen starts, so its first load fails and shows
        // the error holder.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = app.start(MainActivity.class);
        assertTrue(adapter(activity).listData.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_connection_holder).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The retry button's handler is called directly once the network is back.
        activity.onFullScreenErrorRefreshClick();
        app.settle();
        assertEquals(10, adapter(activity).listData.size());
    }

    @Test
    public void otherTimelinesLoadOnlyTheirPosts() {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity topic = app.start(MainActivity.class, MainActivity.getIntentForTopic(context, "101", "prezidentske-volby-2024", "Prezidentské voľby 2024", false));
        assertFalse(ids(topic).isEmpty());
        for (String id : ids(topic)) {
            // The check matches the quoted id 101 in the post's topics JSON text.
            assertTrue(app.server.content().post(id).get("topics").toString().contains("\"101\""));
        }

        MainActivity.startForCategory(topic, 2, "Svet");
        MainActivity category = (MainActivity) app.startNext();
        assertFalse(ids(category).isEmpty());
        for (String id : ids(category)) {
            assertEquals("2", field(id, "category"));
        }

        MainActivity important = app.start(MainActivity.class, MainActivity.getIntentForImportant(context));
        // Exactly these three posts, in this order.
        assertEquals(List.of("1026", "1022", "1017"), ids(important));

        // Each timeline screen measures the ad width anew from the display.
        int padding = important.getResources().getDimensionPixelSize(R.dimen.default_padding);
        // The ad width is the display width minus the default padding on both sides; for example,
        // a 320 px display with 16 px padding gives 288.
        assertEquals(important.getResources().getDisplayMetrics().widthPixels - 2 * padding, BaseApplication.getInstance().getAppData().mAdvertisingWidth);
    }

    @Test
    public void drawerShowsTheSetupMenuAndItsRowsReloadOrOpenScreens() {
        MainActivity activity = app.start(MainActivity.class);
        ViewGroup menu = activity.findViewById(R.id.menu_items_holder);
        View world = null;
        // Finds the row labelled Svet; if several matched, the loop would keep the last one.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = menu.getChildAt(i).findViewById(R.id.menu_label);
            if ("Svet".contentEquals(label.getText())) {
                world = menu.getChildAt(i);
            }
        }
        assertEquals(10, menu.getChildCount());
        world.performClick();
        app.settle();
        assertFalse(ids(activity).isEmpty());
        for (String id : ids(activity)) {
            assertEquals("2", field(id, "category"));
        }

        // The login and trending rows are checked only by the class names of the intents they
        // start.
        activity.findViewById(R.id.navigation_login_button).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity", login.getComponent().getClassName());
        app.idle();
        activity.findViewById(R.id.menu_trending).performClick();
        assertEquals("com.zenririx.android.minutapominute.ui.TrendingTopicsActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
