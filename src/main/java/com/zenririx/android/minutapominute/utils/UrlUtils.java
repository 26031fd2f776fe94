package com.zenririx.android.minutapominute.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

public class UrlUtils {

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    /**
     * True for a link straight to an image file, judged by the extension of its path, so that
     * "photo.JPG?w=800" counts and "/gallery/jpg-tips" does not.
     */
    public static boolean isImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        path = path.toLowerCase(Locale.ROOT);
        for (String extension : IMAGE_EXTENSIONS) {
            if (path.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
