/*
 * Caches the child views of one post row so binders such as MpmItemView and the item classes reach
 * them without repeated lookups. The constructor looks each view up by id once and may also link
 * the tag scroller to the activity's swipe-refresh layout. clearViews resets the optional blocks
 * before a rebind, and setupItemPaddings and setColors reapply the app-wide padding and tints. Any
 * id missing from the inflated layout leaves its field null.
 */
package com.zenririx.android.minutapominute.ui.mpm;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.AutoArrangeLayout;
import com.zenririx.android.minutapominute.utils.HorizontalScrollViewWithListener;
import com.zenririx.android.minutapominute.utils.ResizableFrameLayout;
import com.zenririx.android.minutapominute.utils.ResizableImageView;
import com.pnikosis.materialishprogress.ProgressWheel;

public class MpmItemViewHolder {

    /**
     * Always non-null after construction; MpmItemView sets the post's talkback description on it.
     */
    public View mainHolder;
    /**
     * setupItemPaddings sets only this view's left and right padding.
     */
    public View paddingHolder;

    public LinearLayout shareIcon;
    public View shareIconClickHolder;

    public View bookmarkIconClickHolder;
    public LinearLayout bookmarkIconHolder;
    public ImageView bookmarkIcon;
    public ProgressWheel bookmarkProgress;

    public View separator;
    public TextView messageTextView;

    public ResizableImageView videoThumbnail;
    public ImageView mainImageView;
    public ResizableFrameLayout videoHolder;
    public ImageView videoPlay;
    public TextView imageDescriptionLabel;

    public TextView timeLabel;
    public View importantLine;
    public View importantLineCZ;

    public LinearLayout tweetProgress;

    public TextView videoTitle;
    public LinearLayout videoTitleHolder;

    public View imageHolder;
    public View imagePreviewIcon;

    public ProgressWheel tweetProgressBar;
    public View lastItemEmptySpace;
    public View unreadCircleIndicator;
    public View showMoreHolder;
    public View showMoreBgHolder;
    public ImageView showMoreIcon;
    public TextView showMoreLabel;
    public View showMoreColorView;

    // small advertising
    public View advertisingHolder;
    public View advertisingSeparator;
    /**
     * MpmItemView sets this view's tag to null whenever ads are not shown for the post.
     */
    public RelativeLayout advertisingBillboardHolder;
    public View advertisingPlaceHolder;

    public LinearLayout timeShareHolder;

    public LinearLayout mTagsHolder;
    public HorizontalScrollViewWithListener mTagsScroll;
    public AutoArrangeLayout mTagsAutoArrangeLayout;

