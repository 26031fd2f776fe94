/*
 * Checks the trending-topics screen. Its rows match the server's trending topics, a row opens that
 * topic's timeline, and home's last header chip leads to the screen. The empty and single-topic
 * cases come from nulling topics' trendingOrder in the server content before the app starts, then
 * starting home and the trending screen directly.
 */
package com.zenririx.android.minutapominute.ui;

import static com.zenririx.android.minutapominute.Taps.tap;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.zenririx.android.minutapominute.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrendingTopicsActivityTest {

    @Rule
    public AppRule app = new AppRule();

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerAndHeaderChipListTheTrendingTopicsAndARowOpensItsTimeline() {
        MainActivity home = app.start(MainActivity.class);
        tap(home.findViewById(R.id.menu_trending));
        TrendingTopicsActivity trending = (TrendingTopicsActivity) app.startNext();
        RecyclerView list = trending.findViewById(R.id.recyclerView);
        // One row per trending topic in the server content.
        assertEquals(app.server.content().trendingTopics().size(), list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Prezidentské voľby 2024", text(first, R.id.trending_topic_name));
        assertEquals("Slovensko", text(first, R.id.trending_topic_label));
        tap(first.findViewById(R.id.holder));
        // A row's holder opens MainActivity scoped to topic "101".
        assertEquals("101", ((MainActivity) app.startNext()).getTopicId());

        // The header's "more" chip opens the same screen.
        ViewGroup chips = home.findViewById(R.id.tagsHolder);
        // The last child of the header's chip row is the "more" chip.
        View more = chips.getChildAt(chips.getChildCount() - 1);
        assertEquals(home.getString(R.string._more), text(more, R.id.topicTitle));
        tap(more);
        assertTrue(app.startNext() instanceof TrendingTopicsActivity);
    }

    @Test
    public void withoutTrendingTopicsTheEmptyStateShows() {
        for (JsonElement topic : app.server.content().array("topics")) {
            // A JSON null trendingOrder takes a topic out of the trending list; here every topic
            // gets one.
            topic.getAsJsonObject().add("trendingOrder", JsonNull.INSTANCE);
        }
        app.start(MainActivity.class);
        TrendingTopicsActivity trending = app.start(TrendingTopicsActivity.class);
        assertEquals(View.VISIBLE, trending.findViewById(R.id.no_connection_holder).getVisibility());
    }

    @Test
    public void aSingleTrendingTopicIsListed() {
        // The data's first topic is its first trending one.
        JsonArray topics = app.server.content().array("topics");
        // The loop starts at 1, so only topic 0 keeps its trendingOrder.
        for (int i = 1; i < topics.size(); i++) {
            topics.get(i).getAsJsonObject().add("trendingOrder", JsonNull.INSTANCE);
        }
        app.start(MainActivity.class);
        TrendingTopicsActivity trending = app.start(TrendingTopicsActivity.class);
        assertEquals(1, ((RecyclerView) trending.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, trending.findViewById(R.id.no_connection_holder).getVisibility());
    }
}
