/*
 * Holds one comment on a post, read from a JSON object with the same keys that
 * CircleDbHelper.commentsToJson writes.
 */
package app.circle.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment {
    public long id;
    public String userId;
    public String content;
    public long createTime;
    public String relUserId;
    public List<Picture> pictures = new ArrayList<>();

    /**
     * Missing keys give 0 or an empty string. Empty picture URLs are skipped, and pictures stays
     * empty when the array is absent.
     */
    public Comment(JSONObject obj) {
        id = obj.optLong("_id");
        userId = obj.optString("u_id");
        content = obj.optString("content");
        createTime = obj.optLong("create_time");
        relUserId = obj.optString("rel_u_id");
        JSONArray array = obj.optJSONArray("picture");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                String url = array.optString(i);
                if (!TextUtils.isEmpty(url)) {
                    pictures.add(new Picture(url));
                }
            }
        }
    }

}
