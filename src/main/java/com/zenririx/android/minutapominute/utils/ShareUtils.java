/*
 * Opens the system share chooser for an image or a URL. Before each share it stores a tracking id,
 * and for URL shares a content type, on the global analytics trackers. On API 22 and later the
 * chooser reports the chosen target to a broadcast receiver; the callback intent carries no share
 * details itself, so the trackers hold them.
 */
package com.zenririx.android.minutapominute.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.mpm.utils.UrlIdResolver;

public class ShareUtils {

    public static void sharePhotoUri(Context context, Uri uri, @Nullable String shareMpmItemId) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/jpeg");
        BaseApplication.getInstance().getAnalyticsTrackers().shareMpmItemId = shareMpmItemId;
        startShareActivity(context, intent, false, shareMpmItemId);
    }

    public static void shareMpmItem(Context context, String url, String trackingId) {
        BaseApplication.getInstance().getAnalyticsTrackers().shareMpmItemId = trackingId;
        BaseApplication.getInstance().getAnalyticsTrackers().shareContentType = "text";
        Intent intent = getShareIntent(url, null);
        startShareActivity(context, intent, true, trackingId);
    }

    public static void shareUrl(Context context, String url) {
        BaseApplication.getInstance().getAnalyticsTrackers().shareMpmItemId = getTrackingId(url);
        BaseApplication.getInstance().getAnalyticsTrackers().shareContentType = "www";
        Intent intent = getShareIntent(url, null);
        startShareActivity(context, intent, true, null);
    }

    public static void shareBookmarkUrl(Context context, String url) {
        BaseApplication.getInstance().getAnalyticsTrackers().shareMpmItemId = getTrackingId(url);
        BaseApplication.getInstance().getAnalyticsTrackers().shareContentType = "bookmark";
        Intent intent = getShareIntent(url, null);
        startShareActivity(context, intent, true, null);
    }

    private static void startShareActivity(Context context, Intent shareIntent, boolean isTextReceiver, @Nullable String shareMpmItemId) {
        if (Build.VERSION.SDK_INT >= 22) {
            // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent per receiver class
            // across shares; it is mutable so the system can add the chosen target to it.
            PendingIntent callback = PendingIntent.getBroadcast(context,1,
                    isTextReceiver
                            ? new Intent(context, ShareBroadcastReceiver.class)
                            : new Intent(context, ShareImageBroadcastReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            shareIntent = Intent.createChooser(shareIntent, context.getString(R.string._share), callback.getIntentSender());
        } else {
            shareIntent = Intent.createChooser(shareIntent, context.getString(R.string._share));
        }
        context.startActivity(shareIntent);
    }

    private static String getTrackingId(String url) {
        // Article URLs are tracked by article id, all others by host.
        if (UrlIdResolver.isDnArticleUrl(url)) {
            return UrlIdResolver.getDnArticleId(url);
        } else {
            return StringUtils.getHost(url);
        }
    }

    private static Intent getShareIntent(String url, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Builds "text url" with a space only when text is present; null text gives just the URL,
        // and both empty give an empty string.
        String message = TextUtils.isEmpty(text) ? "" : text + " ";
        message = TextUtils.isEmpty(url) ? message : message + url;
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

}
