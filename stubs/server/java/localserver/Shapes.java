// Stand-in for the app's remote REST hosts: turns the data file's content and the stored state
// into the JSON the app's models read (posts, topics, categories, lives, menu, setup, users,
// bookmarks, follows). Absolute URLs of files point at the server itself.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class Shapes {

    private final LocalServer mServer;
    private final Content mContent;

    Shapes(LocalServer server) {
        mServer = server;
        mContent = server.content();
    }

    /** The data file's "{server}" placeholders replaced with this server's URL. */
    String withServer(String text) {
        return text == null ? null : text.replace("{server}", mServer.url());
    }

    static JsonObject child(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    static String audioFileName(JsonObject post) {
        return "audio-" + Store.string(post, "id") + ".wav";
    }

    // ------------------------------------------------------------------------------------------
    // Content
    // ------------------------------------------------------------------------------------------

    JsonObject post(JsonObject post) {
        String id = Store.string(post, "id");
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("url", mContent.postUrl(post));
        json.addProperty("published_at", Store.string(post, "publishedAt"));
        json.addProperty("title", Store.string(post, "title"));
        json.addProperty("html", withServer(Store.string(post, "html")));
        json.addProperty("html_full", withServer(Store.string(post, "htmlFull")));
        json.addProperty("extended_html", withServer(Store.string(post, "extended")));
        json.addProperty("important", Content.has(post, "important") && post.get("important").getAsBoolean());
        JsonObject image = child(post, "image");
        if (image != null) {
            json.add("image", image(image));
        }
        JsonObject shareImage = child(post, "shareImage");
        if (shareImage != null) {
            json.add("share_image", imageSize(shareImage, shareImage.get("width").getAsInt()));
        }
        JsonObject embed = child(post, "embed");
        if (embed != null) {
            JsonObject embedJson = new JsonObject();
            embedJson.addProperty("link", Store.string(embed, "link"));
            embedJson.addProperty("action_text", Store.string(embed, "actionText"));
            embedJson.addProperty("background_color_light", Store.string(embed, "backgroundColorLight"));
            embedJson.addProperty("background_color_dark", Store.string(embed, "backgroundColorDark"));
            json.add("embed", embedJson);
        }
        JsonArray tags = new JsonArray();
        for (String topicId : Content.strings(post.get("topics"))) {
            JsonObject topic = mContent.topic(topicId);
            if (topic != null) {
                tags.add(topic(topic));
            }
        }
        json.add("tags", tags);
        JsonArray categories = new JsonArray();
        JsonObject category = mContent.category(Store.string(post, "category"));
        if (category != null) {
            categories.add(category(category));
        }
        json.add("categories", categories);
        JsonArray audioFiles = new JsonArray();
        JsonObject audio = child(post, "audio");
        if (audio != null) {
            int seconds = audioSeconds(audio);
            JsonObject audioFile = new JsonObject();
            audioFile.addProperty("id", "a" + id);
            audioFile.addProperty("url", mServer.url() + "/media/audio/" + id + "/" + audioFileName(post));
            audioFile.addProperty("size", Media.wavSize(seconds));
            audioFile.addProperty("duration", seconds);
            audioFile.add("lock", audio.get("lock"));
            audioFile.addProperty("name", Store.string(post, "title") != null ? Store.string(post, "title") : Content.plainText(Store.string(post, "html")));
            audioFile.addProperty("voice", Store.string(audio, "voice"));
            audioFiles.add(audioFile);
        }
        json.add("audio_files", audioFiles);
        return json;
    }

    static int audioSeconds(JsonObject audio) {
        return audio.has("seconds") ? audio.get("seconds").getAsInt() : 3;
    }

    /** The image at full size with a preview at most 640 pixels wide. */
    JsonObject image(JsonObject image) {
        int width = image.get("width").getAsInt();
        JsonObject json = imageSize(image, width);
        json.add("preview", imageSize(image, Math.min(width, 640)));
        String caption = Store.string(image, "caption");
        String author = Store.string(image, "author");
        if (caption != null || author != null) {
            json.addProperty("description", caption == null ? author : author == null ? caption : caption + " · " + author);
        }
        json.addProperty("target_link", Store.string(image, "targetLink"));
        return json;
    }

    /** {url, width, height} of the image scaled to the width. */
    JsonObject imageSize(JsonObject image, int width) {
        int height = Math.round(image.get("height").getAsInt() * (float) width / image.get("width").getAsInt());
        JsonObject json = new JsonObject();
        json.addProperty("url", mServer.url() + "/media/images/" + width + "x" + height + "/" + Store.string(image, "name") + ".png");
        json.addProperty("width", width);
        json.addProperty("height", height);
        return json;
    }

    /** A topic Meta; the list orders appear only for topics that are in those lists. */
    JsonObject topic(JsonObject topic) {
        String id = Store.string(topic, "id");
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("type", "tag");
        json.addProperty("name", Store.string(topic, "name"));
        json.addProperty("slug", Store.string(topic, "slug"));
        json.addProperty("url", mContent.setting("topicUrl").replace("{id}", id));
        json.addProperty("parent_category", Store.string(topic, "category"));
        json.add("trending_order", topic.get("trendingOrder"));
        json.add("recommended_order", topic.get("recommendedOrder"));
        json.addProperty("last_published_at", lastPublishedAt(id));
        return json;
    }

    /** When the topic's newest post came out; null for a topic without posts. */
    private String lastPublishedAt(String topicId) {
        Content.Page<JsonObject> page = mContent.timeline(null, mContent.topic(topicId), null, new HashSet<>(), false, 1);
        return page.items.isEmpty() ? null : Store.string(page.items.get(0), "publishedAt");
    }

    JsonObject category(JsonObject category) {
        String id = Store.string(category, "id");
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("type", "category");
        json.addProperty("name", Store.string(category, "name"));
        json.addProperty("slug", Store.string(category, "slug"));
        json.addProperty("url", mContent.setting("categoryUrl").replace("{id}", id));
        json.addProperty("main", false);
        return json;
    }

    JsonObject live(JsonObject live) {
        String id = Store.string(live, "id");
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("type", "live");
        json.addProperty("name", Store.string(live, "name"));
        json.addProperty("slug", Store.string(live, "slug"));
        json.addProperty("url", mContent.setting("liveUrl").replace("{id}", id));
        json.addProperty("app_url", mServer.url() + Api.NEWS + "/app-feed/live/" + id);
        json.addProperty("parent_category", Store.string(live, "category"));
        json.add("live_order", live.get("liveOrder"));
        json.addProperty("last_published_at", Store.string(live, "lastPublishedAt"));
        JsonObject image = child(live, "image");
        if (image != null) {
            json.add("image", image(image));
        }
        // Lives of an excludable category (sport) show only with sport news on.
        json.addProperty("sport", mContent.excludableCategories().contains(Store.string(live, "category")));
        json.addProperty("hidden", Content.has(live, "hidden") && live.get("hidden").getAsBoolean());
        return json;
    }

    /** The sticky header: its HTML and topic ids (the topics' Metas go beside it). */
    JsonObject sticky() {
        JsonObject sticky = mContent.object("sticky");
        JsonObject json = new JsonObject();
        json.addProperty("html", withServer(Store.string(sticky, "html")));
        JsonArray topics = new JsonArray();
        for (JsonObject topic : stickyTopics()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", Store.string(topic, "id"));
            entry.addProperty("highlighted", Content.has(topic, "highlighted") && topic.get("highlighted").getAsBoolean());
            topics.add(entry);
        }
        json.add("topics", topics);
        return json;
    }

    /** The Metas of the topics the sticky header names. */
    JsonArray stickyTopicMetas() {
        JsonArray metas = new JsonArray();
        for (JsonObject entry : stickyTopics()) {
            metas.add(topic(mContent.topic(Store.string(entry, "id"))));
        }
        return metas;
    }

    private List<JsonObject> stickyTopics() {
        List<JsonObject> list = new ArrayList<>();
        JsonObject sticky = mContent.object("sticky");
        if (sticky.has("topics")) {
            for (JsonElement e : sticky.getAsJsonArray("topics")) {
                JsonObject entry = e.getAsJsonObject();
                if (mContent.topic(Store.string(entry, "id")) != null) {
                    list.add(entry);
                }
            }
        }
        return list;
    }

    JsonArray menu() {
        JsonArray menu = new JsonArray();
        for (JsonElement e : mContent.array("menu")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject json = new JsonObject();
            json.addProperty("id", Store.string(item, "id"));
            json.addProperty("type", Store.string(item, "type"));
            json.addProperty("name", Store.string(item, "name"));
            if (item.has("category")) {
                json.addProperty("object_id", Store.string(item, "category"));
            } else if (item.has("topic")) {
                json.addProperty("object_id", Store.string(item, "topic"));
            }
            json.addProperty("url", withServer(Store.string(item, "url")));
            menu.add(json);
        }
        return menu;
    }

    JsonObject setup() {
        JsonObject settings = mContent.object("setup");
        JsonObject setup = new JsonObject();
        setup.add("excludable_categories", mContent.array("excludableCategories").deepCopy());
        setup.add("notify_categories", mContent.array("notifyCategories").deepCopy());
        setup.add("notif_limit", settings.get("notifLimit"));
        setup.add("audio_queue_count", settings.get("audioQueueCount"));
        setup.add("ads_enabled", settings.get("adsEnabled"));
        setup.add("developer_device_ids", settings.has("developerDeviceIds") ? settings.get("developerDeviceIds").deepCopy() : new JsonArray());
        setup.add("test_post_id", settings.get("testPostId"));

        JsonObject json = new JsonObject();
        json.add("setup", setup);
        JsonObject featureData = mContent.object("feature");
        if (featureData.size() > 0) {
            JsonObject feature = featureData.deepCopy();
            feature.addProperty("url", withServer(Store.string(feature, "url")));
            json.add("feature", feature);
        }
        JsonObject trackerData = mContent.object("tracker");
        JsonObject tracker = new JsonObject();
        tracker.addProperty("url", withServer(Store.string(trackerData, "url")));
        tracker.add("send_beam_events", trackerData.get("sendBeamEvents"));
        json.add("tracker", tracker);
        json.add("tracker_listing_urls", mContent.object("trackerListingUrls").deepCopy());

        JsonArray categories = new JsonArray();
        for (JsonObject category : mContent.categories()) {
            categories.add(category(category));
        }
        json.add("categories", categories);
        JsonArray trending = new JsonArray();
        for (JsonObject topic : mContent.trendingTopics()) {
            trending.add(topic(topic));
        }
        json.add("trending_topics", trending);
        JsonArray recommended = new JsonArray();
        for (JsonObject topic : mContent.recommendedTopics()) {
            recommended.add(topic(topic));
        }
        json.add("recommended_topics", recommended);
        JsonArray lives = new JsonArray();
        for (JsonObject live : mContent.livesInOrder()) {
            lives.add(live(live));
        }
        json.add("lives", lives);
        JsonArray assets = new JsonArray();
        for (JsonElement e : mContent.array("assets")) {
            JsonObject asset = e.getAsJsonObject();
            JsonObject assetJson = new JsonObject();
            assetJson.addProperty("name", Store.string(asset, "name"));
            assetJson.addProperty("type", Store.string(asset, "type"));
            assetJson.add("version", asset.get("version"));
            assetJson.addProperty("url", mServer.url() + "/assets/" + Store.string(asset, "name"));
            assetJson.addProperty("content", Store.string(asset, "content"));
            assets.add(assetJson);
        }
        json.add("assets", assets);
        return json;
    }

    String searchUrl(String query) {
        return "https://newsportal.example/minuta/hladat?q=" + URLEncoder.encode(query, StandardCharsets.UTF_8);
    }

    /** The data file's title entry for a video URL; short links count as their watch URL. */
    JsonObject video(String url) {
        if (url == null) {
            return null;
        }
        String normalized = url;
        if (url.startsWith("https://youtube.com/shorts/")) {
            normalized = "https://www.youtube.com/watch?v=" + url.substring("https://youtube.com/shorts/".length());
        }
        for (JsonElement e : mContent.array("youtube")) {
            JsonObject video = e.getAsJsonObject();
            if (normalized.equals(Store.string(video, "url"))) {
                return video;
            }
        }
        return null;
    }

    String livePage(JsonObject live) {
        StringBuilder entries = new StringBuilder();
        for (JsonElement e : live.has("entries") ? live.getAsJsonArray("entries") : new JsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            OffsetDateTime time = OffsetDateTime.parse(Store.string(entry, "time"));
            entries.append("<div class=\"entry\"><div class=\"time\">")
                    .append(String.format("%02d:%02d", time.getHour(), time.getMinute()))
                    .append("</div>").append(withServer(Store.string(entry, "html"))).append("</div>\n");
        }
        return "<!DOCTYPE html>\n<html lang=\"sk\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + Store.string(live, "name") + "</title>"
                + "<style>body{font-family:sans-serif;margin:0 auto;padding:0 16px;color:#222;background:#fff}"
                + "body.dark{color:#e6e6e6;background:#121212}.time{font-weight:bold;color:#c62828}"
                + ".entry{padding:8px 0;border-bottom:1px solid #ddd}</style>"
                + "<script>function setFontSize(text,html){document.body.style.fontSize=text[0]+'px';}"
                + "function setDarkMode(dark){document.body.className=dark?'dark':'';}"
                + "function setContainerWidth(w){document.body.style.maxWidth=w+'px';}</script>"
                + "</head><body><h1>" + Store.string(live, "name") + "</h1>\n" + entries + "</body></html>";
    }

    // ------------------------------------------------------------------------------------------
    // Users
    // ------------------------------------------------------------------------------------------

    JsonObject user(Store.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("email", user.email);
        json.addProperty("name", user.name);
        return json;
    }

    JsonObject bookmark(Store.Bookmark bookmark) {
        JsonObject json = new JsonObject();
        json.addProperty("id", bookmark.id);
        json.addProperty("remote_id", bookmark.remoteId);
        json.addProperty("url", bookmark.url);
        JsonObject post = mContent.postForUrl(bookmark.url);
        if (bookmark.title != null) {
            json.addProperty("title", bookmark.title);
        } else if (post != null) {
            json.addProperty("title", Store.string(post, "title") != null ? Store.string(post, "title") : Content.plainText(Store.string(post, "html")));
        }
        json.addProperty("status", bookmark.status);
        json.addProperty("created_at", Instant.ofEpochMilli(bookmark.createdAt).toString());
        json.addProperty("updated_at", Instant.ofEpochMilli(bookmark.updatedAt).toString());
        return json;
    }

    JsonObject follow(Store.Follow follow) {
        JsonObject json = new JsonObject();
        json.addProperty("created_at", follow.createdAt);
        json.add("device_id", null);
        json.addProperty("source", follow.source);
        json.addProperty("topic", follow.topic);
        json.addProperty("level", follow.level);
        return json;
    }
}
