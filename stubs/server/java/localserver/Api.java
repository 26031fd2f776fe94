// Stand-in for the app's remote REST hosts: the handler of each call the app's Retrofit callers
// make, with the work behind it (accounts, tokens, bookmarks, follows, timeline, search, setup,
// video titles, Beam events, media files).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

class Api {

    static final String AUTH = "/predplatne.newsportal.example";
    static final String FOLLOW = "/predplatne.newsportal.example/api/v2";
    static final String BOOKMARKS = "/ustore.newsportal.example/api/v2";
    static final String NEWS = "/newsportal.example";
    static final String YOUTUBE = "/noembed.com";

    static final String WRONG_EMAIL = "Zadaný e-mail sa nezhoduje s našimi záznamami. Prihláste sa, prosím, tak, ako na webe Vzorových novín.";
    static final String WRONG_PASSWORD = "Zadané heslo sa nezhoduje s našimi záznamami. Prihláste sa, prosím, tak, ako na webe Vzorových novín.";
    static final String EMAIL_TAKEN = "Email is already taken";
    static final String EMAIL_INVALID = "Email is invalid";

    private final Store mStore;
    private final Content mContent;
    private final Shapes mShapes;

    Api(LocalServer server) {
        mStore = server.store();
        mContent = server.content();
        mShapes = new Shapes(server);
    }

    void register(Router r) {
        // Accounts
        r.add("POST", AUTH + "/api/v2/auth/login", this::login);
        r.add("POST", AUTH + "/api/v2/auth/register", this::registerUser);
        r.add("POST", AUTH + "/api/v2/auth/magic-link", this::sendMagicLink);
        r.add("POST", AUTH + "/api/v2/auth/magic-link/login", this::magicLinkLogin);
        r.add("POST", AUTH + "/api/v2/auth/google", this::googleLogin);
        r.add("GET", AUTH + "/api/v2/auth/token", this::checkToken);
        r.add("GET", AUTH + "/api/v2/subscriptions", this::subscriptions);
        // Follows
        r.add("GET", FOLLOW + "/follows", this::getFollows);
        r.add("PUT", FOLLOW + "/follows/{topic}", this::follow);
        r.add("DELETE", FOLLOW + "/follows/{topic}", this::unfollow);
        // Bookmarks
        r.add("GET", BOOKMARKS + "/bookmarks", this::getBookmarks);
        r.add("POST", BOOKMARKS + "/bookmarks", this::addBookmark);
        r.add("PATCH", BOOKMARKS + "/bookmarks/{id}", this::changeBookmark);
        // News
        r.add("GET", NEWS + "/api/v1/timeline", this::timeline);
        r.add("GET", NEWS + "/api/v1/posts", this::postsForIds);
        r.add("GET", NEWS + "/api/v1/posts/{id}", this::post);
        r.add("GET", NEWS + "/api/v1/topics/{id}", this::topic);
        r.add("GET", NEWS + "/api/v1/lives/{id}", this::live);
        r.add("GET", NEWS + "/api/v1/search", this::search);
        r.add("GET", NEWS + "/api/v1/setup", this::setup);
        r.add("GET", NEWS + "/api/v1/menu", this::menu);
        r.add("GET", NEWS + "/app-feed/live/{id}", this::livePage);
        // Video titles (noembed form)
        r.add("GET", YOUTUBE + "/embed", this::videoTitle);
        // Beam: the tracker URL is one or two path segments deep under its host
        r.add("POST", "/{host}/events", this::beamEvent);
        r.add("POST", "/{host}/{a}/events", this::beamEvent);
        r.add("POST", "/{host}/{a}/{b}/events", this::beamEvent);
        // Files the served JSON points at
        r.add("GET", "/media/images/{size}/{name}", this::image);
        r.add("GET", "/media/audio/{post}/{name}", this::audio);
        r.add("GET", "/assets/{name}", this::asset);
        r.add("GET", "/feature/{name}", this::featurePage);
        r.add("GET", "/img.youtube.com/vi/{id}/{name}", this::videoThumbnail);
    }

    // ------------------------------------------------------------------------------------------
    // Accounts
    // ------------------------------------------------------------------------------------------

