package com.zenririx.android.minutapominute.callers;

import com.zenririx.android.minutapominute.services.TopicFollowUnfollowService;
import com.zenririx.android.minutapominute.services.TopicFollowsSyncService;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Topic follows of the logged user, on the follow adapter (its base URL ends in "api/v2/"). The
 * authorization value is "Bearer " + token; topics are sent as "tag.<id>".
 */
public interface FollowsCaller {

    @GET("follows")
    Call<TopicFollowsSyncService.TopicSyncResponse> getFollows(@Header("Authorization") String authorization, @Query("source") String source);

    // Follows the topic or changes the level of an existing follow.
    @FormUrlEncoded
    @PUT("follows/{topic}")
    Call<TopicFollowUnfollowService.FollowResponse> follow(@Header("Authorization") String authorization, @Field("level") String level, @Path("topic") String topic, @Field("source") String source);

    @DELETE("follows/{topic}")
    Call<TopicFollowUnfollowService.FollowResponse> unfollow(@Header("Authorization") String authorization, @Path("topic") String topic, @Query("source") String source);
}
