/*
 * Tests the bookmarks list and the older, day-grouped bookmarks list against the fake server. It
 * covers loading after the drawer opens them, sharing, opening a post or its web page, archiving
 * or deleting, search filtering, and pull-to-refresh after the server's data has changed behind
 * the screen. Helpers log a user in directly, collect the list's remote ids in adapter order,
 * gather every view with a given id in a tree, and fire the swipe-to-refresh listener. Both
 * screens close themselves when no user is logged in.
 */
package com.zenririx.android.minutapominute.ui.bookmarks.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.zenririx.android.minutapominute.models.DennikUser;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;
import com.zenririx.android.minutapominute.ui.ShareView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

    @Rule
    public AppRule app = new AppRule();

    /** Logs a user of the server's data in, as the login services do. */
    public static void logIn(String id, String email, String token) {
        // Writes the user straight into app data, so no login request reaches the server; the id,
        // e-mail and token are taken from the server's data so that later syncs recognise the
        // user.
        DennikUser user = new DennikUser();
        user.id = id;
        user.email = email;
        user.token = token;
        BaseApplication.getInstance().getAppData().saveLoggedUser(user);
    }

    /** The screen as the drawer's bookmarks row opens it, after its first load (420 ms). */
    private BookmarksActivity openFromDrawer(MainActivity main) {
        main.findViewById(R.id.menu_bookmarks).performClick();
        // app.idle lets the click's work run so that the screen's start is recorded for startNext.
        app.idle();
        BookmarksActivity screen = (BookmarksActivity) app.startNext();
        // Advancing the paused main looper is what lets the delayed first load begin, and settle
        // then waits for its reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(420));
        app.settle();
        return screen;
    }

    /**
     * Reads ids from the adapter rather than from row views, so rows that are not laid out still
     * count, in adapter order.
     */
    private static List<String> remoteIds(Activity screen) {
        StickyListHeadersListView list = screen.findViewById(android.R.id.list);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((Bookmark) list.getAdapter().getItem(i)).getRemoteId());
        }
        return ids;
    }

    /**
     * Walks the tree depth-first, parent before children, so matches come in tree order; an empty
     * result means no view carries the id.
     */
    static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    private void pull(Activity screen) throws ReflectiveOperationException {
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and invoked as a user's pull would invoke it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipeRefresh))).onRefresh();
        app.settle();
    }

    @Test
    public void homeSyncCountsTheShownBookmarksAndTheScreenListsSharesOpensAndArchivesThem() throws Exception {
        logIn("1", "jana.novakova@example.sk", "token-jana-1");
        MainActivity main = app.start(MainActivity.class);
        // The home screen shows the count from its own sync at start: two bookmarks for this user.
        assertEquals("2", ((TextView) main.findViewById(R.id.menu_bookmarks_count)).getText().toString());

        BookmarksActivity screen = openFromDrawer(main);
        // The list holds the same two bookmarks that the count announced, with 1022 first.
        assertEquals(List.of("1022", "1017"), remoteIds(screen));
        // Row views are collected from the list's tree, and the first of them is bookmark 1022, as
        // the detail check below confirms.
        List<View> rows = views(screen.findViewById(android.R.id.list), R.id.mpm_holder);
        rows.get(0).findViewById(R.id.shareIconClickHolder).performClick();
        assertTrue(((ShareView) screen.findViewById(R.id.share_view)).isOpened());
        rows.get(0).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewMpmDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1022", detail.getStringExtra("PARAMETER_MPM_ID"));

        // The row's icon archives; a change made elsewhere comes with a pull.
        rows.get(1).findViewById(R.id.bookmarkIconClickHolder).performClick();
        // Archiving goes to the server, and the row leaves the list without a reload.
        app.settle();
        assertEquals("archived", app.server.bookmarks("jana.novakova@example.sk").get(1).status);
        assertEquals(List.of("1022"), remoteIds(screen));
        // The remaining bookmark is archived on the server only, so the screen keeps showing it
        // until the pull reloads the list.
        app.server.store().changeBookmarkStatus(app.server.bookmarks("jana.novakova@example.sk").get(0), "archived");
        pull(screen);
        assertEquals(List.of(), remoteIds(screen));
        // An empty list reuses the no-connection holder to show the empty-bookmarks title.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_connection_holder).getVisibility());
        assertEquals(screen.getString(R.string.bookmark_empty_title), ((TextView) screen.findViewById(R.id.no_connection_title)).getText().toString());
    }

    @Test
    public void withoutALoggedUserTheScreensCloseThemselves() {
        BookmarksActivity screen = app.start(BookmarksActivity.class);
        // The screen finishes within 200 ms when no user is logged in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(screen.isFinishing());
        // A further 220 ms brings the clock to the full 420 ms before the old-bookmarks screen
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(220));

        OldBookmarksActivity old = app.start(OldBookmarksActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(420));
        assertTrue(old.isFinishing());
    }

    @Test
    public void oldBookmarksListByDayFilterShareOpenTheWebDeleteAndRefresh() throws Exception {
        logIn("3", "eva.kralova@example.sk", "token-eva-1");
        BookmarksActivity screen = openFromDrawer(app.start(MainActivity.class));
        assertEquals(List.of("1026"), remoteIds(screen));
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        // Calling onOptionsItemSelected with the toolbar item opens the old bookmarks screen.
        screen.onOptionsItemSelected(menu.findItem(R.id.action_old_bookmarks));
        OldBookmarksActivity old = (OldBookmarksActivity) app.startNext();
        // Old bookmarks also load only after 420 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(420));
        app.settle();
        View list = old.findViewById(android.R.id.list);
        assertEquals(List.of("3921137", "3890012"), remoteIds(old));
        List<String> days = new ArrayList<>();
        // Headers group rows by day, one header per day, in list order.
        for (View header : views(list, R.id.header)) {
            days.add(((TextView) header).getText().toString());
        }
        assertEquals(List.of("Utorok 2. apríla", "Piatok 15. marca"), days);

        views(list, R.id.old_bookmark_share).get(0).performClick();
        assertTrue(((ShareView) old.findViewById(R.id.share_view)).isOpened());
        // The row's button passes the bookmark's web address as PARAM_URL.
        views(list, R.id.button).get(0).performClick();
        assertEquals("https://news.example/old-bookmarks-change/", shadowOf(old).getNextStartedActivity().getStringExtra("PARAM_URL"));

        MenuItem search = ((Toolbar) old.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // The search view exists only once the action view is expanded, and idle lets that happen
        // before a query is set.
        search.expandActionView();
        app.idle();
        ((SearchView) search.getActionView()).setQuery("klimat", false);
        assertEquals(List.of("3890012"), remoteIds(old));
        ((SearchView) search.getActionView()).setQuery("", false);

        views(list, R.id.old_bookmark_delete).get(0).performClick();
        app.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Deleting from the old list archives the bookmark on the server.
        assertEquals("archived", app.server.bookmarks("eva.kralova@example.sk").get(0).status);
        assertEquals(List.of("3890012"), remoteIds(old));
        // A deletion made on the server removes the last row only after a pull.
        app.server.store().changeBookmarkStatus(app.server.bookmarks("eva.kralova@example.sk").get(1), "deleted");
        pull(old);
        assertEquals(List.of(), remoteIds(old));
    }
}
