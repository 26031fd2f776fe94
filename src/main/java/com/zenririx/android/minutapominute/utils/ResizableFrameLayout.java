package com.zenririx.android.minutapominute.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenririx.android.minutapominute.R;

/**
 * The frame of a video thumbnail in a timeline row. It takes the width ResizableImageView gives
 * the thumbnail inside it (the screen width less the row's side paddings in portrait, a fixed
 * width in landscape) and the height of the video's aspect ratio.
 */
public class ResizableFrameLayout extends FrameLayout {

    public ResizableFrameLayout(Context context) {
        super(context);
    }

    public ResizableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param isWideVideo true for a 16:9 video (YouTube), false for a 4:3 one
     */
    public void setWidthHeight(Context context, boolean isWideVideo) {
        int width;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int sidePaddings = context.getResources().getDimensionPixelSize(R.dimen.mpm_item_side_padding) * 2;
            width = context.getResources().getDisplayMetrics().widthPixels - sidePaddings;
        } else {
            width = context.getResources().getDimensionPixelSize(R.dimen.max_image_Width_landscape);
        }
        int height = isWideVideo ? width * 9 / 16 : width * 3 / 4;

        ViewGroup.LayoutParams params = getLayoutParams();
        // Re-laid out only on a change, since rows are rebound on every scroll.
        if (params != null && (params.width != width || params.height != height)) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }
}
