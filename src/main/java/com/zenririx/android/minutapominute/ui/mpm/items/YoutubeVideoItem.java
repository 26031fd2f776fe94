/*
 * Binds a YouTube video post into a recycled feed row. The play button opens the watch page
 * through DennikArticleOpenner, a long press shares the post's embed link, the thumbnail is loaded
 * with Glide from the video id and the title comes from a Realm lookup. When no title is stored
 * yet it is hidden and YoutubeVideoTitleService is asked to fetch it, so it can appear on a later
 * bind. Listeners and texts are reset first because the same holder serves different posts.
 */
package com.zenririx.android.minutapominute.ui.mpm.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.YoutubeVideo;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.services.YoutubeVideoTitleService;
import com.zenririx.android.minutapominute.ui.ShareView;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemViewHolder;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;

import io.realm.Realm;

public class YoutubeVideoItem {
    /**
     * The realm instance belongs to the caller and is only read here; it is not closed.
     */
    public static void showYoutubeVideo(Realm realm, final MpmItemViewHolder viewHolder, final Context context, final Post item) {
        viewHolder.videoHolder.setWidthHeight(context, true);
        viewHolder.videoPlay.setVisibility(View.VISIBLE);
        viewHolder.videoHolder.setVisibility(View.VISIBLE);
        // The holder may still carry a long-click listener from a previous post with an embed
        // link. It is set again only when this post has one, so it must be cleared first.
        viewHolder.videoPlay.setOnLongClickListener(null);
        viewHolder.videoTitle.setText("");
        viewHolder.videoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.youtube.com/watch?v=" + item.getYoutubeVideoId();
                // Passing no post sends the watch URL to the YouTube branch of
                // openSupportedScreenOrWeb, which tries any app handling the link before falling
                // back to normal URL opening.
                DennikArticleOpenner.openSupportedScreenOrWeb(context, url, null);
            }
        });
        if (!TextUtils.isEmpty(item.getLinkEmbed())) {
            viewHolder.videoPlay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Sharing happens only when the context implements ShareView.ShareHandler. The
                    // haptic tick and the true return happen in every case, and returning true
                    // consumes the press so no click follows.
                    if (context instanceof ShareView.ShareHandler) {
                        ((ShareView.ShareHandler) context).onShareClick(item.getLinkEmbed());
                    }
                    viewHolder.videoPlay.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    return true;
                }
            });
        }
        final String youtubeImageUrl = "http://img.youtube.com/vi/" + item.getYoutubeVideoId() + "/mqdefault.jpg";
        viewHolder.videoThumbnail.setIsYoutubeVideo(true);
        // The holder's tag remembers the thumbnail URL last requested for it. Rebinding the same
        // video finds an equal tag and skips both the colour reset and the Glide request, so the
        // shown image is kept. A different video first gets a theme-tinted colour, then a new
        // load.
        if (!youtubeImageUrl.equals(viewHolder.videoHolder.getTag())){
            viewHolder.videoThumbnail.setImageResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.color_white_10_opacity : R.color.color_black_10_opacity);
            Glide.with(context)
                    .load(youtubeImageUrl)
                    .placeholder((BaseApplication.getInstance().isDarkModeActive() == false) ? R.color.color_black_10_opacity : R.color.color_white_10_opacity)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .dontAnimate()
                    .into(viewHolder.videoThumbnail);
        }
        // Stored after the check so the next bind compares against this video.
        viewHolder.videoHolder.setTag(youtubeImageUrl);

        YoutubeVideo video = YoutubeVideo.find(realm, item.getYoutubeVideoId());
        // The title is loaded separately; if it is not stored yet, hide it and request it.
        if (video != null){
            viewHolder.videoTitle.setText(video.getTitle());
            viewHolder.videoTitleHolder.setVisibility(View.VISIBLE);
        }else {
            viewHolder.videoTitle.setText(null);
            viewHolder.videoTitleHolder.setVisibility(View.GONE);
            YoutubeVideoTitleService.loadYoutubeVideo(context, item.getYoutubeVideoId(), item.getLinkEmbed());
        }
        // Without a stored, non-empty title the description argument is a single space.
        String accDescription = (video != null && !TextUtils.isEmpty(video.getTitle())) ? video.getTitle() : " ";
        TalkBackUtils.setViewAsButton(viewHolder.videoPlay, context.getString(R.string.accessibility_youtube_video, accDescription));
    }
}
