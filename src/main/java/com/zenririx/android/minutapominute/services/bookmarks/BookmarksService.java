/*
 * Synchronizes the logged-in user's bookmarks from the server into Realm, then fetches any posts
 * those bookmarks point to that are not stored yet. loadBookmarksIfNeeded starts the service only
 * when a reload is flagged, no load time is stored, or LOAD_INTERVAL has passed.
 * forceLoadBookmarks starts it for any logged-in user. handleLoad sends the stored refresh
 * timestamp with the request, saves the returned bookmarks, records the load time and the server's
 * timestamp header, then calls loadBookmarkPosts, which fetches missing posts two ids per request.
 * BookmarksResponse is the result type shared with the add and archive services.
 */
package com.zenririx.android.minutapominute.services.bookmarks;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.MpmServiceCaller;
import com.zenririx.android.minutapominute.callers.bookmarks.BookmarksServiceCaller;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.zenririx.android.minutapominute.models.item.Post;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class BookmarksService extends BaseIntentService<BookmarksService.BookmarksResponse> {

    private static final String JSON_BOOKMARKS  = "bookmarks";
    private static final String JSON_POSTS      = "posts";

    /**
     * 1000*60*60*24 = 86,400,000 ms; it fits in an int, and the comparison in
     * loadBookmarksIfNeeded is done in long.
     */
    public static final int LOAD_INTERVAL = 1000*60*60*24; // 1 day

    public BookmarksService() {
        super("BookmarksService", BookmarksResponse.class);
    }


    @Override
    public void handleLoad() throws Exception {
        BookmarksServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getBookmarksRestAdapter().create(BookmarksServiceCaller.class);

        // The stored refresh timestamp is sent with the request; it is replaced below only by the
        // server's timestamp header.
        Long bookmarksRefreshTimestamp = BaseApplication.getInstance().getAppData().getLoggedUser().getBookmarksRefreshTimestamp(this);
        Response<JsonObject> response = caller.getBookmarks(BaseApplication.getInstance().getAppData().getLoggedUser().token, "zenririx", "ampm", bookmarksRefreshTimestamp).execute();

        if (response.isSuccessful()) {
            JSONObject json = getJSONObjectResponse(response);

            // All bookmarks in the reply are saved inside one transaction, committed after the
            // loop.
            getRealm().beginTransaction();

            JSONArray bookmarksArray = json.getJSONArray(JSON_BOOKMARKS);

            for (int i = 0; i < bookmarksArray.length(); i++) {
                JSONObject bookmarkJson = bookmarksArray.getJSONObject(i);

                Bookmark.parseJsonResponseAndSaveToRealm(bookmarkJson, getRealm());
            }
            getRealm().commitTransaction();

            // The local load time is recorded before the login check, so it drives the once-a-day
            // check in loadBookmarksIfNeeded.
            BaseApplication.getInstance().getAppData().getLoggedUser().setLastBookmarksLoadTimestamp(new Date().getTime(), this);

            if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
                // The header value is stored only when present and while a user is still logged
                // in; clearing mBookmarksShouldBeLoaded here stops loadBookmarksIfNeeded from
                // forcing another reload.
                Long timestamp = getTimestampHeader(response);
                if (timestamp != null) {
                    BaseApplication.getInstance().getAppData().getLoggedUser().setBookmarksRefreshTimestamp(timestamp, this);
                }

                BaseApplication.getInstance().getAppData().mBookmarksShouldBeLoaded = false;
            }

            // Post fetching swallows its own errors, so the OK response below is posted even if
            // some posts could not be loaded.
            loadBookmarkPosts();

            BookmarksResponse responseObject = new BookmarksResponse();
            responseObject.setStatusOk();
            BaseApplication.postOnMain(responseObject);
        } else {
            handleServerError(response);
        }
    }

    @Override
    public BookmarksResponse getResponseObject(Exception exception) {
        return new BookmarksResponse(exception);
    }

    @Override
    public void modifyResponseObject(BookmarksResponse response) {
    }

    @Override
    public void initParams(Intent intent) {
    }

    /**
     * Collects the remote ids of bookmarks from getBookmarksToShow that have no stored post, and
     * fetches those posts. Any exception stops the remaining fetches without affecting the
     * bookmark sync.
     */
    private void loadBookmarkPosts() {
        try {
            List<String> postsToFetchIds = new ArrayList<>();

            if (BaseApplication.getInstance().isUserLoggedIn()) {

                for (Bookmark bookmark : BaseApplication.getInstance().getLoggedUser().getBookmarksToShow(getRealm(), null, true)) {
                    if (bookmark.getPost(getRealm()) == null) {
                        postsToFetchIds.add(bookmark.getRemoteId());
                    }
                }
            }

            if (!postsToFetchIds.isEmpty()) {
                // With one or two ids a single request is made. With three or more, the list is
                // split into pairs: for example, ids [a,b,c] give requests for [a,b] and [c].
                if (postsToFetchIds.size() > 2) {
                    for (List<String> ids : chunk(postsToFetchIds, 2)) {
                        loadPosts(ids);
                    }
                } else {
                    loadPosts(postsToFetchIds);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Splits a list into consecutive slices of at most chunkSize items. For example, 5 items with
     * size 2 give index ranges [0,2), [2,4) and [4,5). The slices are subList views of the input,
     * so the input must not be structurally changed while they are in use. A chunkSize of zero
     * never advances the loop.
     */
    public static List<List<String>> chunk(List<String> itemsToChunk, int chunkSize)
    {
        List<List<String>> chunks = new LinkedList<>();
        for (int i = 0; i < itemsToChunk.size(); i += chunkSize)
        {
            chunks.add(itemsToChunk.subList(i, Math.min(i+chunkSize, itemsToChunk.size())));
        }

        return chunks;
    }

    private void loadPosts(List<String> ids) throws IOException, JSONException {
        // Ids are joined with commas into a single query value; an unsuccessful response is
        // ignored without error.
        Response<JsonObject> response = BaseApplication.getInstance().getRestAdapters().getNewRestAdapter().create(MpmServiceCaller.class).getPostsForIds(TextUtils.join(",", ids)).execute();

        if (response.isSuccessful()) {
            JSONArray posts = getJSONObjectResponse(response).getJSONArray(JSON_POSTS);

            for (int i = 0; i < posts.length(); i++) {
                try {
                    JSONObject post = posts.getJSONObject(i);

                    // Each post gets its own transaction, so one bad entry does not roll back the
                    // others.
                    getRealm().beginTransaction();
                    Post.parseJsonResponseAndSaveToRealm(post, getRealm());
                    getRealm().commitTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If parsing threw after beginTransaction, the transaction is still open;
                // cancelling it here lets the next post start a new one.
                if (getRealm().isInTransaction()) {
                    getRealm().cancelTransaction();
                }
            }
        }
    }

    public static void loadBookmarksIfNeeded(final Context context) {
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            Long lastBookmarkLoadTimestamp = BaseApplication.getInstance().getAppData().getLoggedUser().getLastBookmarksLoadTimestamp(context);
            long currentTimestamp = new Date().getTime();

            // Reloads when the flag is set, when no load was ever recorded, or when at least
            // LOAD_INTERVAL ms have passed. For example, a load 86,400,000 ms ago qualifies, and
            // one a millisecond later does not.
            if (BaseApplication.getInstance().getAppData().mBookmarksShouldBeLoaded || lastBookmarkLoadTimestamp == null || (currentTimestamp - lastBookmarkLoadTimestamp >= LOAD_INTERVAL)) {
                forceLoadBookmarks(context);
            }
        }
    }

    /**
     * Skips the interval check but still requires a logged-in user; failures from startService are
     * ignored.
     */
    public static void forceLoadBookmarks(final Context context) {
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            try {
                context.startService(new Intent(context, BookmarksService.class));
            } catch (Exception ignored) {
            }
        }
    }



    /**
     * Response
     */
    public static class BookmarksResponse extends BaseResponse {

        /**
         * Set by AddBookmarkService so receivers can tell an add result from a full reload.
         */
        public boolean isAddingBookmark;
        public boolean isArchivingBookmark;
        /**
         * Local id of the bookmark being archived; set only by ArchiveBookmarkService.
         */
        public String modifyingBookmarkId;

        public BookmarksResponse(Exception e) {
            super(e);
        }

        public BookmarksResponse() {
            super();
        }
    }
}
