package com.zenririx.android.minutapominute.ui;

import static com.zenririx.android.minutapominute.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrendingTopicsActivityTest {

    @Rule
    public AppRule app = new AppRule();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerAndHeaderChipListTheTrendingTopicsAndARowOpensItsTimeline() {
        MainActivity home = app.start(MainActivity.class);
        tap(home.findViewById(R.id.menu_trending));
        TrendingTopicsActivity trending = (TrendingTopicsActivity) app.startNext();

        RecyclerView list = trending.findViewById(R.id.recyclerView);
        int expected = app.server.content().trendingTopics().size();
        assertEquals(expected, list.getAdapter().getItemCount());
        assertEquals(View.GONE, trending.findViewById(R.id.no_connection_holder).getVisibility());
        View first = list.getChildAt(0);
        JsonObject topic = app.server.content().trendingTopics().get(0);
        assertEquals(topic.get("name").getAsString(), text(first, R.id.trending_topic_name));
        assertEquals(app.server.content().category(topic.get("category").getAsString()).get("name").getAsString(),
                text(first, R.id.trending_topic_label));

        tap(first.findViewById(R.id.holder));
        MainActivity topicScreen = (MainActivity) app.startNext();
        assertEquals(topic.get("id").getAsString(), topicScreen.getTopicId());

        // The header's "more" chip opens the same screen.
        ViewGroup chips = home.findViewById(R.id.tagsHolder);
        View more = chips.getChildAt(chips.getChildCount() - 1);
        assertEquals(home.getString(R.string._more), text(more, R.id.topicTitle));
        tap(more);
        assertTrue(app.startNext() instanceof TrendingTopicsActivity);
    }

    @Test
    public void withoutTrendingTopicsTheEmptyStateShows() {
        for (JsonElement topic : app.server.content().array("topics")) {
            topic.getAsJsonObject().add("trendingOrder", JsonNull.INSTANCE);
        }
        app.start(MainActivity.class);
        TrendingTopicsActivity trending = app.start(TrendingTopicsActivity.class);
        assertEquals(View.VISIBLE, trending.findViewById(R.id.no_connection_holder).getVisibility());
        assertEquals(trending.getString(R.string.trending_topics_no_data_title),
                ((TextView) trending.findViewById(R.id.no_connection_title)).getText().toString());
    }
}
