/*
 * The tests check when BookmarksService loads, what it asks the local server for, and how
 * AddRemoveBookmarkService toggles a bookmark. loadStarted() settles earlier work, calls
 * loadBookmarksIfNeeded, peeks whether that queued a BookmarksService start, then settles again so
 * any load finishes before the next check. requests() returns the decoded query strings of the
 * server requests whose URL contains a path, in request order. shown() lists the remote ids of the
 * bookmarks that the logged user would show.
 */
package com.zenririx.android.minutapominute.services.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.data.AppData;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.zenririx.android.minutapominute.models.DennikUser;
import com.zenririx.android.minutapominute.ui.bookmarks.list.BookmarksActivityTest;

import localserver.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarksServiceTest {

    private static final String JANA = "jana.novakova@example.sk";

    @Rule
    public AppRule app = new AppRule();

    private final Application context = RuntimeEnvironment.getApplication();

    private boolean loadStarted() {
        app.settle();
        BookmarksService.loadBookmarksIfNeeded(context);
        Intent started = shadowOf(context).peekNextStartedService();
        app.settle();
        // It is false when nothing was started or when another service is next in the queue.
        return started != null && started.getComponent().getClassName().equals(BookmarksService.class.getName());
    }

    private List<String> requests(String path) {
        List<String> found = new ArrayList<>();
        for (String request : app.server.requestUrls()) {
            if (request.contains(path)) {
                // Keeps the part after the first '?', decoded as UTF-8, so "ids=1024%2C1025"
                // becomes "ids=1024,1025". With no '?', indexOf gives -1 and the whole URL is
                // kept.
                found.add(URLDecoder.decode(request.substring(request.indexOf('?') + 1), UTF_8));
            }
        }
        return found;
    }

    private static List<String> shown() {
        List<String> ids = new ArrayList<>();
        for (Bookmark bookmark : BaseApplication.getInstance().getLoggedUser().getBookmarksToShow(null, null, false)) {
            ids.add(bookmark.getRemoteId());
        }
        return ids;
    }

    @Test
    public void loadsWhenFlaggedNeverLoadedOrADayAfterTheLastLoad() {
        AppData appData = BaseApplication.getInstance().getAppData();
        // Logged out, no load starts.
        assertFalse(loadStarted());
        BookmarksActivityTest.logIn("1", JANA, "token-jana-1");
        assertTrue(loadStarted());
        // The flag that the login set is cleared by the load, so the next check starts nothing.
        assertFalse(appData.mBookmarksShouldBeLoaded);
        assertFalse(loadStarted());

        DennikUser user = appData.getLoggedUser();
        // A minute short of LOAD_INTERVAL is too early. Exactly LOAD_INTERVAL ago loads, so the
        // bound is inclusive.
        user.setLastBookmarksLoadTimestamp(new Date().getTime() - BookmarksService.LOAD_INTERVAL + 60000, context);
        assertFalse(loadStarted());
        user.setLastBookmarksLoadTimestamp(new Date().getTime() - BookmarksService.LOAD_INTERVAL, context);
        assertTrue(loadStarted());
        // The flag forces a load whatever the timestamp says, and a null timestamp counts as never
        // loaded.
        appData.mBookmarksShouldBeLoaded = true;
        assertTrue(loadStarted());
        user.setLastBookmarksLoadTimestamp(null, context);
        assertTrue(loadStarted());
    }

    @Test
    public void loadSendsTheRefreshTimestampAndFetchesMissingPostsTwoIdsAtATime() {
        Store.User jana = app.server.store().findUser(JANA);
        for (String id : new String[]{"1026", "1025", "1024"}) {
            app.server.store().addBookmark(jana, id, "https://newsportal.example/minuta/" + id, "new", "ampm");
        }
        BookmarksActivityTest.logIn("1", JANA, "token-jana-1");
        BookmarksService.forceLoadBookmarks(context);
        app.settle();
        // The three added bookmarks come first, then the user's 1022 and 1017. Their five posts
        // are fetched two ids a request: 2 + 2 + 1 makes three requests.
        assertEquals(List.of("1024", "1025", "1026", "1022", "1017"), shown());
        assertEquals(List.of("ids=1024,1025", "ids=1026,1022", "ids=1017"), requests("/api/v1/posts"));
        assertEquals(List.of("site=zenririx&client=ampm"), requests("/bookmarks"));
        Long timestamp = BaseApplication.getInstance().getLoggedUser().getBookmarksRefreshTimestamp(context);
        assertNotNull(timestamp);

        // The next load asks for the changes since then only, and a change hides its bookmark.
        app.server.store().changeBookmarkStatus(app.server.bookmarks(JANA).get(0), "archived");
        BookmarksService.forceLoadBookmarks(context);
        app.settle();
        // The second list request carries the timestamp stored by the first load.
        assertEquals("site=zenririx&client=ampm&timestamp=" + timestamp, requests("/bookmarks").get(1));
        assertEquals(List.of("1024", "1025", "1026", "1017"), shown());
        // Still three post requests, so the second load fetched no posts, since none were missing.
        assertEquals(3, requests("/api/v1/posts").size());
        assertTrue(BaseApplication.getInstance().getLoggedUser().getBookmarksRefreshTimestamp(context) > timestamp);
    }

    @Test
    public void addRemoveTogglesTheBookmarkOfAnAddress() {
        BookmarksActivityTest.logIn("1", JANA, "token-jana-1");
        BookmarksService.forceLoadBookmarks(context);
        app.settle();
        String url = "https://newsportal.example/minuta/1017";
        AddRemoveBookmarkService.addOrRemoveBookmark(context, url);
        app.settle();
        // Entry 1 is the 1017 bookmark. Toggling flips its status between deleted and new instead
        // of removing the entry.
        assertEquals("deleted", app.server.bookmarks(JANA).get(1).status);
        assertEquals(List.of("1022"), shown());
        AddRemoveBookmarkService.addOrRemoveBookmark(context, url);
        app.settle();
        assertEquals("new", app.server.bookmarks(JANA).get(1).status);
        assertEquals(List.of("1022", "1017"), shown());

        AddRemoveBookmarkService.addOrRemoveBookmark(context, "https://newsportal.example/minuta/1026");
        app.settle();
        // An address with no bookmark yet is added as a new server entry, here at index 3, after
        // the three existing ones.
        assertEquals("1026", app.server.bookmarks(JANA).get(3).remoteId);
        assertTrue(BaseApplication.getInstance().getLoggedUser().getBookmark("https://newsportal.example/minuta/1026").canBeShown());
    }
}
