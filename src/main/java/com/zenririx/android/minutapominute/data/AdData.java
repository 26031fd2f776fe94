package com.zenririx.android.minutapominute.data;

import android.content.Context;

import com.zenririx.android.minutapominute.BaseApplication;

/**
 * Whether the timeline may show ad rows at all.
 */
public class AdData {

    public AdData(Context context) {
        // Created while BaseApplication.getInstance() is still null; everything is read per call.
    }

    /**
     * The setup has to turn ads on, and a subscription that covers the app turns them off.
     */
    public boolean isAdEnabled() {
        SharedPrefsData sharedPrefsData = BaseApplication.getInstance().getSharedPrefsData();
        return sharedPrefsData.getSetupData().isAdsEnabled() && sharedPrefsData.getSubscriptionsData().adsEnabled();
    }
}
