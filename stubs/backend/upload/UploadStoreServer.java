// Replacement for the cloud upload service (token check and form upload of the cloud store), served on loopback for tests and runs.
package backend.upload;

import backend.LoopbackServer;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET /v3/upload/check?fsize=&key=&p=&t= answers {"url": ...} for a stored key, else {"fid", "token"};
 * POST / takes a multipart form (token, key, file) as the cloud store does and answers
 * {"key", "hash", "u", "ep@"}, ep@ being when the store lets the file go (milliseconds, KEEP_MILLIS
 * after the upload); GET /file/{key} returns the stored bytes.
 */
public class UploadStoreServer extends LoopbackServer {
    /** How long the store keeps an upload. */
    public static final long KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private int nextFid = 1;

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.equals("/v3/upload/check")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String key = q.get("key");
                JSONObject json = new JSONObject();
                if (key != null && files.containsKey(key)) {
                    json.put("url", baseUrl() + "/file/" + key);
                } else {
                    String token = "tok-" + System.nanoTime();
                    tokens.add(token);
                    synchronized (this) {
                        json.put("fid", nextFid++);
                    }
                    json.put("token", token);
                }
                send(ex, 200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/file/")) {
                byte[] data = files.get(path.substring("/file/".length()));
                send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "application/octet-stream");
            } else if ("POST".equals(ex.getRequestMethod())) {
                Map<String, byte[]> form = multipart(ex);
                String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : null;
                String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : null;
                byte[] data = form.get("file");
                if (token == null || !tokens.contains(token) || key == null || data == null) {
                    send(ex, 401, "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8), "application/json");
                    return;
                }
                files.put(key, data);
                JSONObject json = new JSONObject();
                json.put("key", key);
                json.put("hash", Integer.toHexString(java.util.Arrays.hashCode(data)));
                json.put("u", baseUrl() + "/file/" + key);
                json.put("ep@", System.currentTimeMillis() + KEEP_MILLIS);
                send(ex, 200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                send(ex, 404, new byte[0], "text/plain");
            }
        } catch (JSONException e) {
            send(ex, 500, new byte[0], "text/plain");
        }
    }

    /**
     * Parts of a multipart/form-data body by their field name.
     */
    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (b < 0) {
            return parts;
        }
        String boundary = type.substring(b + 9).replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                int dataEnd = next - 2;
                byte[] data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, data, 0, data.length);
                parts.put(name, data);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