    private void login(ServerRequest r) throws IOException {
        String email = r.param("email");
        String password = r.param("password");
        Store.User user = mStore.findUser(email);
        if (user == null) {
            r.error(400, WRONG_EMAIL);
        } else if (user.password == null || !user.password.equals(password)) {
            r.error(400, WRONG_PASSWORD);
        } else {
            answerLoggedIn(r, user);
        }
    }

    // Creates the user without a password and logs them in.
    private void registerUser(ServerRequest r) throws IOException {
        String email = r.param("email");
        if (!Store.isEmailValid(email)) {
            r.error(422, EMAIL_INVALID);
            return;
        }
        Store.User user = mStore.createUser(email, null, null);
        if (user == null) {
            r.error(409, EMAIL_TAKEN);
        } else {
            answerLoggedIn(r, user);
        }
    }

    private void sendMagicLink(ServerRequest r) throws IOException {
        String email = r.param("email");
        if (mStore.findUser(email) == null) {
            r.error(404, "Používateľ s týmto e-mailom neexistuje.");
            return;
        }
        Store.MagicLink link = mStore.recordMagicLink(email, "https://predplatne.newsportal.example/auth/magic-link");
        // Stands in for the e-mail: a manual run reads the link here, a test through magicLinks().
        System.out.println("Magic link for " + link.email + ": " + link.link);
        r.ok(new JsonObject());
    }

    private void magicLinkLogin(ServerRequest r) throws IOException {
        Store.User user = mStore.useMagicLink(r.param("token"));
        if (user == null) {
            r.error(400, "Odkaz na prihlásenie je neplatný alebo už bol použitý.");
        } else {
            answerLoggedIn(r, user);
        }
    }

    /**
     * The id token is a user's known Google token, or a JWT whose "email" claim names the
     * account (which is made when it does not exist yet).
     */
    private void googleLogin(ServerRequest r) throws IOException {
        String idToken = r.param("id_token");
        Store.User user = mStore.userForGoogleIdToken(idToken);
        if (user == null) {
            JsonObject claims = jwtClaims(idToken);
            String email = claims == null ? null : Store.string(claims, "email");
            if (Store.isEmailValid(email)) {
                user = mStore.findUser(email);
                if (user == null) {
                    user = mStore.createUser(email, null, Store.string(claims, "name"));
                }
            }
        }
        if (user == null) {
            r.error(400, "Prihlásenie cez Google sa nepodarilo.");
        } else {
            answerLoggedIn(r, user);
        }
    }

    private void checkToken(ServerRequest r) throws IOException {
        Store.User user = authorizedUser(r);
        if (user != null) {
            JsonObject body = new JsonObject();
            body.add("user", mShapes.user(user));
            r.ok(body);
        }
    }

    private void subscriptions(ServerRequest r) throws IOException {
        Store.User user = authorizedUser(r);
        if (user != null) {
            JsonObject body = new JsonObject();
            body.add("subscriptions", user.subscriptions.deepCopy());
            r.ok(body);
        }
    }

    private void answerLoggedIn(ServerRequest r, Store.User user) throws IOException {
        String token = mStore.issueToken(user);
        JsonObject access = new JsonObject();
        access.addProperty("token", token);
        JsonObject body = new JsonObject();
        body.add("user", mShapes.user(user));
        body.add("access", access);
        r.ok(body);
    }

    /** The token's user, or null after answering 401 (which logs the app out). */
    private Store.User authorizedUser(ServerRequest r) throws IOException {
        Store.User user = mStore.userForToken(r.authorizationToken());
        if (user == null) {
            r.error(401, "Prihlásenie vypršalo. Prihláste sa, prosím, znova.");
        }
        return user;
    }

    /** The payload of a JWT ("header.payload.signature"); null for anything else. */
    private static JsonObject jwtClaims(String jwt) {
        if (jwt == null || jwt.split("\\.").length < 2) {
            return null;
        }
        try {
            String payload = new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), StandardCharsets.UTF_8);
            JsonElement json = JsonParser.parseString(payload);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Follows
    // ------------------------------------------------------------------------------------------

    private void getFollows(ServerRequest r) throws IOException {
        Store.User user = authorizedUser(r);
        if (user != null) {
            JsonArray follows = new JsonArray();
            for (Store.Follow follow : mStore.follows(user)) {
                follows.add(mShapes.follow(follow));
            }
            JsonObject body = new JsonObject();
            body.add("follows", follows);
            r.ok(body);
        }
    }

