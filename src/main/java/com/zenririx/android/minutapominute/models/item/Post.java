package com.zenririx.android.minutapominute.models.item;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.mpm.utils.UrlIdResolver;
import com.zenririx.android.minutapominute.utils.DateUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One timeline message ("minúta po minúte" post). Image, share image and embed are kept as the
 * server's JSON text and read back on demand; tags, categories and audio files are linked objects.
 */
public class Post extends RealmObject {

    private static final String JSON_ID = "id";
    private static final String JSON_URL = "url";
    private static final String JSON_PUBLISHED_AT = "published_at";
    private static final String JSON_TITLE = "title";
    private static final String JSON_HTML = "html";
    private static final String JSON_HTML_FULL = "html_full";
    private static final String JSON_EXTENDED_HTML = "extended_html";
    private static final String JSON_IMPORTANT = "important";
    private static final String JSON_IMAGE_IN_TIMELINE = "image_in_timeline";
    private static final String JSON_IMAGE = "image";
    private static final String JSON_SHARE_IMAGE = "share_image";
    private static final String JSON_EMBED = "embed";
    private static final String JSON_TAGS = "tags";
    private static final String JSON_CATEGORIES = "categories";
    private static final String JSON_AUDIO_FILES = "audio_files";

    // The ref parameter marks visits that came from this app on the site's own pages.
    private static final String REF_PARAMETER = "ref=ampm";

    // A stored post older than this is loaded again when its detail opens, as posts get updated.
    private static final long RELOAD_INTERVAL = TimeUnit.MINUTES.toMillis(5);

    @PrimaryKey
    private String id;
    private String url;
    private Date publishedAt;
    private String title;
    private String messageHtml;
    private String messageHtmlFull;
    private String extendedText;
    private boolean important;
    private boolean imageInTimeline = true;
    private String imageJson;
    private String imageShareJson;
    private String embedJson;
    private RealmList<AuthorTagCategory> tags;
    private RealmList<AuthorTagCategory> categories;
    private RealmList<Audio> audioFiles;
    private Long loadedAt;

    public Post() {
    }

    // ---- parsing ----

    /**
     * Stores the post (or replaces the stored one with the same id) inside the caller's
     * transaction and returns the stored object. Tags and categories are saved as metas first, so
     * their trending and recommended orders survive.
     */
    public static Post parseJsonResponseAndSaveToRealm(JSONObject json, Realm realm) throws JSONException {
        Post post = new Post();
        post.id = json.getString(JSON_ID);
        post.url = optString(json, JSON_URL);
        post.publishedAt = parseIsoDate(optString(json, JSON_PUBLISHED_AT));
        post.title = optString(json, JSON_TITLE);
        post.messageHtml = optString(json, JSON_HTML);
        post.messageHtmlFull = optString(json, JSON_HTML_FULL);
        post.extendedText = optString(json, JSON_EXTENDED_HTML);
        post.important = json.optBoolean(JSON_IMPORTANT, false);
        post.imageInTimeline = json.optBoolean(JSON_IMAGE_IN_TIMELINE, true);
        post.imageJson = optObjectText(json, JSON_IMAGE);
        post.imageShareJson = optObjectText(json, JSON_SHARE_IMAGE);
        post.embedJson = optObjectText(json, JSON_EMBED);

        post.tags = new RealmList<>();
        JSONArray tagsJson = json.optJSONArray(JSON_TAGS);
        for (int i = 0; tagsJson != null && i < tagsJson.length(); i++) {
            post.tags.add(AuthorTagCategory.parseJsonResponseAndSaveToRealm(tagsJson.getJSONObject(i), realm, AuthorTagCategory.TYPE_TAG));
        }

        post.categories = new RealmList<>();
        JSONArray categoriesJson = json.optJSONArray(JSON_CATEGORIES);
        for (int i = 0; categoriesJson != null && i < categoriesJson.length(); i++) {
            post.categories.add(AuthorTagCategory.parseJsonResponseAndSaveToRealm(categoriesJson.getJSONObject(i), realm, AuthorTagCategory.TYPE_CATEGORY));
        }

        post.audioFiles = new RealmList<>();
        JSONArray audioJson = json.optJSONArray(JSON_AUDIO_FILES);
        for (int i = 0; audioJson != null && i < audioJson.length(); i++) {
            post.audioFiles.add(Audio.fromJson(audioJson.getJSONObject(i)));
        }

        post.loadedAt = System.currentTimeMillis();
        return realm.copyToRealmOrUpdate(post);
    }

