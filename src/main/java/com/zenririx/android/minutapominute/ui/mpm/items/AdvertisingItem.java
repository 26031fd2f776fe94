package com.zenririx.android.minutapominute.ui.mpm.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.data.AppData;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemViewHolder;

/**
 * The ad slot under a post row. The slot gets the billboard size kept in AppData and shows its
 * placeholder; the holder's tag keeps the ad unit it was set up for, so rebinding a recycled row
 * with the same unit leaves the slot as it is. MpmItemView decides whether a row gets the slot at
 * all (ads enabled, consent given, no subscription without ads).
 */
public class AdvertisingItem {

    public static void showAdvertising(MpmItemViewHolder vh, Context context, String adsUnit) {
        vh.advertisingHolder.setVisibility(View.VISIBLE);
        vh.advertisingSeparator.setVisibility(View.VISIBLE);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(vh.advertisingSeparator);
        vh.advertisingPlaceHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.image_placeholder_dark : R.color.image_placeholder);

        if (!adsUnit.equals(vh.advertisingBillboardHolder.getTag())) {
            AppData appData = BaseApplication.getInstance().getAppData();
            ViewGroup.LayoutParams params = vh.advertisingBillboardHolder.getLayoutParams();
            params.width = appData.mAdvertisingWidth;
            params.height = appData.mAdvertisingHeight;
            vh.advertisingBillboardHolder.setLayoutParams(params);
            vh.advertisingPlaceHolder.setVisibility(View.VISIBLE);
            vh.advertisingBillboardHolder.setTag(adsUnit);
        }
        vh.advertisingBillboardHolder.setContentDescription(context.getString(R.string.advertising_label));
    }
}
