// Stand-in for the IM server's HTTP API (sign-in, send, fetch and long-poll of messages): a small HTTP server on loopback.
package backend.im;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every message sent through it and hands each user the ones addressed to them after the
 * id they ask from. Paths: GET /v1/im/signin (the X-UserId header names the user; answers
 * {"token"}), and with X-IM-TOK: POST /v1/im/sendmsg/{to} (the body is the message JSON), GET
 * /v1/im/getmsg/{last} and /v1/im/longpoll/{last} (304 when there is nothing newer, else
 * {"err":0,"last":id,"msgs":[{"id","from","tm","body"}]}; an unknown token gets 401). The base
 * URL (http://127.0.0.1:port) goes into ServerConfig.im and ServerConfig.imSync.
 */
public class ImServer {

    static class Stored {
        long id;
        String from;
        String to;
        long time;
        String body;
    }

    private final HttpServer server;
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final List<Stored> messages = new ArrayList<>();
    /** How long a long-poll waits for a message before it answers 304. */
    public volatile long holdMillis = 2000;

    public ImServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/v1/im/", this::handle);
    }

    public ImServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stores a message from one user to another, as its sender's send would. */
    public long post(String from, String to, String body) {
        synchronized (messages) {
            Stored message = new Stored();
            message.id = messages.size() + 1;
            message.from = from;
            message.to = to;
            message.time = System.currentTimeMillis();
            message.body = body;
            messages.add(message);
            messages.notifyAll();
            return message.id;
        }
    }

    /** The bodies of the messages sent to the user so far. */
    public List<String> bodiesFor(String to) {
        List<String> bodies = new ArrayList<>();
        synchronized (messages) {
            for (Stored message : messages) {
                if (message.to.equals(to)) {
                    bodies.add(message.body);
                }
            }
        }
        return bodies;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getPath().substring("/v1/im/".length()).split("/");
            String action = parts[0];
            String arg = parts.length > 1 ? parts[1] : "";
            String token = exchange.getRequestHeaders().getFirst("X-IM-TOK");
            String user = token != null ? users.get(token) : null;
            if ("signin".equals(action)) {
                String name = exchange.getRequestHeaders().getFirst("X-UserId");
                if (name == null) {
                    send(exchange, 401, "");
                    return;
                }
                String issued = UUID.randomUUID().toString();
                users.put(issued, name);
                send(exchange, 200, new JSONObject().put("token", issued).toString());
            } else if ("sendmsg".equals(action)) {
                if (user == null) {
                    send(exchange, 401, "");
                    return;
                }
                long id = post(user, arg, read(exchange.getRequestBody()));
                send(exchange, 200, new JSONObject().put("err", 0).put("id", id).toString());
            } else if ("getmsg".equals(action) || "longpoll".equals(action)) {
                if (user == null) {
                    send(exchange, 401, "");
                    return;
                }
                long last = Long.parseLong(arg);
                JSONArray found = newer(user, last, "longpoll".equals(action) ? holdMillis : 0);
                if (found.length() == 0) {
                    send(exchange, 304, null);
                    return;
                }
                long newest = found.getJSONObject(found.length() - 1).getLong("id");
                send(exchange, 200, new JSONObject().put("err", 0).put("last", newest).put("msgs", found).toString());
            } else {
                send(exchange, 404, "");
            }
        } catch (JSONException | RuntimeException | InterruptedException e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    private JSONArray newer(String user, long last, long wait) throws JSONException, InterruptedException {
        long until = System.currentTimeMillis() + wait;
        synchronized (messages) {
            while (true) {
                JSONArray found = new JSONArray();
                for (Stored message : messages) {
                    if (message.id > last && message.to.equals(user)) {
                        found.put(new JSONObject().put("id", String.valueOf(message.id)).put("from", message.from)
                                .put("tm", message.time).put("body", message.body));
                    }
                }
                long left = until - System.currentTimeMillis();
                if (found.length() > 0 || left <= 0) {
                    return found;
                }
                messages.wait(left);
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
