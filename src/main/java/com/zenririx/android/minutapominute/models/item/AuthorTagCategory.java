package com.zenririx.android.minutapominute.models.item;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.Normalizer;
import java.util.Date;
import java.util.Locale;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

/**
 * A topic ("tag"), category, live or author, as the server's "meta" object describes it. The same
 * object id can be used by different types, so the stored id joins type and object id.
 * recommendedOrder, trendingOrder, parentCategory, liveOrder, appUrl and lastPublishedAt follow
 * the Realm migration in BaseApplication.
 */
public class AuthorTagCategory extends RealmObject {

    public static final String TYPE_TAG = "tag";
    public static final String TYPE_CATEGORY = "category";
    public static final String TYPE_LIVE = "live";

    private static final String JSON_ID = "id";
    private static final String JSON_TYPE = "type";
    private static final String JSON_NAME = "name";
    private static final String JSON_SLUG = "slug";
    private static final String JSON_URL = "url";
    private static final String JSON_APP_URL = "app_url";
    private static final String JSON_PARENT_CATEGORY = "parent_category";
    private static final String JSON_MAIN = "main";
    private static final String JSON_TRENDING_ORDER = "trending_order";
    private static final String JSON_RECOMMENDED_ORDER = "recommended_order";
    private static final String JSON_LIVE_ORDER = "live_order";
    private static final String JSON_LAST_PUBLISHED_AT = "last_published_at";
    private static final String JSON_IMAGE = "image";
    private static final String JSON_SPORT = "sport";
    private static final String JSON_HIDDEN = "hidden";

    @PrimaryKey
    private String id;
    private String objectId;
    private String type;
    private String name;
    private String slug;
    private String url;
    private String appUrl;
    private String parentCategory;
    private boolean mainCategory;
    private Integer recommendedOrder;
    private Integer trendingOrder;
    private Integer liveOrder;
    private Long lastPublishedAt;
    private String imageJson;
    private boolean liveSport;
    private boolean liveHidden;

    public AuthorTagCategory() {
    }

    /**
     * Stores the meta (or updates the stored one) inside the caller's transaction and returns the
     * stored object. The given type wins over the object's own "type". Only the keys present are
     * taken, so the short metas inside posts keep what a full meta stored (parent, list orders).
     */
    public static AuthorTagCategory parseJsonResponseAndSaveToRealm(JSONObject json, Realm realm, String type) throws JSONException {
        if (TextUtils.isEmpty(type)) {
            type = json.getString(JSON_TYPE);
        }
        String objectId = json.getString(JSON_ID);
        AuthorTagCategory stored = find(realm, objectId, type);
        AuthorTagCategory meta = stored == null ? new AuthorTagCategory() : realm.copyFromRealm(stored);
        meta.objectId = objectId;
        meta.type = type;
        meta.id = createId(objectId, type);
        if (json.has(JSON_NAME)) meta.name = Post.optString(json, JSON_NAME);
        if (json.has(JSON_SLUG)) meta.slug = Post.optString(json, JSON_SLUG);
        if (json.has(JSON_URL)) meta.url = Post.optString(json, JSON_URL);
        if (json.has(JSON_APP_URL)) meta.appUrl = Post.optString(json, JSON_APP_URL);
        if (json.has(JSON_PARENT_CATEGORY)) meta.parentCategory = Post.optString(json, JSON_PARENT_CATEGORY);
        if (json.has(JSON_MAIN)) meta.mainCategory = json.optBoolean(JSON_MAIN, false);
        if (json.has(JSON_TRENDING_ORDER)) meta.trendingOrder = optInteger(json, JSON_TRENDING_ORDER);
        if (json.has(JSON_RECOMMENDED_ORDER)) meta.recommendedOrder = optInteger(json, JSON_RECOMMENDED_ORDER);
        if (json.has(JSON_LIVE_ORDER)) meta.liveOrder = optInteger(json, JSON_LIVE_ORDER);
        if (json.has(JSON_LAST_PUBLISHED_AT)) {
            Date lastPublishedAt = Post.parseIsoDate(Post.optString(json, JSON_LAST_PUBLISHED_AT));
            meta.lastPublishedAt = lastPublishedAt == null ? null : lastPublishedAt.getTime();
        }
        if (json.has(JSON_IMAGE)) {
            JSONObject image = json.optJSONObject(JSON_IMAGE);
            meta.imageJson = image == null ? null : image.toString();
        }
        if (json.has(JSON_SPORT)) meta.liveSport = json.optBoolean(JSON_SPORT, false);
        if (json.has(JSON_HIDDEN)) meta.liveHidden = json.optBoolean(JSON_HIDDEN, false);
        return realm.copyToRealmOrUpdate(meta);
    }

