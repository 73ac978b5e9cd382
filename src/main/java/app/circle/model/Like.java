/*
 * Holds one like on a post, read from JSON with the keys _id, u_id and create_time.
 */
package app.circle.model;

import org.json.JSONObject;

public class Like {
    public long id;
    public String userId;
    public long createTime;

    public Like() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Like) {
            return userId.equals(((Like) obj).userId);
        }
        return false;
    }

    public Like(JSONObject object) {
        id = object.optLong("_id");
        userId = object.optString("u_id");
        createTime = object.optLong("create_time");
    }
}
