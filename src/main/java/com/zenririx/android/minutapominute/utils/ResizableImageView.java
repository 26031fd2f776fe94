/*
 * Image view that sizes itself from its drawable's aspect ratio, taking its width from the screen
 * in portrait and from a fixed dimension in landscape. Height is capped by content kind: plain
 * color placeholders, YouTube thumbnails and other images each get their own cap.
 */
package com.zenririx.android.minutapominute.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.R;

public class ResizableImageView extends ImageView {

    Context context;
    private boolean mYoutube = false;

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Call before layout; it switches onMeasure to the 16:9 height cap.
     */
    public void setIsYoutubeVideo(boolean isYoutubeVideo){
        mYoutube = isYoutubeVideo;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d != null) {
            // The width from the spec is replaced below in both orientations, so the parent's
            // constraint is not used. Portrait casts the context to BaseActivity.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                int sidePaddings = context.getResources().getDimensionPixelSize(R.dimen.mpm_item_side_padding) * 2;
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((BaseActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                width = displaymetrics.widthPixels - sidePaddings;
            } else {
                width = context.getResources().getDimensionPixelSize(R.dimen.max_image_Width_landscape);
            }
            if(d instanceof ColorDrawable && !mYoutube){
                // A ColorDrawable has no intrinsic size (-1 by -1), so the ratio is 1 and height
                // starts equal to width; the cap is width/4 with integer division, times 2.5, so
                // 1000 gives 625.
                int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
                int maxHeight = (int) ((width / 4) * 2.5);
                setMeasuredDimension(width, height > maxHeight ? maxHeight : height);
            }else{
                int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
                if(mYoutube) {
                    // Width 1000 gives 1000/16 = 62, times 9 = 558.
                    int maxHeight = (int) ((width / 16) * 9.0);
                    setMeasuredDimension(width, height > maxHeight ? maxHeight : height);
                } else {
                    // For width 1000 the cap is 750 * 2 = 1500. A 500 by 1000 image would want
                    // 2000, is cut to 1500, and its width is recomputed as 750 to keep the ratio.
                    int maxHeight = ((int)((width / 4) * 3.0) * 2);
                    if (height > maxHeight) {
                        height = maxHeight;
                    }
                    setMeasuredDimension((int) Math.ceil((float) height / (float) d.getIntrinsicHeight() * (float) d.getIntrinsicWidth()), height);
                }
            }
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