    /**
     * Takes every topic, category and live off the trending, recommended and live lists (inside
     * the caller's transaction), before a setup load saves the current lists.
     */
    public static void clearListOrders(Realm realm) {
        for (AuthorTagCategory meta : realm.where(AuthorTagCategory.class).findAll()) {
            meta.trendingOrder = null;
            meta.recommendedOrder = null;
            meta.liveOrder = null;
        }
    }

    private static Integer optInteger(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optInt(key);
    }

    private static String createId(String objectId, String type) {
        return type + ":" + objectId;
    }

    /**
     * An unmanaged topic with only a name (sample posts); its chip cannot be opened.
     */
    static AuthorTagCategory createNamedOnly(String name) {
        AuthorTagCategory meta = new AuthorTagCategory();
        meta.type = TYPE_TAG;
        meta.name = name;
        return meta;
    }

    // ---- queries ----

    public static AuthorTagCategory find(Realm realm, String objectId, String type) {
        return realm.where(AuthorTagCategory.class).equalTo("objectId", objectId).equalTo("type", type).findFirst();
    }

    public static AuthorTagCategory findForSlug(Realm realm, String slug, String type) {
        return realm.where(AuthorTagCategory.class).equalTo("slug", slug).equalTo("type", type).findFirst();
    }

    /**
     * Topics on the trending list, in its order.
     */
    public static RealmResults<AuthorTagCategory> getTrendingTopics(Realm realm) {
        return realm.where(AuthorTagCategory.class).equalTo("type", TYPE_TAG).isNotNull("trendingOrder").sort("trendingOrder", Sort.ASCENDING).findAll();
    }

    /**
     * Topics on the recommended list, in its order.
     */
    public static RealmResults<AuthorTagCategory> getRecommendedTopics(Realm realm) {
        return realm.where(AuthorTagCategory.class).equalTo("type", TYPE_TAG).isNotNull("recommendedOrder").sort("recommendedOrder", Sort.ASCENDING).findAll();
    }

    /**
     * The lives of the home header, in their order.
     */
    public static RealmResults<AuthorTagCategory> getLive(Realm realm) {
        return realm.where(AuthorTagCategory.class).equalTo("type", TYPE_LIVE).isNotNull("liveOrder").sort("liveOrder", Sort.ASCENDING).findAll();
    }

    // ---- values ----

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    /**
     * The name without accents and case, so "Česko" sorts beside "Cesty".
     */
    public String getNameForComparator() {
        if (name == null) {
            return "";
        }
        return Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(new Locale("sk", "SK"));
    }

    /**
     * The web address (share, reading statistics).
     */
    public String getUrl() {
        return url;
    }

    /**
     * The address the app opens (a live's page).
     */
    public String getAppUrl() {
        return appUrl;
    }

    boolean isMainCategory() {
        return mainCategory;
    }

    /**
     * The name of the parent category, looked up in the Realm this object belongs to (or the
     * default one for a copy); null without a parent or when it is not stored.
     */
    public String getParentCategoryTitle() {
        if (TextUtils.isEmpty(parentCategory)) {
            return null;
        }
        Realm realm = getRealm();
        boolean ownRealm = realm == null;
        if (ownRealm) {
            realm = Realm.getDefaultInstance();
        }
        AuthorTagCategory category = find(realm, parentCategory, TYPE_CATEGORY);
        String title = category == null ? null : category.getName();
        if (ownRealm) {
            realm.close();
        }
        return title;
    }

    /**
     * The image address for a view of the given width in pixels; null without an image.
     */
    public String getImageUrl(int widthInPx) {
        Image image = Image.fromJson(imageJson);
        return image == null ? null : image.getImageUrlForWidth(widthInPx);
    }

    public boolean isLiveSport() {
        return liveSport;
    }

    public boolean isLiveHidden() {
        return liveHidden;
    }
}
