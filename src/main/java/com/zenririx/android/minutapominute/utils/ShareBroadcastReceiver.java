package com.zenririx.android.minutapominute.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;

/**
 * Called back by the text share chooser of ShareUtils once the user has picked an app. The share
 * details that ShareUtils stored on the tracker are logged with that app's package as the method.
 */
public class ShareBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseApplication.getInstance().getAnalyticsTrackers().logShare(getChosenPackage(intent));
    }

    /**
     * The chooser puts the picked component into the callback intent; null when it is missing.
     */
    static String getChosenPackage(Intent intent) {
        ComponentName component = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        return component == null ? null : component.getPackageName();
    }
}
