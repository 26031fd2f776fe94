/*
 * Adds three fixed identification headers, for app id, build and version, to an OkHttp request
 * builder.
 */
package com.zenririx.android.minutapominute.utils;

import okhttp3.Request;

public class RetrofitHeaders {

    public static final String HEADER_APP = "X-App";
    public static final String HEADER_APP_BUILD = "X-App-Build";
    public static final String HEADER_APP_VERSION = "X-App-Version";

    public static void addRequestHeaders(Request.Builder builder) {
        // addHeader appends, so a request that already has one of these names ends up with two
        // values.
        builder.addHeader(HEADER_APP, "com.zenririx.android.minutapominute");
        builder.addHeader(HEADER_APP_BUILD, "30120");
        builder.addHeader(HEADER_APP_VERSION, "3.1.2");
    }

}
