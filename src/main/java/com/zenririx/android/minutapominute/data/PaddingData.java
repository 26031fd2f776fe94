package com.zenririx.android.minutapominute.data;

import android.content.Context;

import com.zenririx.android.minutapominute.R;

/**
 * Side paddings shared by the screens. The values come from resources, so tablets (sw600dp) get
 * wider ones, and they are read on each call so that a configuration change applies at once.
 */
public class PaddingData {

    private Context mContext;

    public PaddingData(Context context) {
        mContext = context;
    }

    /**
     * Side padding of the main content (timeline rows, detail text, forms).
     */
    public int getMainPadding() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.data_main_padding);
    }

    /**
     * Smaller side padding for lists and web content that need more width.
     */
    public int getReducesPadding() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.data_reduced_padding);
    }

    /**
     * Vertical padding around forms.
     */
    public int getCommonPadding() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.data_common_padding);
    }
}
