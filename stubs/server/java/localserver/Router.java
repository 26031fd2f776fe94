// Stand-in for the app's remote REST hosts: maps a verb and a path pattern to a handler of the
// local server. "{name}" matches one path segment, "{name...}" the rest of the path.
package localserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Router {

    public interface Handler {
        void handle(ServerRequest request) throws IOException;
    }

    private static class Route {
        final String method;
        final String pattern;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.segments = split(pattern);
            this.handler = handler;
        }
    }

    private final List<Route> mRoutes = new ArrayList<>();

    public void add(String method, String pattern, Handler handler) {
        mRoutes.add(new Route(method.toUpperCase(), pattern, handler));
    }

    /** "GET /a/b" for each route, in the order they were added. */
    public List<String> describe() {
        List<String> list = new ArrayList<>();
        for (Route route : mRoutes) {
            list.add(route.method + " " + route.pattern);
        }
        return list;
    }

    /**
     * Runs the handler of the first route that fits. Returns 0 when one ran, 404 when no pattern
     * fits the path and 405 when one fits only under another verb.
     */
    int dispatch(ServerRequest request) throws IOException {
        String[] path = split(request.path());
        boolean pathFits = false;
        for (Route route : mRoutes) {
            Map<String, String> params = match(route.segments, path);
            if (params == null) {
                continue;
            }
            pathFits = true;
            String method = request.method();
            if (route.method.equals(method) || ("HEAD".equals(method) && "GET".equals(route.method))) {
                request.setPathParams(params);
                route.handler.handle(request);
                return 0;
            }
        }
        return pathFits ? 405 : 404;
    }

    private static Map<String, String> match(String[] pattern, String[] path) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            String part = pattern[i];
            if (part.startsWith("{") && part.endsWith("...}")) {
                if (i >= path.length) {
                    return null;
                }
                StringBuilder rest = new StringBuilder();
                for (int j = i; j < path.length; j++) {
                    if (j > i) {
                        rest.append('/');
                    }
                    rest.append(path[j]);
                }
                params.put(part.substring(1, part.length() - 4), rest.toString());
                return params;
            }
            if (i >= path.length) {
                return null;
            }
            if (part.startsWith("{") && part.endsWith("}")) {
                params.put(part.substring(1, part.length() - 1), path[i]);
            } else if (!part.equalsIgnoreCase(path[i])) {
                return null;
            }
        }
        return pattern.length == path.length ? params : null;
    }

    /** Path segments, decoded, without empty ones (so a trailing slash does not matter). */
    static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(URLDecoder.decode(part.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        return parts.toArray(new String[0]);
    }
}
