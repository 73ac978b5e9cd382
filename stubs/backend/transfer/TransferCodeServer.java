// Replacement for the remote transfer code service (a code for a file's info, the info looked up by code, code status), served on loopback for tests and runs.
package backend.transfer;

import backend.LoopbackServer;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /zgchat/transfer/fileinfo takes the sender's file info (with its uid) and answers
 * {"result": {"transcode", "expire"}} with a new six-digit code; GET /app/transfer/fileinfo?transcode=
 * answers {"result": info + "status"} for a known code, else {"error"}; PUT
 * /zgchat/transfer/transcode?transcode=&status= sets the code's status (0 free, else busy).
 */
public class TransferCodeServer extends LoopbackServer {
    public static final int EXPIRE_SECONDS = 900;
    public final Map<Integer, JSONObject> infos = new ConcurrentHashMap<>();
    public final Map<Integer, Integer> statuses = new ConcurrentHashMap<>();
    private int nextCode = 123456;

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JSONObject json = new JSONObject();
            if ("POST".equals(method) && path.equals("/zgchat/transfer/fileinfo")) {
                JSONObject info = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                int code;
                synchronized (this) {
                    code = nextCode++;
                }
                infos.put(code, info);
                statuses.put(code, 0);
                JSONObject result = new JSONObject();
                result.put("transcode", code);
                result.put("expire", EXPIRE_SECONDS);
                json.put("result", result);
            } else if ("GET".equals(method) && path.equals("/app/transfer/fileinfo")) {
                Integer code = parse(q.get("transcode"));
                JSONObject info = code == null ? null : infos.get(code);
                if (info == null) {
                    json.put("error", "unknown code");
                } else {
                    JSONObject result = new JSONObject(info.toString());
                    result.put("status", statuses.get(code));
                    json.put("result", result);
                }
            } else if ("PUT".equals(method) && path.equals("/zgchat/transfer/transcode")) {
                Integer code = parse(q.get("transcode"));
                Integer status = parse(q.get("status"));
                if (code == null || status == null || !infos.containsKey(code)) {
                    json.put("error", "unknown code");
                } else {
                    statuses.put(code, status);
                    json.put("result", "ok");
                }
            } else {
                send(ex, 404, "{}");
                return;
            }
            send(ex, 200, json.toString());
        } catch (JSONException e) {
            send(ex, 400, "{\"error\":\"bad json\"}");
        }
    }

    private static Integer parse(String value) {
        try {
            return value == null ? null : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, body.getBytes(StandardCharsets.UTF_8), "application/json");
    }
}