    private void follow(ServerRequest r) throws IOException {
        Store.User user = authorizedUser(r);
        if (user != null) {
            Store.Follow follow = mStore.follow(user, r.pathParam("topic"), r.param("level"), r.param("source"));
            r.ok(mShapes.follow(follow));
        }
    }

    private void unfollow(ServerRequest r) throws IOException {
        Store.User user = authorizedUser(r);
        if (user != null) {
            mStore.unfollow(user, r.pathParam("topic"));
            JsonObject body = new JsonObject();
            body.addProperty("topic", r.pathParam("topic"));
            r.ok(body);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Bookmarks
    // ------------------------------------------------------------------------------------------

    private void getBookmarks(ServerRequest r) throws IOException {
        Store.User user = authorizedUser(r);
        if (user == null) {
            return;
        }
        String since = r.param("timestamp");
        Long timestamp = null;
        if (since != null && !since.isEmpty()) {
            try {
                timestamp = Long.parseLong(since);
            } catch (NumberFormatException e) {
                r.error(400, "Neplatná časová značka: " + since);
                return;
            }
        }
        JsonArray bookmarks = new JsonArray();
        for (Store.Bookmark bookmark : mStore.bookmarksChangedSince(user, timestamp)) {
            bookmarks.add(mShapes.bookmark(bookmark));
        }
        // Taken after the list: a change after this answer is stamped later than this value.
        r.setHeader("X-Refresh-Timestamp", String.valueOf(mStore.refreshTimestamp()));
        JsonObject body = new JsonObject();
        body.add("bookmarks", bookmarks);
        r.ok(body);
    }

    private void addBookmark(ServerRequest r) throws IOException {
        Store.User user = authorizedUser(r);
        if (user == null) {
            return;
        }
        String url = r.param("url");
        String remoteId = remoteIdForUrl(url);
        if (remoteId == null) {
            r.error(400, "Adresu " + url + " nemožno uložiť do záložiek.");
            return;
        }
        String status = r.param("status");
        if (status == null) {
            status = Store.STATUS_NEW;
        }
        if (!isBookmarkStatus(status)) {
            r.error(400, "Neplatný stav záložky: " + status);
            return;
        }
        String client = r.param("client");
        Store.Bookmark bookmark = mStore.addBookmark(user, remoteId, url, status, client);
        JsonObject body = new JsonObject();
        body.add("bookmark", mShapes.bookmark(bookmark));
        r.ok(body);
    }

    private void changeBookmark(ServerRequest r) throws IOException {
        Store.User user = authorizedUser(r);
        if (user == null) {
            return;
        }
        Store.Bookmark bookmark = mStore.findBookmark(user, r.pathParam("id"));
        if (bookmark == null) {
            r.error(404, "Záložka " + r.pathParam("id") + " neexistuje.");
            return;
        }
        String status = r.param("status");
        if (!isBookmarkStatus(status)) {
            r.error(400, "Neplatný stav záložky: " + status);
            return;
        }
        mStore.changeBookmarkStatus(bookmark, status);
        JsonObject body = new JsonObject();
        body.add("bookmark", mShapes.bookmark(bookmark));
        r.ok(body);
    }

    /**
     * The id of the bookmarked item: the post's id for a post URL, else the article id, the first
     * all-digit segment of the path (".../3921137/title/" gives "3921137"). Null for neither.
     */
    private String remoteIdForUrl(String url) {
        JsonObject post = mContent.postForUrl(url);
        if (post != null) {
            return Store.string(post, "id");
        }
        try {
            String path = URI.create(url.trim()).getPath();
            for (String segment : path == null ? new String[0] : path.split("/")) {
                if (segment.matches("\\d+")) {
                    return segment;
                }
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    private static boolean isBookmarkStatus(String status) {
        return Store.STATUS_NEW.equals(status) || Store.STATUS_ARCHIVED.equals(status) || Store.STATUS_DELETED.equals(status);
    }

    // ------------------------------------------------------------------------------------------
    // News
    // ------------------------------------------------------------------------------------------

    private void timeline(ServerRequest r) throws IOException {
        JsonObject topic = null;
        String topicKey = r.param("topic_id") != null ? r.param("topic_id") : r.param("topic_slug");
        if (topicKey != null) {
            topic = mContent.topic(topicKey);
            if (topic == null) {
                r.error(404, "Téma " + topicKey + " neexistuje.");
                return;
            }
        }
        String categoryId = r.param("category_id");
        JsonObject category = null;
        if (categoryId != null) {
            category = mContent.category(categoryId);
            if (category == null) {
                r.error(404, "Rubrika " + categoryId + " neexistuje.");
                return;
            }
        }
        boolean important = "true".equalsIgnoreCase(r.param("important"));
        String lastId = r.param("last_id");
        Content.Page<JsonObject> page = mContent.timeline(lastId, topic, categoryId, Content.csv(r.param("exclude_categories")),
                important, mContent.intSetting("timelinePageSize", 10));
        if (page == null) {
            r.error(404, "Príspevok " + lastId + " neexistuje.");
            return;
        }
        JsonObject body = new JsonObject();
        body.add("posts", posts(page.items));
        body.addProperty("has_more", !page.allLoaded);
        if (topic != null) {
            body.add("meta", mShapes.topic(topic));
        } else if (category != null) {
            body.add("meta", mShapes.category(category));
        }
        // The sticky header belongs to the main timeline's first page.
        if (topic == null && category == null && !important && (lastId == null || lastId.isEmpty())) {
            body.add("sticky", mShapes.sticky());
            body.add("topics", mShapes.stickyTopicMetas());
        }
        r.ok(body);
    }

    private void postsForIds(ServerRequest r) throws IOException {
        JsonArray posts = new JsonArray();
        for (String id : Content.csv(r.param("ids"))) {
            JsonObject post = mContent.post(id);
            if (post != null) {
                posts.add(mShapes.post(post));
            }
        }
        JsonObject body = new JsonObject();
        body.add("posts", posts);
        r.ok(body);
    }

    private void post(ServerRequest r) throws IOException {
        JsonObject post = mContent.post(r.pathParam("id"));
        if (post == null) {
            r.error(404, "Príspevok " + r.pathParam("id") + " neexistuje.");
            return;
        }
        JsonObject body = new JsonObject();
        body.add("post", mShapes.post(post));
        r.ok(body);
    }

    private void topic(ServerRequest r) throws IOException {
        JsonObject topic = mContent.topic(r.pathParam("id"));
        if (topic == null) {
            r.error(404, "Téma " + r.pathParam("id") + " neexistuje.");
            return;
        }
        JsonObject body = new JsonObject();
        body.add("meta", mShapes.topic(topic));
        r.ok(body);
    }

    private void live(ServerRequest r) throws IOException {
        JsonObject live = mContent.live(r.pathParam("id"));
        if (live == null) {
            r.error(404, "Živý prenos " + r.pathParam("id") + " neexistuje.");
            return;
        }
        JsonObject body = new JsonObject();
        body.add("meta", mShapes.live(live));
        r.ok(body);
    }

    private void search(ServerRequest r) throws IOException {
        String query = r.param("q") == null ? "" : r.param("q").trim();
        if (query.isEmpty()) {
            r.error(400, "Zadajte hľadaný výraz.");
            return;
        }
        // "all" is not read: every page searches every category, so paging stays the same.
        List<JsonObject> found = mContent.searchPosts(query);
        String lastId = r.param("last_id");
        JsonObject last = null;
        if (lastId != null && !lastId.isEmpty()) {
            last = mContent.post(lastId);
            if (last == null) {
                r.error(404, "Príspevok " + lastId + " neexistuje.");
                return;
            }
        }
        Content.Page<JsonObject> page = mContent.pageAfter(found, last, mContent.intSetting("searchPageSize", 10));
        JsonArray tags = new JsonArray();
        List<JsonObject> topics = mContent.searchTopics(query);
        if (last == null) {
            for (JsonObject topic : topics) {
                tags.add(mShapes.topic(topic));
            }
        }
        JsonObject body = new JsonObject();
        body.add("posts", posts(page.items));
        body.add("tags", tags);
        body.addProperty("has_more", !page.allLoaded);
        body.addProperty("posts_total", page.total);
        body.addProperty("tags_total", last == null ? topics.size() : 0);
        body.addProperty("url", mShapes.searchUrl(query));
        r.ok(body);
    }

    private void setup(ServerRequest r) throws IOException {
        r.ok(mShapes.setup());
    }

    private void menu(ServerRequest r) throws IOException {
        JsonObject body = new JsonObject();
        body.add("menu", mShapes.menu());
        r.ok(body);
    }

    private void livePage(ServerRequest r) throws IOException {
        JsonObject live = mContent.live(r.pathParam("id"));
        if (live == null) {
            r.error(404, "Živý prenos " + r.pathParam("id") + " neexistuje.");
            return;
        }
        r.html(mShapes.livePage(live));
    }

    private JsonArray posts(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject post : list) {
            array.add(mShapes.post(post));
        }
        return array;
    }

    // ------------------------------------------------------------------------------------------
    // Video titles and Beam
    // ------------------------------------------------------------------------------------------

    // noembed answers 200 with an "error" field for a URL it has no title for.
    private void videoTitle(ServerRequest r) throws IOException {
        String url = r.param("url");
        JsonObject answer = new JsonObject();
        answer.addProperty("url", url);
        JsonObject video = mShapes.video(url);
        if (video == null) {
            answer.addProperty("error", "no matching providers found for " + url);
        } else {
            answer.addProperty("title", Store.string(video, "title"));
            answer.addProperty("author_name", Store.string(video, "author"));
            answer.addProperty("provider_name", "YouTube");
            answer.addProperty("type", "video");
        }
        // Noembed's own answer for a known video also carries fields such as html, thumbnail_url
        // and provider_url, while this stub sends only url, title, author_name, provider_name and
        // type (or url and error).
        r.json(200, answer);
    }

    private void beamEvent(ServerRequest r) throws IOException {
        JsonElement event = r.jsonBody();
        if (event == null) {
            r.error(400, "Udalosť chýba.");
            return;
        }
        mStore.addBeamEvent(event);
        r.ok(new JsonObject());
    }

    // ------------------------------------------------------------------------------------------
    // Files
    // ------------------------------------------------------------------------------------------

    // The size segment is "<width>x<height>", e.g. /media/images/1200x800/volby-urna.png.
    private void image(ServerRequest r) throws IOException {
        String[] size = r.pathParam("size").split("x");
        if (size.length != 2) {
            r.error(404, "Neznámy rozmer obrázka.");
            return;
        }
        int width = Store.parseIntOr(size[0], 0);
        int height = Store.parseIntOr(size[1], 0);
        if (width <= 0 || height <= 0) {
            r.error(404, "Neznámy rozmer obrázka.");
            return;
        }
        r.bytes(200, "image/png", Media.png(width, height, r.pathParam("name")));
    }

    private void audio(ServerRequest r) throws IOException {
        JsonObject post = mContent.post(r.pathParam("post"));
        JsonObject audio = post == null ? null : Shapes.child(post, "audio");
        if (audio == null || !r.pathParam("name").equals(Shapes.audioFileName(post))) {
            r.error(404, "Zvuk neexistuje.");
            return;
        }
        r.bytes(200, "audio/wav", Media.wav(Shapes.audioSeconds(audio), Store.string(post, "id")));
    }

    private void asset(ServerRequest r) throws IOException {
        for (JsonElement e : mContent.array("assets")) {
            JsonObject asset = e.getAsJsonObject();
            if (r.pathParam("name").equals(Store.string(asset, "name"))) {
                String type = "style".equals(Store.string(asset, "type")) ? "text/css" : "application/javascript";
                r.bytes(200, type + "; charset=utf-8", Store.string(asset, "content").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        r.error(404, "Súbor " + r.pathParam("name") + " neexistuje.");
    }

    private void featurePage(ServerRequest r) throws IOException {
        r.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body style=\"margin:0;font-family:sans-serif\">"
                + "<div style=\"padding:12px;background:#1E5AA8;color:#fff\">Dnes voľby: výsledky sledujte s nami.</div></body></html>");
    }

    private void videoThumbnail(ServerRequest r) throws IOException {
        // img.youtube.com serves JPEG thumbnails whose size depends on the file name, while this
        // stub answers any id and name with a generated 320x180 PNG.
        r.bytes(200, "image/png", Media.png(320, 180, r.pathParam("id")));
    }
}
