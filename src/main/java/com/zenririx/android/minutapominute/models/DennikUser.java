package com.zenririx.android.minutapominute.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.services.auth.CheckTokenService;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * The logged-in reader. The server's user object ({"id", "email", "name"}) is read by Gson; the
 * token and this device's sync state of the account are added here. The logged user is kept in
 * shared preferences as JSON, and its token also as a cookie of the site, so the web pages the app
 * opens are logged in too.
 */
public class DennikUser {

    private static final String PREFS_NAME = "DennikUser";
    private static final String KEY_USER = "DennikUser_LoggedUser";

    // The site's login cookie; its domain covers the site's subdomains (subscriptions, account).
    private static final String COOKIE_URL = "https://newsportal.example";
    private static final String COOKIE_NAME = "mpm_token";
    private static final String COOKIE_ATTRIBUTES = "; Domain=newsportal.example; Path=/";

    // The token last sent to CheckTokenService in this process, so each one is checked once.
    private static String sLastCheckedToken;

    @SerializedName("id")
    public String id;

    @SerializedName("email")
    public String email;

    @SerializedName("name")
    public String name;

    @SerializedName("token")
    public String token;

    @SerializedName("last_bookmarks_load_timestamp")
    private Long lastBookmarksLoadTimestamp;

    @SerializedName("bookmarks_refresh_timestamp")
    private Long bookmarksRefreshTimestamp;

    @SerializedName("last_follows_load_timestamp")
    private Long lastFollowsLoadTimestamp;

    @SerializedName("first_topic_follow_sync_done")
    private boolean firstTopicFollowSyncDone;

    // ---- storage ----

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored logged user; null when nobody is logged in.
     */
    public static DennikUser getLoggedUser(Context context) {
        String json = getPrefs(context).getString(KEY_USER, null);
        return json == null ? null : new Gson().fromJson(json, DennikUser.class);
    }

