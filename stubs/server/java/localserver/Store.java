// Stand-in for the state behind the app's remote REST hosts: users with their passwords, tokens,
// subscriptions, bookmarks and follows, recorded magic links and received Beam events. It starts
// from the data file and lives in memory for as long as the server runs.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class Store {

    public static final String STATUS_NEW = "new";
    public static final String STATUS_ARCHIVED = "archived";
    public static final String STATUS_DELETED = "deleted";

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]{2,}$");
    private static final SecureRandom RANDOM = new SecureRandom();

    public static class User {
        public String id;
        public String email;
        public String password;
        public String name;
        public String googleIdToken;
        public JsonArray subscriptions = new JsonArray();
        public final List<Bookmark> bookmarks = new ArrayList<>();
        public final Map<String, Follow> follows = new LinkedHashMap<>();
    }

    public static class Bookmark {
        public String id;
        public String remoteId;
        public String url;
        public String title;
        public String client;
        public String status;
        public long createdAt;
        public long updatedAt;
    }

    public static class Follow {
        public String topic;
        public String level;
        public String source;
        public String createdAt;
    }

    public static class MagicLink {
        public final String email;
        public final String token;
        public final String link;
        public final long createdAt;
        public boolean used;

        MagicLink(String email, String token, String link, long createdAt) {
            this.email = email;
            this.token = token;
            this.link = link;
            this.createdAt = createdAt;
        }
    }

    private final Map<String, User> mUsersByEmail = new LinkedHashMap<>();
    private final Map<String, User> mUsersByToken = new HashMap<>();
    private final List<MagicLink> mMagicLinks = new ArrayList<>();
    private final List<JsonElement> mBeamEvents = new ArrayList<>();
    private int mNextUserId = 1;
    private int mNextBookmarkId = 1;
    // Every change gets a time after the last refresh time handed out, so a change made in the
    // same millisecond as a bookmarks answer is still newer than that answer's timestamp.
    private long mLastStamp;

    /** Users of the data file: e-mail, password, name, tokens, subscriptions, bookmarks, follows. */
    synchronized void load(JsonArray users) {
        if (users == null) {
            return;
        }
        for (JsonElement element : users) {
            JsonObject json = element.getAsJsonObject();
            User user = new User();
            user.id = string(json, "id");
            if (user.id == null) {
                user.id = String.valueOf(mNextUserId);
            }
            mNextUserId = Math.max(mNextUserId, parseIntOr(user.id, 0) + 1);
            user.email = string(json, "email");
            user.password = string(json, "password");
            user.name = string(json, "name");
            user.googleIdToken = string(json, "googleIdToken");
            if (json.has("subscriptions")) {
                user.subscriptions = json.getAsJsonArray("subscriptions").deepCopy();
            }
            mUsersByEmail.put(key(user.email), user);
            if (json.has("tokens")) {
                for (JsonElement token : json.getAsJsonArray("tokens")) {
                    mUsersByToken.put(token.getAsString(), user);
                }
            }
            if (json.has("bookmarks")) {
                for (JsonElement item : json.getAsJsonArray("bookmarks")) {
                    JsonObject bookmarkJson = item.getAsJsonObject();
                    Bookmark bookmark = new Bookmark();
                    bookmark.id = string(bookmarkJson, "id");
                    if (bookmark.id == null) {
                        bookmark.id = String.valueOf(mNextBookmarkId);
                    }
                    mNextBookmarkId = Math.max(mNextBookmarkId, parseIntOr(bookmark.id, 0) + 1);
                    bookmark.remoteId = string(bookmarkJson, "remoteId");
                    bookmark.url = string(bookmarkJson, "url");
                    bookmark.title = string(bookmarkJson, "title");
                    bookmark.client = bookmarkJson.has("client") ? string(bookmarkJson, "client") : "ampm";
                    bookmark.status = bookmarkJson.has("status") ? string(bookmarkJson, "status") : STATUS_NEW;
                    bookmark.createdAt = bookmarkJson.has("createdAt") ? Instant.parse(string(bookmarkJson, "createdAt")).toEpochMilli() : 0;
                    bookmark.updatedAt = bookmarkJson.has("updatedAt") ? Instant.parse(string(bookmarkJson, "updatedAt")).toEpochMilli() : bookmark.createdAt;
                    user.bookmarks.add(bookmark);
                }
            }
            if (json.has("follows")) {
                for (JsonElement item : json.getAsJsonArray("follows")) {
                    JsonObject followJson = item.getAsJsonObject();
                    Follow follow = new Follow();
                    follow.topic = string(followJson, "topic");
                    follow.level = string(followJson, "level");
                    follow.source = followJson.has("source") ? string(followJson, "source") : "mpmapp";
                    follow.createdAt = followJson.has("createdAt") ? string(followJson, "createdAt") : Instant.EPOCH.toString();
                    user.follows.put(follow.topic, follow);
                }
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Users and tokens
    // ------------------------------------------------------------------------------------------

    public static boolean isEmailValid(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public synchronized User findUser(String email) {
        return email == null ? null : mUsersByEmail.get(key(email));
    }

    /** The user a token was issued to; null for a token never issued or revoked since. */
    public synchronized User userForToken(String token) {
        return token == null ? null : mUsersByToken.get(token);
    }

    /** A new user; null when the e-mail is already taken. The password may be null. */
    public synchronized User createUser(String email, String password, String name) {
        if (findUser(email) != null) {
            return null;
        }
        User user = new User();
        user.id = String.valueOf(mNextUserId++);
        user.email = email.trim();
        user.password = password;
        user.name = name;
        mUsersByEmail.put(key(user.email), user);
        return user;
    }

    public synchronized String issueToken(User user) {
        String token = randomToken();
        mUsersByToken.put(token, user);
        return token;
    }

    /** Forgets a token, so the next call with it gets the answer that logs the app out. */
    public synchronized boolean revokeToken(String token) {
        return mUsersByToken.remove(token) != null;
    }

    /** Every token that currently works for the e-mail's user. */
    public synchronized List<String> tokensOf(String email) {
        List<String> tokens = new ArrayList<>();
        User user = findUser(email);
        for (Map.Entry<String, User> entry : mUsersByToken.entrySet()) {
            if (entry.getValue() == user) {
                tokens.add(entry.getKey());
            }
        }
        return tokens;
    }

    public synchronized User userForGoogleIdToken(String idToken) {
        if (idToken == null) {
            return null;
        }
        for (User user : mUsersByEmail.values()) {
            if (idToken.equals(user.googleIdToken)) {
                return user;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Magic links
    // ------------------------------------------------------------------------------------------

    public synchronized MagicLink recordMagicLink(String email, String baseUrl) {
        String token = randomToken();
        MagicLink link = new MagicLink(email.trim(), token, baseUrl + "?token=" + token, System.currentTimeMillis());
        mMagicLinks.add(link);
        return link;
    }

    /** The user of an unused magic-link token, marking it used; null when unknown or used. */
    public synchronized User useMagicLink(String token) {
        for (MagicLink link : mMagicLinks) {
            if (link.token.equals(token) && !link.used) {
                link.used = true;
                return findUser(link.email);
            }
        }
        return null;
    }

    public synchronized List<MagicLink> magicLinks(String email) {
        List<MagicLink> list = new ArrayList<>();
        for (MagicLink link : mMagicLinks) {
            if (link.email.equalsIgnoreCase(email.trim())) {
                list.add(link);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------------------------------
    // Bookmarks
    // ------------------------------------------------------------------------------------------

    /** A time for a change, later than every change and refresh timestamp before it. */
    private long stamp() {
        mLastStamp = Math.max(System.currentTimeMillis(), mLastStamp + 1);
        return mLastStamp;
    }

    /** The refresh timestamp for an answer: every later change is stamped after it. */
    public synchronized long refreshTimestamp() {
        return stamp();
    }

    /** Bookmarks changed after the timestamp (all of them for null), oldest change first. */
    public synchronized List<Bookmark> bookmarksChangedSince(User user, Long timestamp) {
        List<Bookmark> list = new ArrayList<>();
        for (Bookmark bookmark : user.bookmarks) {
            if (timestamp == null || bookmark.updatedAt > timestamp) {
                list.add(bookmark);
            }
        }
        list.sort((a, b) -> Long.compare(a.updatedAt, b.updatedAt));
        return list;
    }

    public synchronized Bookmark findBookmark(User user, String id) {
        for (Bookmark bookmark : user.bookmarks) {
            if (bookmark.id.equals(id)) {
                return bookmark;
            }
        }
        return null;
    }

    /**
     * Adds a bookmark of the item (a post or an article), or gives the user's bookmark of the
     * same item the new status.
     */
    public synchronized Bookmark addBookmark(User user, String remoteId, String url, String status, String client) {
        Bookmark bookmark = null;
        for (Bookmark existing : user.bookmarks) {
            if (existing.remoteId.equals(remoteId)) {
                bookmark = existing;
            }
        }
        long now = stamp();
        if (bookmark == null) {
            bookmark = new Bookmark();
            bookmark.id = String.valueOf(mNextBookmarkId++);
            bookmark.remoteId = remoteId;
            bookmark.createdAt = now;
            user.bookmarks.add(bookmark);
        }
        bookmark.url = url;
        bookmark.client = client;
        bookmark.status = status;
        bookmark.updatedAt = now;
        return bookmark;
    }

    public synchronized void changeBookmarkStatus(Bookmark bookmark, String status) {
        bookmark.status = status;
        bookmark.updatedAt = stamp();
    }

    // ------------------------------------------------------------------------------------------
    // Follows
    // ------------------------------------------------------------------------------------------

    public synchronized Follow follow(User user, String topic, String level, String source) {
        Follow follow = user.follows.get(topic);
        if (follow == null) {
            follow = new Follow();
            follow.topic = topic;
            follow.createdAt = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
            user.follows.put(topic, follow);
        }
        follow.level = level;
        follow.source = source;
        return follow;
    }

    public synchronized boolean unfollow(User user, String topic) {
        return user.follows.remove(topic) != null;
    }

    public synchronized List<Follow> follows(User user) {
        return new ArrayList<>(user.follows.values());
    }

    // ------------------------------------------------------------------------------------------
    // Beam
    // ------------------------------------------------------------------------------------------

    public synchronized void addBeamEvent(JsonElement event) {
        mBeamEvents.add(event);
    }

    public synchronized List<JsonElement> beamEvents() {
        return new ArrayList<>(mBeamEvents);
    }

    // ------------------------------------------------------------------------------------------

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static String randomToken() {
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static int parseIntOr(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
