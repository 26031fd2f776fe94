package com.zenririx.android.minutapominute.data;

import android.content.Context;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit per base URL of NetworkingUtils, all on one shared OkHttp client.
 */
public class RestAdapters {

    /**
     * When this system property is set (e.g. "http://127.0.0.1:8123"), every request goes to that
     * server instead, with the original host as the first path segment, so
     * https://host/api/x becomes http://127.0.0.1:8123/host/api/x.
     */
    public static final String LOCAL_SERVER_PROPERTY = "mpm.local.server";

    private OkHttpClient mOkHttpClient;
    private GsonConverterFactory mGsonConverterFactory;

    private Retrofit mNewRestAdapter;
    private Retrofit mYoutubeRestAdapter;
    private Retrofit mAuthRestAdapter;
    private Retrofit mFollowRestAdapter;
    private Retrofit mBookmarksRestAdapter;
    private Retrofit mBeamRestAdapter;
    // The tracker URL comes from the stored setup and may change, so the beam adapter remembers
    // the URL it was built for.
    private String mBeamRestAdapterUrl;

    public RestAdapters(Context context) {
        // Built lazily: NetworkingUtils.createOkHttpClient reads the developer mode through
        // BaseApplication.getInstance(), which is still null while the application is created.
    }

    public synchronized Retrofit getNewRestAdapter() {
        if (mNewRestAdapter == null) {
            mNewRestAdapter = NetworkingUtils.createNewRestAdapter(getOkHttpClient(), getGsonConverterFactory());
        }
        return mNewRestAdapter;
    }

    public synchronized Retrofit getYoutubeRestAdapter() {
        if (mYoutubeRestAdapter == null) {
            mYoutubeRestAdapter = NetworkingUtils.createYoutubeRestAdapter(getOkHttpClient(), getGsonConverterFactory());
        }
        return mYoutubeRestAdapter;
    }

    public synchronized Retrofit getAuthRestAdapter() {
        if (mAuthRestAdapter == null) {
            mAuthRestAdapter = NetworkingUtils.createAuthRestAdapter(getOkHttpClient(), getGsonConverterFactory());
        }
        return mAuthRestAdapter;
    }

    public synchronized Retrofit getFollowRestAdapter() {
        if (mFollowRestAdapter == null) {
            mFollowRestAdapter = NetworkingUtils.createFollowRestAdapter(getOkHttpClient(), getGsonConverterFactory());
        }
        return mFollowRestAdapter;
    }

    public synchronized Retrofit getBookmarksRestAdapter() {
        if (mBookmarksRestAdapter == null) {
            mBookmarksRestAdapter = NetworkingUtils.createBookmarksRestAdapter(getOkHttpClient(), getGsonConverterFactory());
        }
        return mBookmarksRestAdapter;
    }

    public synchronized Retrofit getBeamRestAdapter() {
        String trackerUrl = BaseApplication.getInstance().getSharedPrefsData().getTracker().getUrl();
        if (mBeamRestAdapter == null || !TextUtils.equals(trackerUrl, mBeamRestAdapterUrl)) {
            mBeamRestAdapter = NetworkingUtils.createBeamRestAdapter(getOkHttpClient(), getGsonConverterFactory());
            mBeamRestAdapterUrl = trackerUrl;
        }
        return mBeamRestAdapter;
    }

    private OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            OkHttpClient client = NetworkingUtils.createOkHttpClient();
            final String localServer = System.getProperty(LOCAL_SERVER_PROPERTY);
            if (!TextUtils.isEmpty(localServer)) {
                client = client.newBuilder().addInterceptor(new LocalServerInterceptor(localServer)).build();
            }
            mOkHttpClient = client;
        }
        return mOkHttpClient;
    }

    private GsonConverterFactory getGsonConverterFactory() {
        if (mGsonConverterFactory == null) {
            mGsonConverterFactory = GsonConverterFactory.create();
        }
        return mGsonConverterFactory;
    }

    /**
     * Rewrites https://host/path?query to <server>/host/path?query, so that each host keeps its own
     * path family on the one local server.
     */
    static class LocalServerInterceptor implements Interceptor {

        private final HttpUrl mServer;

        LocalServerInterceptor(String server) {
            mServer = HttpUrl.get(server);
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl original = request.url();
            HttpUrl.Builder rewritten = mServer.newBuilder().addPathSegment(original.host());
            for (String segment : original.encodedPathSegments()) {
                rewritten.addEncodedPathSegment(segment);
            }
            rewritten.encodedQuery(original.encodedQuery());
            return chain.proceed(request.newBuilder().url(rewritten.build()).build());
        }
    }
}
