package com.zenririx.android.minutapominute.callers.bookmarks;

import com.zenririx.android.minutapominute.services.bookmarks.AddRemoveBookmarkService;
import com.zenririx.android.minutapominute.services.bookmarks.ArchiveBookmarkService;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Bookmarks of the logged user, on the bookmarks adapter (its base URL ends in "api/v2/"). The
 * token goes as it is, without "Bearer ".
 */
public interface BookmarksServiceCaller {

    // Without a timestamp every bookmark comes back; with one, only those changed since then.
    // The answer carries the next timestamp in the X-Refresh-Timestamp header.
    @GET("bookmarks")
    Call<JsonObject> getBookmarks(@Header("Authorization") String token, @Query("site") String site, @Query("client") String client, @Query("timestamp") Long refreshTimestamp);

    // The body is AddBookmarkService.AddBookmarkBody or AddRemoveBookmarkService.AddBookmarkBody;
    // Gson writes either by its runtime class.
    @POST("bookmarks")
    Call<JsonObject> addBookmark(@Header("Authorization") String token, @Query("site") String site, @Body Object body);

    @PATCH("bookmarks/{id}")
    Call<JsonObject> removeBookmark(@Header("Authorization") String token, @Path("id") String bookmarkId, @Query("site") String site, @Body AddRemoveBookmarkService.RemoveBookmarkBody body);

    @PATCH("bookmarks/{id}")
    Call<JsonObject> archiveBookmark(@Header("Authorization") String token, @Path("id") String bookmarkId, @Query("site") String site, @Body ArchiveBookmarkService.ArchiveBookmarkBody body);
}