    /**
     * Reads the ISO-8601 dates of the REST API ("2024-05-20T14:50:00+02:00", "...Z", optional
     * milliseconds). Null or unreadable text gives null.
     */
    public static Date parseIsoDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ssZ"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * The ISO-8601 form that parseIsoDate reads, in UTC.
     */
    public static String formatIsoDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static String optString(JSONObject json, String key) {
        // optString would turn a JSON null into the text "null".
        return json.isNull(key) ? null : json.optString(key, null);
    }

    private static String optObjectText(JSONObject json, String key) {
        JSONObject object = json.optJSONObject(key);
        return object == null ? null : object.toString();
    }

    // ---- queries ----

    public static Post find(Realm realm, String id) {
        return realm.where(Post.class).equalTo("id", id).findFirst();
    }

    /**
     * An unmanaged copy, usable after the Realm is closed; null when the post is not stored.
     */
    public static Post findOutsideRealm(Realm realm, String id) {
        Post post = find(realm, id);
        return post == null ? null : realm.copyFromRealm(post);
    }

    /**
     * Removes the stored post in its own transaction, so its detail loads it again.
     */
    public static void delete(Realm realm, String id) {
        realm.beginTransaction();
        Post post = find(realm, id);
        if (post != null) {
            post.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    /**
     * An unmanaged sample post (font size screen): no id, so it can be neither shared nor
     * bookmarked; its topic chips carry names only.
     */
    public static Post createFakeMpmItem(String messageHtml, Date publishedAt, boolean important, ArrayList<String> topicNames) {
        Post post = new Post();
        post.messageHtml = messageHtml;
        post.messageHtmlFull = messageHtml;
        post.publishedAt = publishedAt;
        post.important = important;
        post.tags = new RealmList<>();
        for (String topicName : topicNames) {
            post.tags.add(AuthorTagCategory.createNamedOnly(topicName));
        }
        post.categories = new RealmList<>();
        post.audioFiles = new RealmList<>();
        return post;
    }

    /**
     * Adds the app's ref parameter to links of the site's own hosts, before any '#' part. Other
     * links, and links that already carry it, stay as they are.
     */
    public static String addRefToUrlIfIsZenriRix(String url) {
        if (TextUtils.isEmpty(url) || !UrlIdResolver.isDnUrl(url) || url.contains(REF_PARAMETER)) {
            return url;
        }
        String fragment = "";
        int hashIndex = url.indexOf('#');
        if (hashIndex >= 0) {
            fragment = url.substring(hashIndex);
            url = url.substring(0, hashIndex);
        }
        return url + (url.contains("?") ? "&" : "?") + REF_PARAMETER + fragment;
    }

    // ---- ids and links ----

    public String getId() {
        return id;
    }

    /**
     * The id as text; "" for a post without one (the samples).
     */
    public String getIdString() {
        return id == null ? "" : id;
    }

    /**
     * The id as a number; null when it is not one.
     */
    public Integer getIdInt() {
        try {
            return Integer.valueOf(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getUrlForItemWithoutRef() {
        return url;
    }

    public String getUrlForItem() {
        return addRefToUrlIfIsZenriRix(url);
    }

    /**
     * The post's own address; links to it are removed from its detail page.
     */
    public String getBuildUpUrl() {
        return url;
    }

    /**
     * The detail is loaded again when the stored copy is older than RELOAD_INTERVAL.
     */
    public boolean shouldReloadPost() {
        return loadedAt == null || System.currentTimeMillis() - loadedAt > RELOAD_INTERVAL;
    }

    // ---- texts ----

    public String getTitle() {
        return title;
    }

    public String getMessageHtml() {
        return messageHtml;
    }

    /**
     * The detail's text; the timeline text when the server sent no full one.
     */
    public String getMessageHtmlFull() {
        return TextUtils.isEmpty(messageHtmlFull) ? (messageHtml == null ? "" : messageHtml) : messageHtmlFull;
    }

    public String getExtendedText() {
        return extendedText == null ? "" : extendedText;
    }

    public boolean isImportant() {
        return important;
    }

    // ---- dates ----

    public Date getPublishedAt() {
        return publishedAt;
    }

    /**
     * The publish time as the clock of the chosen time zone shows it (see DateUtils).
     */
    private Date getDisplayDate() {
        return new Date(DateUtils.getCorrectTimeInGivenTimeZone(publishedAt));
    }

    public boolean isToday() {
        return DateUtils.isToday(getDisplayDate());
    }

    /**
     * "14:50".
     */
    public String getTimeString() {
        return DateUtils.getTimeLabel(getDisplayDate().getTime());
    }

    /**
     * "streda 20. mája" with the weekday, "20. mája" without.
     */
    public String getDateString(boolean withWeekday) {
        return withWeekday ? DateUtils.getDateLabel(getDisplayDate()) : DateUtils.getDateLabelShort(getDisplayDate());
    }

    /**
     * "14:50" today, "včera 14:50" yesterday, else "20. mája, 14:50".
     */
    public String getDateStringShort(Context context) {
        if (isToday()) {
            return getTimeString();
        } else if (DateUtils.isYesterday(getDisplayDate())) {
            return context.getString(R.string.models_post_date_yesterday, getTimeString());
        }
        return getDateString(false) + ", " + getTimeString();
    }

    /**
     * What TalkBack reads for the row: its time and whether it is important.
     */
    public String getPostTalkbackLabel(Context context) {
        return context.getString(important ? R.string.models_post_accessibility_important : R.string.models_post_accessibility, getDateStringShort(context));
    }

    // ---- topics and categories ----

    public List<AuthorTagCategory> getTags() {
        return tags;
    }

    /**
     * The post's categories without the main one, which every post has.
     */
    public List<AuthorTagCategory> getMpmCategoriesWithoutMain() {
        List<AuthorTagCategory> result = new ArrayList<>();
        if (categories != null) {
            for (AuthorTagCategory category : categories) {
                if (!category.isMainCategory()) {
                    result.add(category);
                }
            }
        }
        return result;
    }

    // ---- image ----

    public Image getImage() {
        return Image.fromJson(imageJson);
    }

    public boolean containsImage() {
        return getImage() != null;
    }

    /**
     * Rows size the image from its preview, so one without a preview address and size is left out.
     */
    public boolean canImageBeShown() {
        Image image = getImage();
        Image.ImageSize preview = image == null ? null : image.getImagePreviewObject();
        return preview != null && !TextUtils.isEmpty(preview.url) && preview.width > 0 && preview.height > 0;
    }

    public boolean showImageInTimeline() {
        return imageInTimeline;
    }

    /**
     * The image the detail's image button opens and shares; null when the post has none.
     */
    public String getMpmInstaStoryImageUrl() {
        if (TextUtils.isEmpty(imageShareJson)) {
            return null;
        }
        Image.ImageSize size = new Gson().fromJson(imageShareJson, Image.ImageSize.class);
        return size == null ? null : size.url;
    }

    // ---- embed and video ----

    public Embed getEmbed() {
        return TextUtils.isEmpty(embedJson) ? null : new Gson().fromJson(embedJson, Embed.class);
    }

    public String getLinkEmbed() {
        Embed embed = getEmbed();
        return embed == null ? null : embed.getLink();
    }

    /**
     * The video id of a YouTube embed link (watch, shorts, youtu.be and embed forms); null for any
     * other link.
     */
    public String getYoutubeVideoId() {
        String link = getLinkEmbed();
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        Uri uri = Uri.parse(link);
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        host = host.toLowerCase(Locale.US);
        List<String> segments = uri.getPathSegments();
        if (host.equals("youtu.be")) {
            return segments.isEmpty() ? null : segments.get(0);
        }
        if (host.equals("youtube.com") || host.endsWith(".youtube.com")) {
            if (!segments.isEmpty() && segments.get(0).equals("watch")) {
                return uri.getQueryParameter("v");
            }
            if (segments.size() > 1 && (segments.get(0).equals("shorts") || segments.get(0).equals("embed"))) {
                return segments.get(1);
            }
        }
        return null;
    }

    // ---- audio ----

    /**
     * The post's audio (its first audio file); null when it has none.
     */
    public Audio getAudio() {
        return audioFiles == null || audioFiles.isEmpty() ? null : audioFiles.get(0);
    }

    /**
     * The link under a post's text ("show more"), as the server's embed object describes it.
     */
    public static class Embed {

        @SerializedName("link")
        private String link;

        @SerializedName("action_text")
        private String actionText;

        @SerializedName("background_color_light")
        private String backgroundColorLight;

        @SerializedName("background_color_dark")
        private String backgroundColorDark;

        public String getLink() {
            return link;
        }

        public String getActionText() {
            return actionText;
        }

        public String getBackgroundColorLight() {
            return backgroundColorLight;
        }

        public String getBackgroundColorDark() {
            return backgroundColorDark;
        }

        /**
         * Links to the site's own hosts open in the in-app web view.
         */
        public boolean isDnInternalLink() {
            return !TextUtils.isEmpty(link) && UrlIdResolver.isDnUrl(link);
        }
    }
}
