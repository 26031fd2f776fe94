// Stand-in for the app's remote hosts (accounts, follows, bookmarks, the news API, the video
// title lookup, the reading-statistics tracker and the media files): one local HTTP server on
// 127.0.0.1. The app reaches it through RestAdapters when the system property mpm.local.server
// is set, so every request path starts with the host the app would call, e.g.
// "/predplatne.newsportal.example/api/v2/follows". Its content comes from stubs/server/data.json.
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalServer {

    /** Where the data file is when the working directory is the project root. */
    public static final String DATA_PATH = "stubs/server/data.json";
    /** System property naming another data file (or the same one from elsewhere). */
    public static final String DATA_PROPERTY = "mpm.server.data";

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final String mUrl;
    private final Content mContent;
    private final Store mStore = new Store();
    private final Router mRouter = new Router();
    private final List<String> mRequestLog = new ArrayList<>();
    private final List<String> mRequestUrls = new ArrayList<>();

    private LocalServer(int port, JsonObject data) throws IOException {
        mContent = new Content(data);
        mStore.load(data.has("users") ? data.getAsJsonArray("users") : null);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        new Api(this).register(mRouter);
        mServer.createContext("/", this::handle);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "local-server");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** Starts a server with the data file's content on the port (0 picks a free one). */
    public static LocalServer start(int port) {
        try {
            return new LocalServer(port, readData());
        } catch (IOException e) {
            throw new IllegalStateException("Local server did not start: " + e.getMessage(), e);
        }
    }

    public String url() {
        return mUrl;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        LocalServer server = start(port);
        System.out.println("Local server on " + server.url() + " (data: " + dataFile().getPath() + ")");
        for (String route : server.routes()) {
            System.out.println("  " + route);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Read-back for tests
    // ------------------------------------------------------------------------------------------

    public Store store() {
        return mStore;
    }

    public Content content() {
        return mContent;
    }

    /** The links sent to the address, oldest first, e.g. ".../magic-link?token=ab12". */
    public List<String> magicLinks(String email) {
        List<String> links = new ArrayList<>();
        for (Store.MagicLink link : mStore.magicLinks(email)) {
            links.add(link.link);
        }
        return links;
    }

    /** The tokens of the links sent to the address, oldest first. */
    public List<String> magicLinkTokens(String email) {
        List<String> tokens = new ArrayList<>();
        for (Store.MagicLink link : mStore.magicLinks(email)) {
            tokens.add(link.token);
        }
        return tokens;
    }

    /** The Beam events received, in the order they came. */
    public List<JsonElement> beamEvents() {
        return mStore.beamEvents();
    }

    /** The user's follows as "tag.<id>" → level (null when the follow has none). */
    public Map<String, String> follows(String email) {
        Map<String, String> map = new LinkedHashMap<>();
        Store.User user = mStore.findUser(email);
        if (user != null) {
            for (Store.Follow follow : mStore.follows(user)) {
                map.put(follow.topic, follow.level);
            }
        }
        return map;
    }

    /** The user's bookmarks of every status, in the order they were made. */
    public List<Store.Bookmark> bookmarks(String email) {
        Store.User user = mStore.findUser(email);
        return user == null ? new ArrayList<>() : new ArrayList<>(user.bookmarks);
    }

    /** Forgets the token; the app's next call with it gets HTTP 401. */
    public boolean revokeToken(String token) {
        return mStore.revokeToken(token);
    }

    /** The tokens that currently work for the address. */
    public List<String> tokens(String email) {
        return mStore.tokensOf(email);
    }

    /** "VERB path" of each request served, e.g. "GET /newsportal.example/api/v1/setup". */
    public synchronized List<String> requests() {
        return new ArrayList<>(mRequestLog);
    }

    /** As requests(), each with its raw query, e.g. "GET /newsportal.example/api/v1/posts?ids=1,2". */
    public synchronized List<String> requestUrls() {
        return new ArrayList<>(mRequestUrls);
    }

    /** "VERB pattern" of each route. */
    public List<String> routes() {
        return mRouter.describe();
    }

    // ------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = ownPath(exchange.getRequestURI().getRawPath());
            ServerRequest request = new ServerRequest(exchange, path);
            synchronized (this) {
                mRequestLog.add(request.method() + " " + path);
                String query = exchange.getRequestURI().getRawQuery();
                mRequestUrls.add(request.method() + " " + path + (query == null ? "" : "?" + query));
            }
            int result;
            try {
                result = mRouter.dispatch(request);
            } catch (RuntimeException e) {
                e.printStackTrace();
                if (!request.isAnswered()) {
                    request.error(500, "Chyba servera: " + e);
                }
                return;
            }
            if (result == 404) {
                request.error(404, "Neznáma adresa: " + path);
            } else if (result == 405) {
                request.error(405, "Nepovolená metóda " + request.method() + " pre " + path);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The path without a leading segment naming this server itself, which a URL of this server
     * gets when it passes the app's host-rewriting interceptor a second time.
     */
    private String ownPath(String rawPath) {
        String self = "/127.0.0.1:" + port();
        String local = "/localhost:" + port();
        if (rawPath.startsWith(self + "/")) {
            return rawPath.substring(self.length());
        }
        if (rawPath.startsWith(local + "/")) {
            return rawPath.substring(local.length());
        }
        return rawPath;
    }

    static File dataFile() {
        String property = System.getProperty(DATA_PROPERTY);
        File file = new File(DATA_PATH);
        if (!file.isFile() && property != null && !property.isEmpty()) {
            file = new File(property);
        }
        return file;
    }

    private static JsonObject readData() throws IOException {
        File file = dataFile();
        if (!file.isFile()) {
            throw new IOException("no data file at " + file.getAbsolutePath() + " (set -D" + DATA_PROPERTY + ")");
        }
        try (InputStream in = Files.newInputStream(file.toPath())) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
