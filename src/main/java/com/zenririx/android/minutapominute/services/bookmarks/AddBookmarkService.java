/*
 * Adds a bookmark for a URL through a background service and stores the server's copy locally.
 * Callers use addBookmark, which starts the service with the URL and an id and adds that id to the
 * shared in-progress set. initParams reads both extras into fields, and handleLoad sends the
 * request, saves the returned bookmark in one Realm transaction and posts a success response
 * flagged as an add. finalizeLoad removes the id from the in-progress set.
 */
package com.zenririx.android.minutapominute.services.bookmarks;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.callers.bookmarks.BookmarksServiceCaller;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Response;

public class AddBookmarkService extends BaseIntentService<BookmarksService.BookmarksResponse> {

    private static final String PARAM_URL      = "PARAM_URL";
    private static final String PARAM_MPM_ID   = "PARAM_MPM_ID";

    private static final String JSON_BOOKMARK  = "bookmark";

    private String url;
    /**
     * Key into the in-progress set; it must match the value addBookmark added for that entry to be
     * removed.
     */
    private String mMpmId;

    public AddBookmarkService() {
        super("AddBookmarkService", BookmarksService.BookmarksResponse.class);
    }
    @Override
    public void initParams(Intent intent) {
        url = intent.getStringExtra(PARAM_URL);
        mMpmId = intent.getStringExtra(PARAM_MPM_ID);
    }

    @Override
    public void handleLoad() throws Exception {
        BookmarksServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getBookmarksRestAdapter().create(BookmarksServiceCaller.class);
        AddBookmarkBody body = new AddBookmarkBody(url);

        // The request uses the logged-in user's token, so a logged-in user is required here; the
        // call runs synchronously on the service thread.
        Response<JsonObject> response = caller.addBookmark(BaseApplication.getInstance().getAppData().getLoggedUser().token, "zenririx", body).execute();

        if (response.isSuccessful()) {

            // The saved bookmark comes from the "bookmark" object of the reply, not from the sent
            // body, so server-assigned fields reach Realm.
            JSONObject json = getJSONObjectResponse(response).getJSONObject(JSON_BOOKMARK);

            getRealm().beginTransaction();
            Bookmark.parseJsonResponseAndSaveToRealm(json, getRealm());
            getRealm().commitTransaction();

            // The analytics event is logged only after a successful save, and only while a user is
            // still logged in.
            if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
                BaseApplication.getInstance().getAnalyticsTrackers().logEvent("bookmark");
            }

            BookmarksService.BookmarksResponse responseObject = new BookmarksService.BookmarksResponse();
            responseObject.setStatusOk();
            // Sets isAddingBookmark so receivers can tell this result apart from a full reload,
            // which shares the same response type.
            modifyResponseObject(responseObject);
            BaseApplication.postOnMain(responseObject);
        } else {
            handleServerError(response);
        }
    }

    /**
     * Builds the failure response from the exception without the add flag.
     */
    @Override
    public BookmarksService.BookmarksResponse getResponseObject(Exception exception) {
        return new BookmarksService.BookmarksResponse(exception);
    }

    @Override
    public void modifyResponseObject(BookmarksService.BookmarksResponse response) {
        response.isAddingBookmark = true;
    }

    @Override
    public void finalizeLoad() {
        super.finalizeLoad();
        // Removes the id even when the load failed.
        BaseApplication.getInstance().getAppData().getBookmarksInProgress().remove(mMpmId);
    }


    /**
     * The id goes into the in-progress set only after startService returns. Any exception,
     * including one from startService, is swallowed, so nothing is marked in progress and no
     * service runs.
     */
    public static void addBookmark(final Context context, final String url, final String mpmId) {
        try {
            Intent intent = new Intent(context, AddBookmarkService.class);
            intent.putExtra(AddBookmarkService.PARAM_URL, url);
            intent.putExtra(AddBookmarkService.PARAM_MPM_ID, mpmId);
            context.startService(intent);

            BaseApplication.getInstance().getAppData().getBookmarksInProgress().add(mpmId);
        } catch (Exception e) {}
    }


    /**
     * Helper class
     */
    public static class AddBookmarkBody {
        /**
         * The status "new" and the client tag are sent with every add request alongside the URL.
         */
        String status = "new";
        String client = "ampm";
        String url;

        AddBookmarkBody(String url) {
            this.url = url;
        }
    }

    /**
     * Request body carrying the status "deleted" and the same client tag, with no URL.
     */
    public static class RemoveBookmarkBody {
        String status = "deleted";
        String client = "ampm";

        RemoveBookmarkBody() {
        }
    }
}
