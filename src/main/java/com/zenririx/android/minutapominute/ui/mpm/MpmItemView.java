/*
 * Binds one Post into an MpmItemViewHolder by calling the item binders in a fixed order: talkback
 * label, topics, main content, then the ad, image and YouTube or link-embed blocks. The ad block
 * and the image block are each either shown or explicitly cleared, so a reused holder does not
 * keep the previous post's ad or image. viewRealm is used only for the YouTube block.
 */
package com.zenririx.android.minutapominute.ui.mpm;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.mpm.items.AdvertisingItem;
import com.zenririx.android.minutapominute.ui.mpm.items.ImageItem;
import com.zenririx.android.minutapominute.ui.mpm.items.MpmItemMainItem;
import com.zenririx.android.minutapominute.ui.mpm.items.TopicItem;
import com.zenririx.android.minutapominute.ui.mpm.items.YoutubeVideoItem;
import com.google.android.ump.UserMessagingPlatform;

import io.realm.Realm;

public class MpmItemView {
    public MpmItemView() {
    }

    /**
     * Shows mpm post
     *
     * @param viewRealm database for youtube items
     * @param vh         mpm view holder
     * @param context    context
     * @param item       mpm item data
     */
    public static void showMpm(Realm viewRealm, MpmItemViewHolder vh, Context context, Post item, String date, String adsUnit, boolean showBottomTags, boolean showFeed) {
        vh.mainHolder.setContentDescription(item.getPostTalkbackLabel(context));

        TopicItem.showTopics(vh, context, item, date);

        MpmItemMainItem.showMpmMainData(vh, context, item, showFeed);

        // ads
        boolean canRequestAds = UserMessagingPlatform.getConsentInformation(context).canRequestAds();
        boolean adsEnabled = BaseApplication.getInstance().getSubscriptionsData().adsEnabled();
        // Worked example: ads enabled, ad unit "x", consent allowing requests and a subscription
        // that allows ads gives an ad. Making any one of these false, such as an empty adsUnit,
        // hides the holder and clears the billboard tag instead.
        if (BaseApplication.getInstance().getAdData().isAdEnabled() && !TextUtils.isEmpty(adsUnit) && canRequestAds && adsEnabled) {
            AdvertisingItem.showAdvertising(vh, context, adsUnit);
        } else { // clear
            vh.advertisingHolder.setVisibility(View.GONE);
            vh.advertisingBillboardHolder.setTag(null);
        }

        // With showBottomTags false, any image that exists and can be shown appears; with it true,
        // the post must also return true from showImageInTimeline.
        if (item.containsImage() && item.canImageBeShown() && (!showBottomTags || item.showImageInTimeline())) {
            ImageItem.showImage(vh, context, item);
        } else {
            ImageItem.clearImage(vh);
        }

        // youtube
        if (!TextUtils.isEmpty(item.getYoutubeVideoId())) {
            // A YouTube id takes priority over a link embed: a post with both gets only the video,
            // and the more-content button is enabled only for an embed with no video id.
            YoutubeVideoItem.showYoutubeVideo(viewRealm, vh, context, item);
        } else if (!TextUtils.isEmpty(item.getLinkEmbed())) {
            MpmItemMainItem.enableHasMoreContentButton(context, item, vh);
        }
    }
}
