/*
 * Represents one HTTP upload job and carries it through JSON. toString writes mode, action, uri,
 * body, the two flags and the network type under fixed keys, and fromJson reads them back;
 * JobStore uses this pair to store jobs encrypted and load them again. rowId and count are not
 * part of the JSON, so the store fills them from the table row.
 */
package app.event.job;

import device.identity.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NetJob {
    public int mode;
    public int action;
    public String uri;
    public String body;
    public long rowId;
    public int count;
    public boolean missingUserId = false;
    public boolean newApi;
    /**
     * Captured when the object is built and written as "xnet"; fromJson replaces it only when that
     * key is present.
     */
    public String network = NetworkUtil.getNetworkType();

    /**
     * Missing keys keep their defaults (0, null or false). On a JSON error, the fields read before
     * the failure stay set and the partial job is returned, never null.
     */
    public static NetJob fromJson(String json) {
        NetJob http = new NetJob();
        try {
            JSONObject jsonObject = new JSONObject(json);
            http.mode = jsonObject.optInt("mode");
            http.action = jsonObject.optInt("action");
            if (jsonObject.has("uri")) {
                http.uri = jsonObject.getString("uri");
            }
            if (jsonObject.has("body")) {
                http.body = jsonObject.getString("body");
            }
            if (jsonObject.has("missingUserId")) {
                http.missingUserId = jsonObject.getBoolean("missingUserId");
            }
            if (jsonObject.has("newApi")) {
                http.newApi = jsonObject.getBoolean("newApi");
            }
            if (jsonObject.has("xnet")) {
                http.network = jsonObject.getString("xnet");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return http;
    }

    @Override
    public String toString() {
        // org.json removes a key when put is given null, so a null uri or body is left out and
        // reads back as null in fromJson.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mode", this.mode);
            jsonObject.put("action", this.action);
            jsonObject.put("uri", this.uri);
            jsonObject.put("body", this.body);
            jsonObject.put("missingUserId", this.missingUserId);
            jsonObject.put("newApi", this.newApi);
            jsonObject.put("xnet", this.network);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
