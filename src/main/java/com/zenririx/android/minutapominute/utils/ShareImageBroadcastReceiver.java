package com.zenririx.android.minutapominute.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;

/**
 * Called back by the image share chooser of ShareUtils.sharePhotoUri once the user has picked an
 * app. sharePhotoUri stores only the post id, so the content type is set here before logging.
 */
public class ShareImageBroadcastReceiver extends BroadcastReceiver {

    static final String CONTENT_TYPE_IMAGE = "image";

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseApplication.getInstance().getAnalyticsTrackers().shareContentType = CONTENT_TYPE_IMAGE;
        BaseApplication.getInstance().getAnalyticsTrackers().logShare(ShareBroadcastReceiver.getChosenPackage(intent));
    }
}
