package com.zenririx.android.minutapominute.models.item;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A post's or a live's image as the server describes it: the full size, the preview size shown in
 * rows and the detail, a caption and an optional page a tap opens. Read from the stored JSON text.
 */
public class Image {

    @SerializedName("url")
    private String url;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("preview")
    private ImageSize preview;

    @SerializedName("description")
    private String description;

    @SerializedName("target_link")
    private String targetLink;

    /**
     * Null for empty text.
     */
    static Image fromJson(String json) {
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, Image.class);
    }

    /**
     * The preview size; the full size stands in when the server sent no preview.
     */
    public ImageSize getImagePreviewObject() {
        if (preview != null) {
            return preview;
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ImageSize fullSize = new ImageSize();
        fullSize.url = url;
        fullSize.width = width;
        fullSize.height = height;
        return fullSize;
    }

    public String getImagePreview() {
        ImageSize size = getImagePreviewObject();
        return size == null ? null : size.url;
    }

    /**
     * The full-size address; the preview's when there is no full size.
     */
    public String getImage() {
        return TextUtils.isEmpty(url) ? getImagePreview() : url;
    }

    /**
     * The address for a view of the given width in pixels: the preview while it is wide enough,
     * else the full size.
     */
    String getImageUrlForWidth(int widthInPx) {
        ImageSize size = getImagePreviewObject();
        if (size != null && size.width >= widthInPx) {
            return size.url;
        }
        return getImage();
    }

    public String getDescription() {
        return description;
    }

    public String getTargetLink() {
        return targetLink;
    }

    public static class ImageSize {

        @SerializedName("url")
        public String url;

        @SerializedName("width")
        public int width;

        @SerializedName("height")
        public int height;
    }
}
