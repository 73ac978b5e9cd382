/*
 * Models one post with its author, text, creation time, pictures, comments and likes. A post is
 * filled either from a JSON object, where missing keys fall back to 0 or empty strings, or field
 * by field from the local database. Two posts are equal when their sid values match.
 */
package app.circle.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Circle {
    public long sid;
    public String userId;
    public List<Comment> comments = new ArrayList<>();
    public long createTime;
    public String content;
    /**
     * The default of 1 holds only for the no-argument constructor. The JSON constructor overwrites
     * it with 0 when user_type is missing.
     */
    public int userType = 1;
    public List<Picture> pictures = new ArrayList<>();
    public List<Like> likes = new ArrayList<>();

    /**
     * Gives false for a null or empty list, so callers need not null-check comments first.
     */
    public boolean hasComments() {
        if (this.comments == null || this.comments.size() <= 0) {
            return false;
        }
        return true;
    }

    public boolean hasLikes() {
        if (this.likes == null || this.likes.size() <= 0) {
            return false;
        }
        return true;
    }

    public Circle() {

    }

    /**
     * Picture URLs come from the key picture, and empty ones are skipped. Entries of comments and
     * likes that are not objects are dropped.
     */
    public Circle(JSONObject obj) {
        sid = obj.optLong("s_id");
        userType = obj.optInt("user_type");
        userId = obj.optString("u_id");
        obj.toString();
        JSONArray comments = obj.optJSONArray("comments");
        if (comments != null && comments.length() > 0) {
            for (int i = 0; i < comments.length(); i++) {
                JSONObject jsonObj = comments.optJSONObject(i);
                if (jsonObj != null) {
                    this.comments.add(new Comment(jsonObj));
                }
            }
        }
        createTime = obj.optLong("create_time");
        content = obj.optString("content");
        JSONArray array = obj.optJSONArray("picture");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                String url = array.optString(i);
                if (!TextUtils.isEmpty(url)) {
                    pictures.add(new Picture(url));
                }
            }
        }
        JSONArray likes = obj.optJSONArray("likes");
        if (likes != null) {
            for (int i = 0; i < likes.length(); i++) {
                JSONObject jsonObj = likes.optJSONObject(i);
                if (jsonObj != null) {
                    this.likes.add(new Like(jsonObj));
                }
            }
        }

    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Circle) {
            return ((Circle) obj).sid == sid;
        }
        return false;
    }

    /**
     * Stores the given lists themselves, not copies, so later changes by the caller show up in
     * this Circle.
     */
    public Circle(long sid, String userId, List<Comment> comments, long createTime, String content,
            int userType, List<Picture> pictures, List<Like> likes) {
        this.sid = sid;
        this.userId = userId;
        this.comments = comments;
        this.createTime = createTime;
        this.content = content;
        this.userType = userType;
        this.pictures = pictures;
        this.likes = likes;
    }
}
