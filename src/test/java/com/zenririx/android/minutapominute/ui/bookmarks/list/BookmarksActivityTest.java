package com.zenririx.android.minutapominute.ui.bookmarks.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.DennikUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

    @Rule
    public AppRule app = new AppRule();

    static void logIn(String id, String email, String token) {
        DennikUser user = new DennikUser();
        user.id = id;
        user.email = email;
        user.token = token;
        BaseApplication.getInstance().getAppData().saveLoggedUser(user);
    }

    @Test
    public void explore() {
        logIn("1", "jana.novakova@example.sk", "token-jana-1");
        MainActivity main = app.start(MainActivity.class);
        app.settle();
        System.out.println("REQ " + app.server.requests());
        TextView count = main.findViewById(R.id.menu_bookmarks_count);
        System.out.println("COUNT " + count.getText() + " vis " + count.getVisibility());
        main.findViewById(R.id.menu_bookmarks).performClick();
        app.idle();
        BookmarksActivity screen = (BookmarksActivity) app.startNext();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        app.settle();
        StickyListHeadersListView list = screen.findViewById(android.R.id.list);
        System.out.println("LIST " + list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println(" item " + ((com.zenririx.android.minutapominute.models.Bookmark) list.getAdapter().getItem(i)).getRemoteId());
        }
        System.out.println("REQ " + app.server.requests());
        java.util.List<View> rows = new java.util.ArrayList<>();
        collect(list, R.id.mpm_holder, rows);
        System.out.println("ROWS " + rows.size());
        rows.get(0).findViewById(R.id.shareIconClickHolder).performClick();
        com.zenririx.android.minutapominute.ui.ShareView share = screen.findViewById(R.id.share_view);
        System.out.println("SHARE " + share.isOpened());
        share.hideShare();
        rows.get(0).performClick();
        android.content.Intent next = shadowOf(screen).getNextStartedActivity();
        System.out.println("NEXT " + next + " " + next.getExtras());
        rows.get(1).findViewById(R.id.bookmarkIconClickHolder).performClick();
        app.settle();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("LIST2 " + list.getAdapter().getCount() + " " + app.server.bookmarks("jana.novakova@example.sk").get(1).status);
        app.server.store().changeBookmarkStatus(app.server.bookmarks("jana.novakova@example.sk").get(0), "archived");
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefresh);
        pull(swipe);
        app.settle();
        System.out.println("LIST3 " + list.getAdapter().getCount() + " empty " + screen.findViewById(R.id.no_connection_holder).getVisibility() + " " + ((TextView) screen.findViewById(R.id.no_connection_title)).getText());
    }

    @Test
    public void exploreOld() {
        logIn("3", "eva.kralova@example.sk", "token-eva-1");
        MainActivity main = app.start(MainActivity.class);
        main.findViewById(R.id.menu_bookmarks).performClick();
        app.idle();
        BookmarksActivity screen = (BookmarksActivity) app.startNext();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        app.settle();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        System.out.println("MENU " + menu + " " + (menu == null ? null : menu.findItem(R.id.action_old_bookmarks)));
        screen.onOptionsItemSelected(menu.findItem(R.id.action_old_bookmarks));
        OldBookmarksActivity old = (OldBookmarksActivity) app.startNext();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        app.settle();
        StickyListHeadersListView list = old.findViewById(android.R.id.list);
        System.out.println("OLD " + list.getAdapter().getCount());
        java.util.List<View> rows = new java.util.ArrayList<>();
        collect(list, R.id.old_bookmark_holder, rows);
        java.util.List<View> headers = new java.util.ArrayList<>();
        collect(list, R.id.header, headers);
        System.out.println("ROWS " + rows.size() + " headers " + headers.size());
        for (View h : headers) System.out.println(" H " + ((TextView) h).getText() + " " + h.getVisibility());
        rows.get(0).findViewById(R.id.old_bookmark_share).performClick();
        com.zenririx.android.minutapominute.ui.ShareView share = old.findViewById(R.id.share_view);
        System.out.println("SHARE " + share.isOpened());
        share.hideShare();
        java.util.List<View> buttons = new java.util.ArrayList<>();
        collect(list, R.id.button, buttons);
        buttons.get(0).performClick();
        System.out.println("WEB " + shadowOf(old).getNextStartedActivity().getExtras());
        android.view.MenuItem item = ((androidx.appcompat.widget.Toolbar) old.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search); item.expandActionView(); androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView) item.getActionView();
        app.idle();
        search.setQuery("klimat", false);
        app.idle();
        System.out.println("FILTER " + list.getAdapter().getCount());
        search.setQuery("", false);
        app.idle();
        rows.clear();
        collect(list, R.id.old_bookmark_holder, rows);
        rows.get(0).findViewById(R.id.old_bookmark_delete).performClick();
        app.settle();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("DEL " + list.getAdapter().getCount() + " " + app.server.bookmarks("eva.kralova@example.sk").get(0).status);
        pull((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) old.findViewById(R.id.swipeRefresh));
        app.settle();
        System.out.println("REFRESH " + list.getAdapter().getCount());
    }

    static void pull(androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe) {
        try {
            java.lang.reflect.Field f = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void collect(View v, int id, java.util.List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, out);
        }
    }
}