    public MpmItemViewHolder(View itemView) {
        mainHolder = itemView.findViewById(R.id.mpm_holder);
        // findViewById also matches the view itself, and the fallback covers layouts without an
        // mpm_holder child, so mainHolder is never null.
        if (mainHolder == null) {
            mainHolder = itemView;
        }
        paddingHolder = itemView.findViewById(R.id.mpm_padding_holder);

        // share
        shareIcon = (LinearLayout) itemView.findViewById(R.id.shareIcon);
        shareIconClickHolder = itemView.findViewById(R.id.shareIconClickHolder);

        // bookmark
        bookmarkIconClickHolder = itemView.findViewById(R.id.bookmarkIconClickHolder);
        bookmarkIconHolder = (LinearLayout) itemView.findViewById(R.id.bookmarkIconHolder);
        bookmarkIcon = (ImageView) itemView.findViewById(R.id.bookmarkIcon);
        bookmarkProgress = (ProgressWheel) itemView.findViewById(R.id.bookmarkProgress);

        // others
        separator = itemView.findViewById(R.id.separator);
        messageTextView = (TextView) itemView.findViewById(R.id.mpm_text);
        videoThumbnail = (ResizableImageView) itemView.findViewById(R.id.thumbnail);
        mainImageView = (ImageView) itemView.findViewById(R.id.image);
        videoHolder = (ResizableFrameLayout) itemView.findViewById(R.id.youtubeHolder);
        videoPlay = (ImageView) itemView.findViewById(R.id.youtubePlay);
        imageDescriptionLabel = (TextView) itemView.findViewById(R.id.image_desc);
        timeLabel = (TextView) itemView.findViewById(R.id.mpm_time);
        importantLine = itemView.findViewById(R.id.mpm_importantLine);
        importantLineCZ = itemView.findViewById(R.id.mpm_important_cz);
        tweetProgress = (LinearLayout) itemView.findViewById(R.id.mpm_tweetProgress);
        videoTitle = (TextView) itemView.findViewById(R.id.youtube_title);
        videoTitleHolder = (LinearLayout) itemView.findViewById(R.id.youtube_title_holder);
        imageHolder = itemView.findViewById(R.id.imageHolder);
        imagePreviewIcon = itemView.findViewById(R.id.imagePreviewIcon);
        tweetProgressBar = (ProgressWheel) itemView.findViewById(R.id.loadingProgress);
        lastItemEmptySpace = itemView.findViewById(R.id.lastItemEmptySpace);

        unreadCircleIndicator = itemView.findViewById(R.id.mpm_unread_circle_indicator);

        // show more
        showMoreHolder = itemView.findViewById(R.id.show_html_holder);
        showMoreBgHolder = itemView.findViewById(R.id.show_html_bg_holder);
        showMoreIcon = (ImageView) itemView.findViewById(R.id.show_html_icon);
        showMoreLabel = (TextView) itemView.findViewById(R.id.show_html_label);
        showMoreColorView = itemView.findViewById(R.id.show_html_color_view);

        // advertising
        advertisingHolder = itemView.findViewById(R.id.advertisingHolder);
        advertisingSeparator = itemView.findViewById(R.id.advertisingSeparator);
        advertisingBillboardHolder = (RelativeLayout) itemView.findViewById(R.id.advertisingBillboardHolder);
        advertisingPlaceHolder = itemView.findViewById(R.id.advertisingBilboardPlaceholder);

        // time & share holder
        timeShareHolder = (LinearLayout) itemView.findViewById(R.id.mpm_timeShareHolder);

        // tags
        mTagsHolder = (LinearLayout) itemView.findViewById(R.id.tagsHolder);
        mTagsScroll = (HorizontalScrollViewWithListener) itemView.findViewById(R.id.tagsScrollHolder);
        mTagsAutoArrangeLayout = (AutoArrangeLayout) itemView.findViewById(R.id.tagsHolderAutoArrange);

        // The tags scroller must exist in the layout, and its context must be an AppCompatActivity
        // itself rather than a wrapper around one; otherwise this line throws.
        AppCompatActivity activity = (AppCompatActivity) mTagsScroll.getContext();
        // The lookup searches the whole activity, not just this row, so rows on a screen without a
        // swipeRefresh view skip the link below.
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh);
        if (swipeRefresh != null) {
            // The refresh layout is handed to the tags scroller; without this call the scroller
            // has no refresh layout to act on.
            mTagsScroll.setSwipeRefreshToDisableTouchWhenScrolling(swipeRefresh);
        }
    }

    /**
     * clears all views
     */
    public void clearViews() {
        // Optional blocks are set to GONE, but the post separator and the ad separator are forced
        // back to VISIBLE, so a row that hid them earlier starts visible again.
        videoHolder.setVisibility(View.GONE);
        tweetProgress.setVisibility(View.GONE);
        imageHolder.setVisibility(View.GONE);
        imageDescriptionLabel.setVisibility(View.GONE);
        showMoreHolder.setVisibility(View.GONE);
        lastItemEmptySpace.setVisibility(View.GONE);
        separator.setVisibility(View.VISIBLE);
        advertisingHolder.setVisibility(View.GONE);
        advertisingSeparator.setVisibility(View.VISIBLE);
        imagePreviewIcon.setVisibility(View.GONE);
        unreadCircleIndicator.setVisibility(View.GONE);
    }

    public void setupItemPaddings() {
        int reducesPadding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        // Top and bottom padding are set to 0, which overrides any vertical padding given in the
        // layout XML.
        paddingHolder.setPadding(reducesPadding, 0, reducesPadding, 0);
    }

    public void setColors() {
        // Only the separator and the share icon are tinted here.
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(separator);
        BaseApplication.getInstance().getColoringUtils().tintFeedCircleIcon(shareIcon);
    }
}
