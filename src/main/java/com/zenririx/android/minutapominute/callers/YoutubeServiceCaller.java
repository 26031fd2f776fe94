package com.zenririx.android.minutapominute.callers;

import com.zenririx.android.minutapominute.models.YoutubeVideo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * oEmbed lookup of a video's title, on the youtube adapter.
 */
public interface YoutubeServiceCaller {

    @GET("embed")
    Call<YoutubeVideo> getVideo(@Query("url") String videoUrl);
}
