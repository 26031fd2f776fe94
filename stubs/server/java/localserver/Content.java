// Stand-in for the news content behind the app's remote REST hosts: posts, categories, topics,
// lives, menu and setup from the data file, with the timeline's filters and paging and the text
// search. Answers are built from these in Shapes.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Content {

    /** One page of a list and whether it holds the list's last item. */
    public static class Page<T> {
        public final List<T> items;
        public final boolean allLoaded;
        public final int total;

        Page(List<T> items, boolean allLoaded, int total) {
            this.items = items;
            this.allLoaded = allLoaded;
            this.total = total;
        }
    }

    private final JsonObject mData;
    // Newest first; among posts of the same minute the higher id first.
    private final List<JsonObject> mPosts = new ArrayList<>();
    private final Map<String, JsonObject> mPostsById = new LinkedHashMap<>();
    private final Map<String, JsonObject> mCategories = new LinkedHashMap<>();
    private final Map<String, JsonObject> mTopics = new LinkedHashMap<>();
    private final Map<String, JsonObject> mLives = new LinkedHashMap<>();

    Content(JsonObject data) {
        mData = data;
        for (JsonElement e : array("categories")) {
            mCategories.put(Store.string(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : array("topics")) {
            mTopics.put(Store.string(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : array("lives")) {
            mLives.put(Store.string(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : array("posts")) {
            mPosts.add(e.getAsJsonObject());
        }
        mPosts.sort(NEWEST_FIRST);
        for (JsonObject post : mPosts) {
            mPostsById.put(Store.string(post, "id"), post);
        }
    }

    private static final Comparator<JsonObject> NEWEST_FIRST = (a, b) -> {
        int byTime = Long.compare(publishedAt(b), publishedAt(a));
        return byTime != 0 ? byTime : Long.compare(Store.parseIntOr(Store.string(b, "id"), 0), Store.parseIntOr(Store.string(a, "id"), 0));
    };

    /** Publishes a new post, as the newsroom would between two loads. */
    public synchronized void addPost(JsonObject post) {
        array("posts").add(post);
        mPosts.add(post);
        mPosts.sort(NEWEST_FIRST);
        mPostsById.put(Store.string(post, "id"), post);
    }

    public static long publishedAt(JsonObject post) {
        return OffsetDateTime.parse(Store.string(post, "publishedAt")).toInstant().toEpochMilli();
    }

    public JsonObject data() {
        return mData;
    }

    public JsonArray array(String name) {
        JsonElement value = mData.get(name);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    public JsonObject object(String name) {
        JsonElement value = mData.get(name);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    public String setting(String name) {
        return Store.string(object("settings"), name);
    }

    public int intSetting(String name, int fallback) {
        return Store.parseIntOr(setting(name), fallback);
    }

    public JsonObject post(String id) {
        return id == null ? null : mPostsById.get(id);
    }

    public JsonObject category(String id) {
        return id == null ? null : mCategories.get(id);
    }

    public Collection<JsonObject> categories() {
        return mCategories.values();
    }

    /** A topic by its id or its slug. */
    public JsonObject topic(String idOrSlug) {
        if (idOrSlug == null) {
            return null;
        }
        JsonObject topic = mTopics.get(idOrSlug);
        if (topic != null) {
            return topic;
        }
        for (JsonObject t : mTopics.values()) {
            if (idOrSlug.equalsIgnoreCase(Store.string(t, "slug"))) {
                return t;
            }
        }
        return null;
    }

    public Collection<JsonObject> topics() {
        return mTopics.values();
    }

    public JsonObject live(String id) {
        return id == null ? null : mLives.get(id);
    }

    public Collection<JsonObject> lives() {
        return mLives.values();
    }

    /** The post a URL points at: the post's own URL, over http or https, with or without a final "/". */
    public JsonObject postForUrl(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim().replaceAll("[?#].*$", "").replaceAll("/+$", "").replaceFirst("^http://", "https://");
        for (JsonObject post : mPosts) {
            if (trimmed.equals(postUrl(post))) {
                return post;
            }
        }
        return null;
    }

    public String postUrl(JsonObject post) {
        return setting("postUrl").replace("{id}", Store.string(post, "id"));
    }

    /** Trending topics in their order. */
    public List<JsonObject> trendingTopics() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject topic : mTopics.values()) {
            if (has(topic, "trendingOrder")) {
                list.add(topic);
            }
        }
        list.sort(Comparator.comparingInt(t -> t.get("trendingOrder").getAsInt()));
        return list;
    }

    /** Recommended topics in their order. */
    public List<JsonObject> recommendedTopics() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject topic : mTopics.values()) {
            if (has(topic, "recommendedOrder")) {
                list.add(topic);
            }
        }
        list.sort(Comparator.comparingInt(t -> t.get("recommendedOrder").getAsInt()));
        return list;
    }

    /** Lives in their order. */
    public List<JsonObject> livesInOrder() {
        List<JsonObject> list = new ArrayList<>(mLives.values());
        list.sort(Comparator.comparingInt(l -> has(l, "liveOrder") ? l.get("liveOrder").getAsInt() : Integer.MAX_VALUE));
        return list;
    }

    /**
     * One page of the timeline, newest first. Each filter is optional: a topic, a category,
     * categories to leave out and important posts only. With lastId the page starts after that
     * post; a lastId no post has gives null.
     */
    public Page<JsonObject> timeline(String lastId, JsonObject topic, String categoryId, Set<String> excludedCategories, boolean onlyImportant, int pageSize) {
        JsonObject last = null;
        if (lastId != null && !lastId.isEmpty()) {
            last = post(lastId);
            if (last == null) {
                return null;
            }
        }
        String topicId = topic == null ? null : Store.string(topic, "id");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject post : mPosts) {
            if (topicId != null && !strings(post.get("topics")).contains(topicId)) {
                continue;
            }
            String category = Store.string(post, "category");
            if (categoryId != null && !categoryId.equals(category)) {
                continue;
            }
            if (excludedCategories.contains(category)) {
                continue;
            }
            if (onlyImportant && !(has(post, "important") && post.get("important").getAsBoolean())) {
                continue;
            }
            matching.add(post);
        }
        return pageAfter(matching, last, pageSize);
    }

    /** Posts whose title or text holds the query, whatever the case, newest first. */
    public List<JsonObject> searchPosts(String query) {
        String needle = query.toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject post : mPosts) {
            String text = (nullToEmpty(Store.string(post, "title")) + " " + plainText(Store.string(post, "html")) + " "
                    + plainText(Store.string(post, "htmlFull")) + " " + plainText(Store.string(post, "extended"))).toLowerCase(Locale.ROOT);
            if (text.contains(needle)) {
                list.add(post);
            }
        }
        return list;
    }

    /** Topics whose name holds the query, whatever the case, in the data file's order. */
    public List<JsonObject> searchTopics(String query) {
        String needle = query.toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject topic : mTopics.values()) {
            if (nullToEmpty(Store.string(topic, "name")).toLowerCase(Locale.ROOT).contains(needle)) {
                list.add(topic);
            }
        }
        return list;
    }

    /** The page of a newest-first list that follows the given post (or starts it, for null). */
    public Page<JsonObject> pageAfter(List<JsonObject> list, JsonObject last, int pageSize) {
        int start = 0;
        if (last != null) {
            start = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (NEWEST_FIRST.compare(list.get(i), last) > 0) {
                    start = i;
                    break;
                }
            }
        }
        int end = Math.min(list.size(), start + pageSize);
        return new Page<>(new ArrayList<>(list.subList(start, end)), end >= list.size(), list.size());
    }

    public Set<String> excludableCategories() {
        return new HashSet<>(strings(mData.get("excludableCategories")));
    }

    static List<String> strings(JsonElement array) {
        List<String> list = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    static Set<String> csv(String value) {
        Set<String> set = new LinkedHashSet<>();
        if (value != null) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    set.add(part.trim());
                }
            }
        }
        return set;
    }

    static boolean has(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull();
    }

    static String plainText(String html) {
        if (html == null) {
            return "";
        }
        return html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
