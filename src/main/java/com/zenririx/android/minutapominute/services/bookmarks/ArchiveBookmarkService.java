/*
 * Archives one stored bookmark on the server and marks it archived locally before the request is
 * sent. archiveBookmark starts the service with the bookmark's local id and adds its remote id to
 * the shared in-progress set. handleLoad marks the record archived and sends the request. It then
 * saves the server's copy, or calls revertArchivation to mark the record new again when the reply
 * has no bookmark or is unsuccessful. The exception path in getResponseObject also reverts, and
 * finalizeLoad clears the remote id from the in-progress set.
 */
package com.zenririx.android.minutapominute.services.bookmarks;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.callers.bookmarks.BookmarksServiceCaller;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.google.gson.JsonObject;

import io.realm.Realm;

import org.json.JSONObject;

import retrofit2.Response;

public class ArchiveBookmarkService extends BaseIntentService<BookmarksService.BookmarksResponse> {



    private static final String PARAM_BOOKMARK_ID       = "PARAM_BOOKMARK_ID";


    private static final String JSON_BOOKMARK  = "bookmark";

    private String mBookmarkId;

    /**
     * Filled in handleLoad from the stored bookmark; it stays null if handleLoad stops before that
     * point.
     */
    private String mMpmId;

    public ArchiveBookmarkService() {
        super("ArchiveBookmarkService", BookmarksService.BookmarksResponse.class);
    }
    @Override
    public void initParams(Intent intent) {
        mBookmarkId = intent.getStringExtra(PARAM_BOOKMARK_ID);
    }

    @Override
    public void handleLoad() throws Exception {
        BookmarksServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getBookmarksRestAdapter().create(BookmarksServiceCaller.class);

        // Looks the bookmark up by local id; the remote id is read here so that finalizeLoad can
        // remove the entry archiveBookmark added.
        Bookmark bookmark = Bookmark.find(getRealm(), mBookmarkId);
        mMpmId = bookmark.getRemoteId();
        ArchiveBookmarkBody body = new ArchiveBookmarkBody();

        // The local change is committed before the network call, so the UI sees the bookmark as
        // archived at once; every failure path below undoes it.
        getRealm().beginTransaction();
        bookmark.markAsArchived();
        getRealm().commitTransaction();

        Response<JsonObject> response = caller.archiveBookmark(BaseApplication.getInstance().getAppData().getLoggedUser().token, bookmark.getId(), "zenririx", body).execute();

        if (response.isSuccessful()) {

            JSONObject json = getJSONObjectResponse(response);

            // A successful reply without a "bookmark" object is treated as not archived: the
            // record is reverted, but a success response is still posted.
            if (json.has(JSON_BOOKMARK)) {
                JSONObject jsonBookmark = json.getJSONObject(JSON_BOOKMARK);
                getRealm().beginTransaction();
                Bookmark.parseJsonResponseAndSaveToRealm(jsonBookmark, getRealm());
                getRealm().commitTransaction();
            } else {
                revertArchivation();
            }

            BookmarksService.BookmarksResponse responseObject = new BookmarksService.BookmarksResponse();
            responseObject.isArchivingBookmark = true;
            responseObject.setStatusOk();
            modifyResponseObject(responseObject);
            BaseApplication.postOnMain(responseObject);
        } else {
            // Reverts before reporting the error so the stored state matches the server when
            // receivers react.
            revertArchivation();
            handleServerError(response);
        }
    }

    @Override
    public BookmarksService.BookmarksResponse getResponseObject(Exception exception) {
        // The exception path also reverts, then tags the failure with the bookmark id so receivers
        // know which item to refresh.
        revertArchivation();
        BookmarksService.BookmarksResponse response = new BookmarksService.BookmarksResponse(exception);
        modifyResponseObject(response);
        return response;
    }

    @Override
    public void modifyResponseObject(BookmarksService.BookmarksResponse response) {
        response.isArchivingBookmark = true;
        response.modifyingBookmarkId = mBookmarkId;
    }

    @Override
    public void finalizeLoad() {
        super.finalizeLoad();
        BaseApplication.getInstance().getAppData().getBookmarksInProgress().remove(mMpmId);
    }

    private void revertArchivation() {
        // Opens its own default Realm instance and closes it after commit, so it does not depend
        // on the service's instance.
        Realm realm = Realm.getDefaultInstance();

        Bookmark bookmark = Bookmark.find(realm, mBookmarkId);

        realm.beginTransaction();
        bookmark.markAsNew();
        realm.commitTransaction();

        realm.close();
    }

    /**
     * The intent carries the local id, while the in-progress set is keyed by the remote id, the
     * same key AddBookmarkService uses.
     */
    public static void archiveBookmark(final Context context, Bookmark bookmark) {
        try {
            Intent intent = new Intent(context, ArchiveBookmarkService.class);
            intent.putExtra(ArchiveBookmarkService.PARAM_BOOKMARK_ID, bookmark.getId());
            context.startService(intent);
            BaseApplication.getInstance().getAppData().getBookmarksInProgress().add(bookmark.getRemoteId());
        } catch (Exception e) {}
    }




    /**
     * Helper class
     */
    public static class ArchiveBookmarkBody {
        /**
         * Body sent to the archive endpoint; only the status and client tag are included, and the
         * bookmark id goes in the call arguments.
         */
        String status = "archived";
        String client = "ampm";

        ArchiveBookmarkBody() {
        }
    }
}
