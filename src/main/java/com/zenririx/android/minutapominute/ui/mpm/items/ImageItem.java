package com.zenririx.android.minutapominute.ui.mpm.items;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.Image;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.PhotoActivity;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemViewHolder;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;

/**
 * The image of a post row: the preview, its description, and a tap that opens it the way the
 * detail page opens its main image.
 */
public class ImageItem {

    public static void showImage(final MpmItemViewHolder vh, final Context context, final Post item) {
        final Image image = item.getImage();
        final String previewUrl = image.getImagePreview();
        vh.imageHolder.setVisibility(View.VISIBLE);

        // The holder tag keeps the loaded preview, so rebinding the same post skips the reload.
        if (!TextUtils.equals(previewUrl, (String) vh.imageHolder.getTag())) {
            // The placeholder has the preview's size, so the row takes the image's height before
            // the image arrives instead of growing when it does.
            Image.ImageSize previewSize = image.getImagePreviewObject();
            GradientDrawable placeholder = new GradientDrawable();
            placeholder.setColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.image_placeholder_dark : R.color.image_placeholder));
            placeholder.setSize(previewSize.width, previewSize.height);
            vh.mainImageView.setImageDrawable(placeholder);
            Glide.with(context)
                    .load(previewUrl)
                    .placeholder(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(vh.mainImageView);
            vh.imageHolder.setTag(previewUrl);
        }

        String description = image.getDescription();
        if (!TextUtils.isEmpty(description)) {
            vh.imageDescriptionLabel.setText(description);
            vh.imageDescriptionLabel.setVisibility(View.VISIBLE);
            BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(vh.imageDescriptionLabel);
        } else {
            vh.imageDescriptionLabel.setVisibility(View.GONE);
        }

        // Same rule as the detail page: a target link other than the preview opens in the
        // browser, anything else opens the photo viewer, which the preview icon announces.
        final boolean opensLink = image.getTargetLink() != null && !image.getTargetLink().equals(previewUrl);
        vh.imagePreviewIcon.setVisibility(opensLink ? View.GONE : View.VISIBLE);
        vh.imageHolder.setOnClickListener(v -> {
            if (opensLink) {
                DennikArticleOpenner.openWeb(context, image.getTargetLink(), item.getIdString(), DennikArticleOpenner.LinkOpener.USER_PREFERRED_BROWSER);
            } else {
                PhotoActivity.start(context, previewUrl, image.getImage(), vh.mainImageView);
            }
        });
        TalkBackUtils.setViewAsButton(vh.imageHolder, TextUtils.isEmpty(description) ? context.getString(R.string.accessibility_photo_detail) : description);
    }

    public static void clearImage(MpmItemViewHolder vh) {
        vh.imageHolder.setVisibility(View.GONE);
        vh.imageDescriptionLabel.setVisibility(View.GONE);
        vh.imagePreviewIcon.setVisibility(View.GONE);
        vh.imageHolder.setOnClickListener(null);
        vh.imageHolder.setTag(null);
        Glide.with(vh.mainImageView).clear(vh.mainImageView);
    }
}
