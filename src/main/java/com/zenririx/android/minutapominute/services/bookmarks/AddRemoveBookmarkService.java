/*
 * Toggles a bookmark for a URL on the bookmarks server and mirrors the result into the local Realm
 * database. handleLoad looks up the logged user's bookmark for the URL. A shown bookmark is
 * removed by its id; otherwise a new one is added, and both requests carry the user's token. The
 * bookmark object in the reply is parsed and saved inside a Realm transaction, and an ok
 * BookmarksResponse is posted to the main thread.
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

import retrofit2.Call;
import retrofit2.Response;

/**
 * Service adding or removing bookmark to/from db
 */

public class AddRemoveBookmarkService extends BaseIntentService<BookmarksService.BookmarksResponse> {

	private static final String PARAM_URL = "PARAM_URL";

	private static final String JSON_BOOKMARK = "bookmark";

	private String url;

	public AddRemoveBookmarkService() {

		super("AddRemoveBookmarkService", BookmarksService.BookmarksResponse.class);
	}

	@Override
	public void initParams(Intent intent) {

		url = intent.getStringExtra(PARAM_URL);
	}

	@Override
	public void handleLoad() throws Exception {

		BookmarksServiceCaller bookmarksCaller = BaseApplication.getInstance().getRestAdapters().getBookmarksRestAdapter().create(BookmarksServiceCaller.class);

		// body
		AddBookmarkBody addBookmarkBody = new AddBookmarkBody(url);
		RemoveBookmarkBody removeBookmarkBody = new RemoveBookmarkBody();

		Call<JsonObject> call;

		Bookmark bookmark = BaseApplication.getInstance().getAppData().getLoggedUser().getBookmark(url);
		// A bookmark that exists locally but cannot be shown is treated as absent, so this call
		// adds it again rather than removing it.
		if (bookmark != null && bookmark.canBeShown()) {
			// remove bookmark
			call = bookmarksCaller.removeBookmark(BaseApplication.getInstance().getAppData().getLoggedUser().token, bookmark.getId(), "zenririx", removeBookmarkBody);
		} else {
			// add bookmark
			call = bookmarksCaller.addBookmark(BaseApplication.getInstance().getAppData().getLoggedUser().token, "zenririx", addBookmarkBody);
		}

		Response<JsonObject> response = call.execute();

		if (response.isSuccessful()) {

			// get response json
			final JSONObject json = getJSONObjectResponse(response);

			// Add and remove replies are read the same way: each must carry a "bookmark" object,
			// or getJSONObject throws.
			JSONObject bookmarkObject = json.getJSONObject(JSON_BOOKMARK);

			// save it to realm
			getRealm().beginTransaction();
			// The saved record from the reply is what updates the local bookmark state; Realm only
			// allows writes inside a transaction, so begin and commit surround it.
			Bookmark.parseJsonResponseAndSaveToRealm(bookmarkObject, getRealm());
			getRealm().commitTransaction();

			if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
				BaseApplication.getInstance().getAnalyticsTrackers().logEvent("bookmark");
			}

			// The posted response carries only an ok status, not the bookmark itself.
			BookmarksService.BookmarksResponse responseObject = new BookmarksService.BookmarksResponse();
			responseObject.setStatusOk();
			BaseApplication.postOnMain(responseObject);

		} else {
			handleServerError(response);
		}
	}

	@Override
	public BookmarksService.BookmarksResponse getResponseObject(Exception e) {

		return new BookmarksService.BookmarksResponse(e); // error
	}

	/* API */

	public static void addOrRemoveBookmark(Context context, String url) {

		try {
			Intent intent = new Intent(context, AddRemoveBookmarkService.class);
			intent.putExtra(PARAM_URL, url);
			// Start failures are swallowed, so the caller gets no response.
			context.startService(intent);
		} catch (Exception e) {
			// failed to make service request?
		}
	}

	/**
	 * Json request object when deleting & creating bookmark
	 */

	public static class AddBookmarkBody {

		/**
		 * The field names and values form the JSON request body; status "new" asks for creation,
		 * while the remove body below sends "deleted".
		 */
		String status = "new";
		String client = "ampm";
		String url;

		AddBookmarkBody(String url) {
			this.url = url;
		}
	}

	public static class RemoveBookmarkBody {
		String status = "deleted";
		String client = "ampm";

		RemoveBookmarkBody() {
		}
	}

	@Override
	public void modifyResponseObject(BookmarksService.BookmarksResponse responseObject) {

	}
}
