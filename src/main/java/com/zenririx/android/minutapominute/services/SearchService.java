/*
 * Runs one search request with the query, paging cursor and load-all flag from the start intent.
 * Found posts and tags are saved to Realm in one transaction, and a SearchResponse is posted with
 * their ids, a has-more flag and the listing URL. load writes the extras and initParams reads
 * them. modifyResponseObject stamps the query and the paging flag on success and failure answers
 * alike. A missing posts or tags array is treated as empty.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.MpmServiceCaller;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Searches posts and topics (SearchActivity). Found items are stored in Realm; the answer names
 * them by id, in the server's order.
 */
public class SearchService extends BaseIntentService<SearchService.SearchResponse> {

    private static final String PARAM_QUERY = "PARAM_QUERY";
    private static final String PARAM_LAST_POST_ID = "PARAM_LAST_POST_ID";
    /**
     * Defaults to false when the extra is absent.
     */
    private static final String PARAM_LOAD_ALL = "PARAM_LOAD_ALL";

    private static final String JSON_POSTS = "posts";
    private static final String JSON_TAGS = "tags";
    private static final String JSON_HAS_MORE = "has_more";
    private static final String JSON_URL = "url";

    private String mQuery;
    private String mLastPostId;
    private boolean mLoadAll;

    public SearchService() {
        super("SearchService", SearchResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mQuery = intent.getStringExtra(PARAM_QUERY);
        mLastPostId = intent.getStringExtra(PARAM_LAST_POST_ID);
        mLoadAll = intent.getBooleanExtra(PARAM_LOAD_ALL, false);
    }

    @Override
    public void handleLoad() throws Exception {
        // Blocking request; all three parameters are sent as received from the intent.
        Response<JsonObject> response = BaseApplication.getInstance().getRestAdapters().getNewRestAdapter().create(MpmServiceCaller.class)
                .search(mQuery, mLastPostId, mLoadAll).execute();

        if (response.isSuccessful()) {
            JSONObject json = getJSONObjectResponse(response);
            SearchResponse responseObject = new SearchResponse();

            getRealm().beginTransaction();
            JSONArray posts = json.optJSONArray(JSON_POSTS);
            // optJSONArray gives null for a missing key, and the null check in the condition then
            // skips the loop, leaving postIds empty.
            for (int i = 0; posts != null && i < posts.length(); i++) {
                responseObject.postIds.add(Post.parseJsonResponseAndSaveToRealm(posts.getJSONObject(i), getRealm()).getId());
            }
            JSONArray tags = json.optJSONArray(JSON_TAGS);
            for (int i = 0; tags != null && i < tags.length(); i++) {
                // Tags are listed by getObjectId, posts by getId, each kind in its own list.
                responseObject.tagsIds.add(AuthorTagCategory.parseJsonResponseAndSaveToRealm(tags.getJSONObject(i), getRealm(), AuthorTagCategory.TYPE_TAG).getObjectId());
            }
            getRealm().commitTransaction();

            // A missing has_more reads as false, meaning no further page.
            responseObject.containsMorePosts = json.optBoolean(JSON_HAS_MORE, false);
            // The null fallback leaves url null, not empty, when the answer has none.
            responseObject.url = json.optString(JSON_URL, null);
            responseObject.setStatusOk();
            modifyResponseObject(responseObject);
            BaseApplication.postOnMain(responseObject);
        } else {
            handleServerError(response);
        }
    }

    @Override
    public SearchResponse getResponseObject(Exception e) {
        SearchResponse response = new SearchResponse(e);
        modifyResponseObject(response);
        return response;
    }

    @Override
    public void modifyResponseObject(SearchResponse response) {
        // The screen compares the query with its text field and tells pages from first answers.
        response.query = mQuery;
        // Example: load(ctx, "rome", "77", false) gives nextPageLoading true; a null lastPostId
        // gives false.
        response.nextPageLoading = mLastPostId != null;
    }

    /**
     * lastPostId null asks for the first page; loadAll asks for every page rather than a preview.
     */
    public static void load(Context context, String query, String lastPostId, boolean loadAll) {
        // Exceptions from starting the service are swallowed; no answer follows.
        try {
            Intent intent = new Intent(context, SearchService.class);
            intent.putExtra(PARAM_QUERY, query);
            intent.putExtra(PARAM_LAST_POST_ID, lastPostId);
            intent.putExtra(PARAM_LOAD_ALL, loadAll);
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    public static class SearchResponse extends BaseResponse {

        public String query;
        // Listing URL for the reading statistics.
        public String url;
        /**
         * Both id lists start empty, so failure answers carry empty lists rather than null.
         */
        public ArrayList<String> tagsIds = new ArrayList<>();
        public ArrayList<String> postIds = new ArrayList<>();
        public boolean containsMorePosts;
        public boolean nextPageLoading;

        public SearchResponse(Exception e) {
            super(e);
        }

        public SearchResponse() {
        }
    }
}
