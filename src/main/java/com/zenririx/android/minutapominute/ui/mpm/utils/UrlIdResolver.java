/*
 * Classifies links by host and path. isDnUrl checks the host against a fixed list, and each getter
 * then takes the first path segment after a given prefix, returning it or null. Article, audio,
 * minute detail, live and category ids must be numeric. Author, topic and slug getters accept any
 * non-empty segment. Path handling goes through getPath, which strips '?'-prefixed segments with
 * fixFakeUrls and turns a parse failure into an empty path.
 */
package com.zenririx.android.minutapominute.ui.mpm.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zenririx.android.minutapominute.utils.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class UrlIdResolver {

    /**
     * Null, empty or unparsable gives false. The host must match a listed entry exactly, so other
     * subdomains are not matched.
     */
    public static boolean isDnUrl(String url) {
        boolean isDnUrl = false;
        String host = "";
        if (!TextUtils.isEmpty(url)) {
            try {
                URL uri = new URL(url);
                host = uri.getHost();

                // Exact list match on the host; getHost excludes any port, so a listed host with a
                // port still matches.
                isDnUrl = hostsToOpenInDNApp().contains(host);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                isDnUrl = false;
            }
        }
        return isDnUrl;
    }

    public static boolean isDnArticleUrl(String url) {
        // True only for a listed host with a numeric id either under /blog/ or as the first path
        // segment.
        return isDnUrl(url) && getDnArticleId(url) != null;
    }

    /**
     * A new list is built on each call, so callers can change it without affecting later calls.
     */
    public static ArrayList<String> hostsToOpenInDNApp() {
        ArrayList<String> hosts = new ArrayList<>();
        hosts.add("newsportal.example");
        hosts.add("e.newsportal.example");
        return hosts;
    }

    @Nullable
    public static String getDnArticleId(String originalUrl) {
        // /blog/123/x gives 123; /456/x fails the /blog/ check and uses the first segment 456;
        // /blog/abc yields abc and then blog, neither numeric, so null.
        if (isDnUrl(originalUrl)) {
            String possibleId = getPartAfterPath(originalUrl, "/blog/");
            if (!possibleId.isEmpty() && StringUtils.isNumeric(possibleId)) {
                return possibleId;
            }

            possibleId = getPartAfterPath(originalUrl, null);
            if (!possibleId.isEmpty() && StringUtils.isNumeric(possibleId)) {
                return possibleId;
            }
        }

        return null;
    }

    @Nullable
    public static String getDnCategorySlug(String originalUrl) {
        // Exactly one non-empty segment is required: /sport/ gives sport, while /sport/x and /123
        // give null.
        if (isDnUrl(originalUrl) && getPathComponents(originalUrl) == 1) {
            String possibleId = getPartAfterPath(originalUrl, null);
            if (!possibleId.isEmpty() && !StringUtils.isNumeric(possibleId)) {
                return possibleId;
            }
        }

        return null;
    }

    @Nullable
    public static String getDnAudioUrl(String originalUrl) {
        if(isDnUrl(originalUrl)){
            String possibleId = getPartAfterPath(originalUrl, "/audio/");
            if (!possibleId.isEmpty() && StringUtils.isNumeric(possibleId)) {
                return possibleId;
            }
        }

        return null;
    }

    @Nullable
    public static String getDnAuthorId(String originalUrl) {
        if(isDnUrl(originalUrl)){
            String possibleId = getPartAfterPath(originalUrl, "/autor/");
            if (!possibleId.isEmpty()) {
                return possibleId;
            }
        }

        return null;
    }

    @Nullable
    public static String getDnTemaId(String originalUrl) {
        if(isDnUrl(originalUrl)){
            String possibleId = getPartAfterPath(originalUrl, "/tema/");
            if (!possibleId.isEmpty()) {
                return possibleId;
            }
        }
        return null;
    }

    @Nullable
    public static String getMpmDetailId(String originalUrl) {
        if(isDnUrl(originalUrl)){
            // /minuta/live/5 also starts with /minuta/, and gives null here only because the next
            // segment, live, is not numeric.
            String possibleId = getPartAfterPath(originalUrl, "/minuta/");
            if (!possibleId.isEmpty() && StringUtils.isNumeric(possibleId)) {
                return possibleId;
            }
        }

        return null;
    }

    @Nullable
    public static String getMpmLiveId(String originalUrl) {
        if(isDnUrl(originalUrl)){
            String possibleId = getPartAfterPath(originalUrl, "/minuta/live/");
            if (!possibleId.isEmpty() && StringUtils.isNumeric(possibleId)) {
                return possibleId;
            }
        }

        return null;
    }

    @Nullable
    public static String getMpmCategoryId(String originalUrl) {
        if(isDnUrl(originalUrl)){
            String possibleId = getPartAfterPath(originalUrl, "/minuta/rubrika/");
            if (!possibleId.isEmpty() && StringUtils.isNumeric(possibleId)) {
                return possibleId;
            }
        }

        return null;
    }

    @Nullable
    public static String getMpmTopicSlug(String originalUrl) {
        if(isDnUrl(originalUrl)){
            String possibleId = getPartAfterPath(originalUrl, "/minuta/tema/");
            if (!possibleId.isEmpty()) {
                return possibleId;
            }
        }

        return null;
    }

    /**
     * Returns the path of the URL, or an empty string if it can't be parsed.
     */
    private static String getPath(String originalUrl) {
        originalUrl = fixFakeUrls(originalUrl);

        try {
            URL url = new URL(originalUrl);
            return url.getPath();
        } catch (Exception e) {
            // An empty path makes getPartAfterPath return an empty string and getPathComponents
            // return 0.
            return "";
        }
    }

    /**
     * Removes path segments starting with '?' from URL.
     *
     * @return fixed URL
     */
    private static String fixFakeUrls(String url) {
        String[] array = url.split("/");

        for (String string : array) {
            if (string.startsWith("?")) {
                url = url.replace(string + "/", "");
            }
        }

        return url;
    }

    private static String getPartAfterPath(String url, String path) {
        url = getPath(url);

        if (!TextUtils.isEmpty(path)) {
            if (url.startsWith(path)) {
                url = url.replace(path, "");
            } else {
                return "";
            }
        }

        // The leading slash goes, so the first segment is whatever comes before the next slash.
        if (url.startsWith("/")) {
            url = url.substring(1);
        }

        String[] array = url.split("/");
        // A remainder of only slashes, e.g. from path //, splits to no elements, and the empty
        // string is returned.
        if (array.length > 0) {
            return array[0];
        }

        return "";
    }

    private static int getPathComponents(String url) {
        // Only non-empty segments count, so /a//b/ gives 2.
        String[] array = getPath(url).split("/");
        int counter = 0;
        for (String string : array) {
            if (!TextUtils.isEmpty(string)) {
                counter++;
            }
        }

        return counter;
    }
}