    public static void saveUser(Context context, DennikUser user) {
        getPrefs(context).edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    /**
     * A login on this device starts the account's syncs afresh: the first follow sync runs again
     * and bookmarks load without a refresh timestamp.
     */
    public void createAccount(Context context) {
        lastBookmarksLoadTimestamp = null;
        bookmarksRefreshTimestamp = null;
        lastFollowsLoadTimestamp = null;
        firstTopicFollowSyncDone = false;
        saveUser(context, this);
    }

    /**
     * Removes the bookmarks stored in Realm; they belong to one account.
     */
    public void removeRealmUserData() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(Bookmark.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Clears everything of this account on the device: its Realm data, the web login cookie and
     * the stored user.
     */
    public void logout(Context context) {
        removeRealmUserData();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(COOKIE_URL, COOKIE_NAME + "=; Max-Age=0" + COOKIE_ATTRIBUTES);
        cookieManager.flush();
        getPrefs(context).edit().remove(KEY_USER).apply();
    }

    // ---- web login cookie ----

    public void saveTokenToCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(COOKIE_URL, COOKIE_NAME + "=" + token + COOKIE_ATTRIBUTES);
        cookieManager.flush();
    }

    /**
     * The token in a cookie header ("a=1; mpm_token=xyz"); null when it has none.
     */
    private static String getTokenFromCookie(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(COOKIE_NAME) && !TextUtils.isEmpty(pair[1])) {
                return pair[1];
            }
        }
        return null;
    }

    /**
     * A token the site's pages left in the cookie (a login on the web) is checked and, when the
     * server knows it, logs its user in; otherwise the logged user's token is checked, so a token
     * the server revoked logs out. Each token is checked once per app run, and only online.
     */
    public static void checkTokenFromWebCookiesIfNeeded(Context context) {
        String cookieToken = getTokenFromCookie(CookieManager.getInstance().getCookie(COOKIE_URL));
        DennikUser user = BaseApplication.getInstance().getAppData().getLoggedUser();

        String tokenToCheck = null;
        if (!TextUtils.isEmpty(cookieToken) && (user == null || !cookieToken.equals(user.token))) {
            tokenToCheck = cookieToken;
        } else if (user != null) {
            tokenToCheck = user.token;
        }

        if (!TextUtils.isEmpty(tokenToCheck) && !tokenToCheck.equals(sLastCheckedToken) && NetworkingUtils.isConnected(context)) {
            sLastCheckedToken = tokenToCheck;
            CheckTokenService.checkToken(context, tokenToCheck);
        }
    }

    /**
     * Logs the reader out when the site's cookies (a cookie header) no longer hold a login token,
     * i.e. they logged out on the web.
     */
    public static void logoutUserIfNoCookieToken(Context context, String cookie) {
        if (BaseApplication.getInstance().isUserLoggedIn() && getTokenFromCookie(cookie) == null) {
            BaseApplication.getInstance().getAppData().logout();
        }
    }

    // ---- profile ----

    public String getEmailOrName() {
        return TextUtils.isEmpty(email) ? name : email;
    }

    // ---- sync state ----

    public Long getLastBookmarksLoadTimestamp(Context context) {
        return lastBookmarksLoadTimestamp;
    }

    public void setLastBookmarksLoadTimestamp(Long timestamp, Context context) {
        lastBookmarksLoadTimestamp = timestamp;
        saveUser(context, this);
    }

    /**
     * The server's time of the last bookmarks answer; the next load asks only for changes since.
     */
    public Long getBookmarksRefreshTimestamp(Context context) {
        return bookmarksRefreshTimestamp;
    }

    public void setBookmarksRefreshTimestamp(Long timestamp, Context context) {
        bookmarksRefreshTimestamp = timestamp;
        saveUser(context, this);
    }

    public Long getLastFollowsLoadTimestamp(Context context) {
        return lastFollowsLoadTimestamp;
    }

    public void setLastFollowsLoadTimestamp(Long timestamp, Context context) {
        lastFollowsLoadTimestamp = timestamp;
        saveUser(context, this);
    }

    public boolean isFirstTopicFollowSyncDone() {
        return firstTopicFollowSyncDone;
    }

    public void saveFirstTopicFollowSyncDone(Context context) {
        firstTopicFollowSyncDone = true;
        saveUser(context, this);
    }

    public void clearFirstTopicFollowSyncDone(Context context) {
        firstTopicFollowSyncDone = false;
        saveUser(context, this);
    }

    // ---- bookmarks ----

    /**
     * The bookmarks screen's list, newest first: shown bookmarks of timeline posts whose post is
     * stored (with withoutPost also those whose post is still missing), matching the query in the
     * post's title or text. With a null Realm the default one is used and copies are returned.
     */
    public List<Bookmark> getBookmarksToShow(Realm realm, String query, boolean withoutPost) {
        boolean ownRealm = realm == null;
        if (ownRealm) {
            realm = Realm.getDefaultInstance();
        }
        List<Bookmark> bookmarks = new ArrayList<>();
        for (Bookmark bookmark : getNewBookmarks(realm)) {
            if (!bookmark.canBeShown() || !bookmark.isPostBookmark()) {
                continue;
            }
            Post post = bookmark.getPost(realm);
            if (post == null && !withoutPost) {
                continue;
            }
            if (!TextUtils.isEmpty(query) && (post == null || !matches(query, post.getTitle(), stripTags(post.getMessageHtml())))) {
                continue;
            }
            bookmarks.add(bookmark);
        }
        return ownRealm ? copyAndClose(realm, bookmarks) : bookmarks;
    }

    /**
     * Shown bookmarks of other pages than timeline posts, newest first, matching the query in
     * their title or address. Copies, read from the default Realm.
     */
    public List<Bookmark> getOldBookmarksToShow(String query) {
        Realm realm = Realm.getDefaultInstance();
        List<Bookmark> bookmarks = new ArrayList<>();
        for (Bookmark bookmark : getNewBookmarks(realm)) {
            if (bookmark.canBeShown() && !bookmark.isPostBookmark()
                    && (TextUtils.isEmpty(query) || matches(query, bookmark.getTitle(), bookmark.getUrl()))) {
                bookmarks.add(bookmark);
            }
        }
        return copyAndClose(realm, bookmarks);
    }

    /**
     * The bookmark of a post: a shown one when there is one, else the newest. With a null Realm a
     * copy from the default one.
     */
    public Bookmark getBookmarkForMpmId(Realm realm, String mpmId) {
        boolean ownRealm = realm == null;
        if (ownRealm) {
            realm = Realm.getDefaultInstance();
        }
        Bookmark bookmark = pickBookmark(realm.where(Bookmark.class).equalTo("remoteId", mpmId).sort("createdAt", Sort.DESCENDING).findAll());
        if (ownRealm) {
            bookmark = bookmark == null ? null : realm.copyFromRealm(bookmark);
            realm.close();
        }
        return bookmark;
    }

    /**
     * The bookmark of an address, chosen as in getBookmarkForMpmId; a copy.
     */
    public Bookmark getBookmark(String url) {
        Realm realm = Realm.getDefaultInstance();
        Bookmark bookmark = pickBookmark(realm.where(Bookmark.class).equalTo("url", url).sort("createdAt", Sort.DESCENDING).findAll());
        bookmark = bookmark == null ? null : realm.copyFromRealm(bookmark);
        realm.close();
        return bookmark;
    }

    private static Bookmark pickBookmark(RealmResults<Bookmark> bookmarks) {
        for (Bookmark bookmark : bookmarks) {
            if (bookmark.canBeShown()) {
                return bookmark;
            }
        }
        return bookmarks.isEmpty() ? null : bookmarks.first();
    }

    private static RealmResults<Bookmark> getNewBookmarks(Realm realm) {
        return realm.where(Bookmark.class).equalTo("status", Bookmark.STATUS_NEW).sort("createdAt", Sort.DESCENDING).findAll();
    }

    private static List<Bookmark> copyAndClose(Realm realm, List<Bookmark> bookmarks) {
        List<Bookmark> copies = realm.copyFromRealm(bookmarks);
        realm.close();
        return copies;
    }

    private static boolean matches(String query, String... texts) {
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        for (String text : texts) {
            if (text != null && text.toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
                return true;
            }
        }
        return false;
    }

    private static String stripTags(String html) {
        return html == null ? null : html.replaceAll("<[^>]*>", "");
    }
}
