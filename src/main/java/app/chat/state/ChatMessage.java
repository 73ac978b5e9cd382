/*
 * Holds one chat entry and can turn it into JSON. For types 2, 3 and 4, content is itself a JSON
 * object with path, thumb and title fields, which the getters read. Each getter parses content
 * again on every call. It returns null for other types or when content can't be parsed.
 */
package app.chat.state;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage {

    public int type;
    public String nick;
    public String device;
    public String content;
    public int subtype;
    public int extra;

    /**
     * hash is stored as device, and del is stored as extra.
     */
    public ChatMessage(int type, int subtype, String content, String nick, String hash, int del, String deviceId, String mac) {
        this.type = type;
        this.subtype = subtype;
        this.content = content;
        this.nick = nick;
        this.device = hash;
        this.extra = del;
    }

    /**
     * Writes device, content, type, nick and subtype, with chat fixed at 0. extra is not included,
     * and the method returns null if any put fails.
     */
    public String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("device", device);
            jo.put("chat", 0);
            jo.put("content", content);
            jo.put("type", type);
            jo.put("nick", nick);
            jo.put("subtype", subtype);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jo.toString();
    }

    /**
     * Keeps the part of path before its last "title" and appends the title field. For example,
     * path "/a/title1.jpg" with title "b.jpg" gives "/a/b.jpg".
     */
    public String getPath() {
        if (type == 2 || type == 3 || type == 4) {
            try {
                JSONObject jo = new JSONObject(content);
                String path = jo.optString("path");
                return path.substring(0, path.lastIndexOf("title")) + getTitle();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public String getThumb() {
        if (type == 2 || type == 3 || type == 4) {
            try {
                JSONObject jo = new JSONObject(content);
                // optString returns an empty string, not null, when the key is missing.
                return jo.optString("thumb");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public String getTitle() {
        if (type == 2 || type == 3 || type == 4) {
            try {
                JSONObject jo = new JSONObject(content);
                return jo.optString("title");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

}
