/*
 * Builds the app's networking pieces: Retrofit adapters, each a fixed or configured base URL on a
 * passed OkHttp client and Gson converter, and the OkHttp client that stamps every request with
 * the headers from RetrofitHeaders. It also offers a connectivity check, a Parcelable body for
 * server error replies and a lookup of the device's site-local IP address.
 */
package com.zenririx.android.minutapominute.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenririx.android.minutapominute.BaseApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkingUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Connecting also counts as connected; with no active network the result is false.
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    public static Retrofit createNewRestAdapter(OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        return createAdapter("https://newsportal.example", okHttpClient, gsonConverterFactory);
    }

    public static Retrofit createYoutubeRestAdapter(OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        return createAdapter("https://noembed.com/", okHttpClient, gsonConverterFactory);
    }

    public static Retrofit createAuthRestAdapter(OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        return createAdapter("https://predplatne.newsportal.example/", okHttpClient, gsonConverterFactory);
    }

    public static Retrofit createFollowRestAdapter(OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        return createAdapter("https://predplatne.newsportal.example/api/v2/", okHttpClient, gsonConverterFactory);
    }

    public static Retrofit createBookmarksRestAdapter(OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        return createAdapter("https://ustore.newsportal.example/api/v2/", okHttpClient, gsonConverterFactory);
    }

    public static Retrofit createBeamRestAdapter(OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        // The base URL is read from stored tracker settings at call time, so it must be set and be
        // one Retrofit accepts, or build() throws.
        return createAdapter(BaseApplication.getInstance().getSharedPrefsData().getTracker().getUrl(), okHttpClient, gsonConverterFactory);
    }

    /**
     * Adapters differ only in base URL; client and converter are passed straight through.
     */
    private static Retrofit createAdapter(String baseUrl, OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl).client(okHttpClient);
        builder.addConverterFactory(gsonConverterFactory);
        return builder.build();
    }

    /**
     * Prefix for bearer tokens; the trailing space separates it from the token.
     */
    public static final String AUTH_BEARER = "Bearer ";

    public static OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Body logging only in developer mode. It is added before the header interceptor, so
        // logged requests do not show the app headers.
        if (BaseApplication.getInstance().getSharedPrefsData().isDeveloperMode()) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }
        // 30 s to read or write, 15 s to connect.
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(15, TimeUnit.SECONDS);
        // Adds the app identification headers to every request made through this client.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                RetrofitHeaders.addRequestHeaders(builder);
                return chain.proceed(builder.build());
            }
        });
        return builder.build();
    }

    @SuppressWarnings("unused")
    public static class ServerErrorResponse implements Parcelable {
        public Integer code;
        public String message;
        public String getMessage() {
            return message;
        }
        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Write order must match the parcel constructor: message first, then code.
            parcel.writeString(message);
            // writeValue keeps a missing code (null) as null.
            parcel.writeValue(code);
        }
        public ServerErrorResponse() {
        }
        private ServerErrorResponse(Parcel parcel) {
            message = parcel.readString();
            // readValue gives null for a code written as null, so the cast yields null rather than
            // failing.
            code = (Integer) parcel.readValue(Integer.class.getClassLoader());
        }
        public static Creator<ServerErrorResponse> CREATOR = new Creator<ServerErrorResponse>() {
            @Override
            public ServerErrorResponse createFromParcel(Parcel parcel) {
                return new ServerErrorResponse(parcel);
            }
            @Override
            public ServerErrorResponse[] newArray(int i) {
                return new ServerErrorResponse[i];
            }
        };
    }

    /**
     * Walks every interface and address and keeps the last site-local one (such as 10.x,
     * 172.16-31.x or 192.168.x), so with several matches the later one wins. Returns null when
     * none is found or the lookup throws.
     */
    public static String getIpAddress() {
        String ip = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.isSiteLocalAddress()) {
                        ip = inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

}
