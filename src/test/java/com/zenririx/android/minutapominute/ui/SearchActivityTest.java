/*
 * Exercises the search screen opened from home's search button: the popular-topics state, typed
 * queries with their delay, the keyboard's search key, short queries, empty and offline results,
 * paged loading, and row actions that need a login. rows reads the list by binding every adapter
 * position into a fresh holder and turning it into a short label. Post rows are mapped back to ids
 * by matching their text against the test server's content. A queued started service is the sign
 * these tests use that a search was issued. awaitDebounce idles until the typed text's delayed
 * search has shown up.
 */
package com.zenririx.android.minutapominute.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.DennikUser;
import com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity;
import com.zenririx.android.minutapominute.ui.mpm.TimelineAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Starts home and clicks its search button; startNext turns the requested screen into the
     * SearchActivity.
     */
    private SearchActivity openSearch() {
        MainActivity main = app.start(MainActivity.class);
        main.findViewById(R.id.search_click).performClick();
        return (SearchActivity) app.startNext();
    }

    private static RecyclerView list(SearchActivity search) {
        return search.findViewById(R.id.recycler);
    }

    /** The rows as text, each bound in a holder of its own: a header's spoken label, a topic's name or a post's id. */
    private List<String> rows(SearchActivity search) {
        RecyclerView recycler = list(search);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is created and bound for each position, so items outside the laid-out
            // area are read too, e.g. the loader row at the end of a long page.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            // Checks run from the most specific view id down. A row with none of these ids is
            // taken to be the loading row.
            if (row.findViewById(R.id.mpm_holder) != null) {
                rows.add("post " + postId(((TextView) row.findViewById(R.id.mpm_text)).getText().toString()));
            } else if (row.findViewById(R.id.tagsHolder) != null) {
                rows.add("chips " + ((ViewGroup) row.findViewById(R.id.tagsHolder)).getChildCount());
            } else if (row.findViewById(R.id.topicTitle) != null) {
                rows.add("topic " + ((TextView) row.findViewById(R.id.topicTitle)).getText());
            } else if (row.findViewById(R.id.title) != null) {
                // Headers are reported by their content description, read after building the row's
                // accessibility node, e.g. "Správy . 2 z 2 . obsahuje 2 položky".
                row.createAccessibilityNodeInfo();
                rows.add(String.valueOf(row.getContentDescription()));
            } else {
                rows.add("loader");
            }
        }
        return rows;
    }

    /**
     * Strips tags from each post's html and looks for its first 20 characters in the row's text.
     * Each post's stripped html needs at least 20 characters. A row matching no post yields "post
     * null".
     */
    private String postId(String text) {
        for (com.google.gson.JsonElement post : app.server.content().array("posts")) {
            String html = post.getAsJsonObject().get("html").getAsString().replaceAll("<[^>]+>", "");
            if (text.contains(html.substring(0, 20))) {
                return post.getAsJsonObject().get("id").getAsString();
            }
        }
        return null;
    }

    /** The query field waits a second on its own timer thread; this waits for what it posts. */
    private void awaitDebounce(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds. Unlike Rows.await, it does not fail on timeout;
        // it settles anyway and leaves the verdict to the assertions that follow.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            app.idle();
        }
        app.settle();
    }

    private static boolean searchStarted() {
        // Peeks, so the service stays queued for the app's own settling to run.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
    }

    /**
     * The search key searches at once: the rows it shows are returned. The typed text's own search
     * repeats it a second later; it is let run, so that nothing is left pending.
     */
    private List<String> imeSearch(SearchActivity search, String query) throws InterruptedException {
        EditText field = search.findViewById(R.id.search_edittext);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        List<String> rows = rows(search);
        // Below three characters no delayed search starts, so there is nothing to wait for; "ta"
        // returns at once, while "tatry" waits.
        if (query.length() >= 3) {
            awaitDebounce(SearchActivityTest::searchStarted);
        }
        return rows;
    }

    @Test
    public void typingAWordShowsItsTopicAndPostsAndTheTopicOpens() throws Exception {
        SearchActivity search = openSearch();
        // Before any typing, the list is the popular-topics header and one row of 6 chips.
        assertEquals(List.of("Populárne témy . obsahuje 6 položiek", "chips 6"), rows(search));

        EditText field = search.findViewById(R.id.search_edittext);
        field.setText("TATRY");
        app.idle();
        // Right after setText only the delay is running, so no search service has been requested
        // yet.
        assertFalse(searchStarted());
        awaitDebounce(SearchActivityTest::searchStarted);

        // A query of "TATRY" gives one topic and two posts under their two headers.
        assertEquals(List.of("Téma . 1 z 2 . obsahuje 1 položku", "topic Vysoké Tatry",
                "Správy . 2 z 2 . obsahuje 2 položky", "post 1023", "post 1013"), rows(search));

        // Child 1 is the topic row; it opens a MainActivity whose timeline holds that topic's two
        // posts.
        list(search).getChildAt(1).performClick();
        assertEquals(List.of("1023", "1013"), timeline((MainActivity) app.startNext()));

        search.findViewById(R.id.search_clear).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(List.of("Populárne témy . obsahuje 6 položiek", "chips 6"), rows(search));
        app.idle();
        ((ViewGroup) list(search).getChildAt(1)).getChildAt(5).performClick();
        assertEquals(List.of("1023", "1013"), timeline((MainActivity) app.startNext()));
    }

    /**
     * Reads ids from the adapter's listData, so every loaded post counts, whether laid out or not.
     */
    private static List<String> timeline(MainActivity topic) {
        StickyListHeadersListView timeline = topic.findViewById(android.R.id.list);
        List<String> ids = new ArrayList<>();
        for (TimelineAdapter.UiPost post : ((TimelineAdapter) timeline.getAdapter()).listData) {
            ids.add(post.itemId);
        }
        return ids;
    }

    @Test
    public void shortQueriesSearchNothingAndEmptyOrOfflineSearchesSayWhy() throws Exception {
        SearchActivity search = openSearch();
        View empty = search.findViewById(R.id.no_connection_holder);

        // "ta" sent with the search key keeps the popular topics and issues no search.
        assertEquals(List.of("Populárne témy . obsahuje 6 položiek", "chips 6"), imeSearch(search, "ta"));
        assertFalse(searchStarted());

        // Five rows: two headers, one topic and two posts.
        assertEquals(5, imeSearch(search, "tatry").size());
        // Below three characters the results go at once.
        ((EditText) search.findViewById(R.id.search_edittext)).setText("ta");
        assertEquals(List.of("Populárne témy . obsahuje 6 položiek", "chips 6"), rows(search));

        imeSearch(search, "xyzqw");
        // "xyzqw" matches nothing, so the empty holder replaces the list and shows the
        // empty-search title.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list(search).getVisibility());
        assertEquals(search.getString(R.string.search_empty_title), ((TextView) search.findViewById(R.id.no_connection_title)).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app counts as offline; typing "tatry" then shows the bottom
        // banner after the delay, and no search is queued.
        shadowOf(cm).setActiveNetworkInfo(null);
        View banner = search.findViewById(R.id.no_connection_bottom_holder);
        ((EditText) search.findViewById(R.id.search_edittext)).setText("tatry");
        awaitDebounce(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(searchStarted());
    }

    @Test
    public void nextPagesLoadNearTheEndUntilAllAreShown() throws Exception {
        // The page size is set before the screen opens. The first page then holds 4 posts and a
        // loader row, and the 9 matching posts take three requests: 4, 4 and 1.
        app.server.content().object("settings").addProperty("searchPageSize", 4);
        SearchActivity search = openSearch();
        // "pre" is in one topic name and nine posts.
        ((EditText) search.findViewById(R.id.search_edittext)).setText("pre");
        awaitDebounce(SearchActivityTest::searchStarted);
        List<String> rows = rows(search);
        assertEquals(List.of("Téma . 1 z 2 . obsahuje 1 položku", "topic Prezidentské voľby 2024"), rows.subList(0, 2));
        // Index 2 is the posts header, so posts start at index 3.
        assertEquals(List.of("post 1026", "post 1024", "post 1020", "post 1019"), rows.subList(3, 7));
        assertEquals("loader", rows.get(rows.size() - 1));

        RecyclerView recycler = list(search);
        // Each pass jumps to the last row, idles so it lays out, and scrolls one pixel to make a
        // scroll event near the end; settle then lets the page arrive. The request count below
        // shows that three search requests were made in all.
        for (int page = 0; page < 3; page++) {
            recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
            app.idle();
            recycler.scrollBy(0, 1);
            app.settle();
        }
        rows = rows(search);
        assertEquals(List.of("Téma . 1 z 2 . obsahuje 1 položku", "topic Prezidentské voľby 2024", "Správy . 2 z 2 . obsahuje 9 položiek",
                "post 1026", "post 1024", "post 1020", "post 1019", "post 1017", "post 1016", "post 1015", "post 1004", "post 1003"), rows);
        assertEquals(3, app.server.requests().stream().filter(r -> r.endsWith("/api/v1/search")).count());
    }

    @Test
    public void rowsShareAndBookmarkAfterLogin() throws Exception {
        SearchActivity search = openSearch();
        imeSearch(search, "tatry");
        // Child 3 is the first post row, post 1023, below two headers and one topic.
        View post = list(search).getChildAt(3);

        post.findViewById(R.id.shareIconClickHolder).performClick();
        ShareView share = search.findViewById(R.id.share_view);
        assertTrue(share.isOpened());
        // Back closes the open sheet and leaves the screen up.
        search.onBackPressed();
        assertFalse(share.isOpened());

        post.findViewById(R.id.bookmarkIconClickHolder).performClick();
        // Logged out, a bookmark asks for RegisterLauncherActivity for a result, and nothing is
        // stored on the server.
        ShadowActivity.IntentForResult login = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(RegisterLauncherActivity.class.getName(), login.intent.getComponent().getClassName());
        assertFalse(app.server.bookmarks("jana.novakova@example.sk").stream().anyMatch(b -> b.url.contains("1023")));

        DennikUser user = new DennikUser();
        user.id = "1";
        user.email = "jana.novakova@example.sk";
        user.token = "token-jana-1";
        // The user is saved as a completed login would save them. RESULT_LOGGED_IN is then
        // delivered, after which the bookmark for 1023 reaches the server and the toast holder
        // shows.
        BaseApplication.getInstance().getAppData().saveLoggedUser(user);
        shadowOf(search).receiveResult(login.intent, RegisterLauncherActivity.RESULT_LOGGED_IN, null);
        app.settle();
        assertTrue(app.server.bookmarks("jana.novakova@example.sk").stream().anyMatch(b -> b.url.contains("1023")));
        assertEquals(View.VISIBLE, search.findViewById(R.id.toast_holder).getVisibility());
    }
}
