package com.zenririx.android.minutapominute.callers;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Timeline, posts, topics, lives, search and setup, on the new adapter (site root). Null query
 * values are left out of the URL.
 */
public interface MpmServiceCaller {

    // One page, newest first. lastId asks for the posts older than that post; topic (by id or
    // slug), category, excluded categories ("12,40") and important narrow the page.
    @GET("api/v1/timeline")
    Call<JsonObject> getTimeline(@Query("last_id") String lastItemId, @Query("topic_id") String topicId, @Query("topic_slug") String topicSlug, @Query("category_id") String categoryId, @Query("exclude_categories") String excludedCategories, @Query("important") Boolean onlyImportant);

    // ids joined with commas, for example "a,b".
    @GET("api/v1/posts")
    Call<JsonObject> getPostsForIds(@Query("ids") String ids);

    @GET("api/v1/posts/{id}")
    Call<JsonObject> getPost(@Path("id") String postId);

    @GET("api/v1/topics/{id}")
    Call<JsonObject> getTopic(@Path("id") String topicId);

    @GET("api/v1/lives/{id}")
    Call<JsonObject> getLive(@Path("id") String liveId);

    // Without lastId the first page of posts and every matching topic; with it, the posts after it.
    @GET("api/v1/search")
    Call<JsonObject> search(@Query("q") String query, @Query("last_id") String lastPostId, @Query("all") boolean loadAll);

    @GET("api/v1/setup")
    Call<JsonObject> getSetup();

    @GET("api/v1/menu")
    Call<JsonObject> getMenu();
}
