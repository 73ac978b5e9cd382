// Stand-in for the app's cloud servers (backend, stats, update, moments): a small HTTP server on loopback.
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers each path with the response set for it (404 for others) and keeps every request it
 * got. The base URL (http://127.0.0.1:port) goes into the app's server settings.
 */
public class CloudServer {

    /** One request as received. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, String query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    private static class Response {
        final int code;
        final String type;
        final byte[] body;

        Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** A route that answers from state: the JSON body of a 200 answer, or null for a 404. */
    public interface Handler {
        String handle(Request request) throws JSONException;
    }

    private final HttpServer server;
    private final Map<String, Response> routes = new ConcurrentHashMap<>();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    public CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers requests for the path (any query) with the code and body. */
    public CloudServer route(String path, int code, String contentType, String body) {
        routes.put(path, new Response(code, contentType, body.getBytes(StandardCharsets.UTF_8)));
        return this;
    }

    public CloudServer json(String path, String body) {
        return route(path, 200, "application/json", body);
    }

    public CloudServer handle(String path, Handler handler) {
        handlers.put(path, handler);
        return this;
    }

    /** Adds the moments routes (/fcir/...), kept in memory; the app acts as the given user. */
    public Moments moments(String userId) {
        Moments moments = new Moments(userId);
        handle("/fcir/home_timeline", moments::timeline);
        handle("/fcir/status", moments::status);
        handle("/fcir/like", moments::like);
        handle("/fcir/comment", moments::comment);
        handle("/fcir/commentNew", moments::deleteComment);
        handle("/fcir/status/complain", moments::complain);
        handle("/fcir/refresh_timeline", r -> ok().toString());
        handle("/fcir/emojis", r -> ok().put("urls", new JSONArray()).toString());
        return moments;
    }

    /** The value of one query parameter, or "" when it is not there. */
    public static String param(Request request, String name) {
        if (request.query != null) {
            for (String pair : request.query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    try {
                        return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    } catch (IOException e) {
                        return pair.substring(eq + 1);
                    }
                }
            }
        }
        return "";
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 200);
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The moments server: posts newest first, each with its comments and likes in the form the
     * app reads (s_id, u_id, content, picture, create_time, comments, likes).
     */
    public static class Moments {
        public final String userId;
        public final List<JSONObject> statuses = new ArrayList<>();
        public final List<String> complaints = new CopyOnWriteArrayList<>();
        private long nextId = 1000;

        Moments(String userId) {
            this.userId = userId;
        }

        /** Adds a post by any user, as if posted earlier; returns its s_id. */
        public synchronized long add(String author, String content, String... pictures) throws JSONException {
            JSONObject status = new JSONObject().put("s_id", ++nextId).put("u_id", author)
                    .put("user_type", 1).put("content", content)
                    .put("picture", new JSONArray(java.util.Arrays.asList(pictures)))
                    .put("create_time", System.currentTimeMillis())
                    .put("comments", new JSONArray()).put("likes", new JSONArray());
            statuses.add(0, status);
            return nextId;
        }

        public synchronized JSONObject find(long sid) {
            for (JSONObject status : statuses) {
                if (status.optLong("s_id") == sid) {
                    return status;
                }
            }
            return null;
        }

        /** Posts older than max_id and newer than since_id (-1: no bound), at most count. */
        private JSONObject page(Request r, String author) throws JSONException {
            long since = number(param(r, "since_id"));
            long max = number(param(r, "max_id"));
            long count = number(param(r, "count"));
            JSONArray page = new JSONArray();
            for (JSONObject status : statuses) {
                long sid = status.optLong("s_id");
                if ((author == null || author.equals(status.optString("u_id")))
                        && (since <= 0 || sid > since) && (max <= 0 || sid < max)
                        && (count <= 0 || page.length() < count)) {
                    page.put(status);
                }
            }
            return ok().put("statuses", page);
        }

        synchronized String timeline(Request r) throws JSONException {
            return page(r, null).toString();
        }

        synchronized String status(Request r) throws JSONException {
            long sid = number(param(r, "s_id"));
            if ("POST".equals(r.method)) {
                JSONObject body = new JSONObject(r.body);
                JSONArray pictures = body.optJSONArray("picture");
                long id = add(userId, body.optString("content"));
                find(id).put("picture", pictures == null ? new JSONArray() : pictures);
                return ok().put("s_id", id).toString();
            }
            JSONObject status = find(sid);
            if ("DELETE".equals(r.method)) {
                if (status == null) {
                    return null;
                }
                statuses.remove(status);
                return ok().toString();
            }
            if (sid > 0) {
                return status == null ? null : ok().put("statuses", new JSONArray().put(status)).toString();
            }
            return page(r, param(r, "u_id")).toString();
        }

        synchronized String like(Request r) throws JSONException {
            boolean add = "POST".equals(r.method);
            JSONObject status = find(add ? new JSONObject(r.body).optLong("s_id") : number(param(r, "s_id")));
            if (status == null) {
                return null;
            }
            JSONArray likes = status.getJSONArray("likes");
            JSONArray kept = new JSONArray();
            for (int i = 0; i < likes.length(); i++) {
                if (!userId.equals(likes.getJSONObject(i).optString("u_id"))) {
                    kept.put(likes.getJSONObject(i));
                }
            }
            if (add) {
                kept.put(new JSONObject().put("_id", ++nextId).put("u_id", userId)
                        .put("create_time", System.currentTimeMillis()));
            }
            status.put("likes", kept);
            return ok().toString();
        }

        synchronized String comment(Request r) throws JSONException {
            JSONObject body = new JSONObject(r.body);
            JSONObject status = find(body.optLong("s_id"));
            if (status == null) {
                return null;
            }
            JSONObject comment = new JSONObject().put("code", 200).put("_id", ++nextId).put("u_id", userId)
                    .put("content", body.optString("content")).put("rel_u_id", body.optString("rel_u_id"))
                    .put("create_time", System.currentTimeMillis())
                    .put("picture", body.has("picture") ? body.getJSONArray("picture") : new JSONArray());
            status.getJSONArray("comments").put(comment);
            return comment.toString();
        }

        synchronized String deleteComment(Request r) throws JSONException {
            JSONObject status = find(number(param(r, "s_id")));
            if (status == null) {
                return null;
            }
            JSONArray comments = status.getJSONArray("comments");
            for (int i = 0; i < comments.length(); i++) {
                if (comments.getJSONObject(i).optLong("_id") == number(param(r, "c_id"))) {
                    comments.remove(i);
                    return ok().toString();
                }
            }
            return null;
        }

        synchronized String complain(Request r) throws JSONException {
            if (find(number(param(r, "s_id"))) == null) {
                return null;
            }
            complaints.add(param(r, "s_id") + ":" + param(r, "content"));
            return ok().toString();
        }
    }

    /** The requests received for the path. */
    public List<Request> requestsTo(String path) {
        List<Request> list = new CopyOnWriteArrayList<>();
        for (Request r : requests) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] bytes;
        try (InputStream in = exchange.getRequestBody()) {
            bytes = in.readAllBytes();
        }
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders(), new String(bytes, StandardCharsets.UTF_8));
        requests.add(request);
        Response response = routes.get(path);
        Handler handler = handlers.get(path);
        if (handler != null) {
            String body;
            try {
                body = handler.handle(request);
            } catch (JSONException e) {
                body = null;
            }
            response = body == null ? null : new Response(200, "application/json", body.getBytes(StandardCharsets.UTF_8));
        }
        if (response == null) {
            response = new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        if (response.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }
}
