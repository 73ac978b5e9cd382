/*
 * Gives one shared access point to the circle table: a lazily created singleton holding a
 * CircleDbHelper built from AppContext.app. Batch listing goes straight to the helper. findCircle
 * reads a single post by sid and turns its columns into objects the same way the helper's
 * queryCircles does.
 */
package app.circle.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.boot.AppContext;
import app.circle.model.Circle;
import app.circle.model.Comment;
import app.circle.model.Like;
import app.circle.model.Picture;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleDbManager {
    public static CircleDbManager instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists. The inner
     * check, under the lock, stops two threads that both saw null from each building an instance.
     */
    public static CircleDbManager getInstance() {
        if (instance == null) {
            synchronized (CircleDbManager.class) {
                if (instance == null) {
                    instance = new CircleDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Built together with the singleton, so it uses whatever Context AppContext.app holds at the
     * first getInstance call.
     */
    public CircleDbHelper dbHelper = new CircleDbHelper(AppContext.app);

    /**
     * Passes the arguments through unchanged, so the filtering rules and the page-as-offset limit
     * of CircleDbHelper.queryCircles apply as they are.
     */
    public List<Circle> queryCircles(boolean queryOthers, String userId, String lastCreateTime,
            int page, int count) {
        return dbHelper.queryCircles(queryOthers, userId, lastCreateTime, page, count);
    }

    /**
     * Returns the Circle for the first row whose sid text equals sid. It returns null when no row
     * matches or a value in that row fails to parse. The query has no ordering, so when several
     * rows share a sid, SQLite decides which comes first.
     */
    public Circle findCircle(String sid) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Circle circle = null;
        String[] columns = new String[] { "circle_db_id",
                "sid", "creat_time",
                "content", "userid",
                "usertype", "comments",
                "pictures", "likes" };

        String whereCause = "sid=?";

        String[] whereArgs = new String[] { sid };

        Cursor cursor = database.query(TABLE_NAME, columns, whereCause, whereArgs, null, null, null,
                null);
        int userIdIndex = cursor.getColumnIndex("userid");
        int usertype = cursor.getColumnIndex("usertype");
        int sidIndex = cursor.getColumnIndex("sid");
        int creatTimeIndex = cursor.getColumnIndex("creat_time");
        int contentIndex = cursor.getColumnIndex("content");
        cursor.getColumnIndex("circle_db_id");
        int commentIndex = cursor.getColumnIndex("comments");
        int pictureIndex = cursor.getColumnIndex("pictures");
        int likesIndex = cursor.getColumnIndex("likes");
        try {
            // Only the first row is read. The return inside try still runs the finally block, so
            // the cursor is closed on every path.
            if (cursor.moveToFirst()) {
                long s_id = Long.parseLong(cursor.getString(sidIndex));
                String u_id = cursor.getString(userIdIndex);
                int user_type = cursor.getInt(usertype);
                String content = cursor.getString(contentIndex);
                String pictures = cursor.getString(pictureIndex);
                // The pictures, likes and comments columns are parsed as in
                // CircleDbHelper.queryCircles: empty URLs and non-object entries are skipped.
                JSONArray pictureArray = new JSONArray(pictures);
                List<Picture> picturelist = new ArrayList();
                if (pictureArray.length() > 0) {
                    for (int i = 0; i < pictureArray.length(); i++) {
                        String pictureUrl = pictureArray.optString(i);
                        if (!TextUtils.isEmpty(pictureUrl))
                            picturelist.add(new Picture(pictureUrl));
                    }
                }
                long creat_time = Long.parseLong(cursor.getString(creatTimeIndex));
                String likes = cursor.getString(likesIndex);
                JSONArray likeArray = new JSONArray(likes);
                List<Like> likeList = new ArrayList();
                for (int i = 0; i < likeArray.length(); i++) {
                    JSONObject likeObj = likeArray.optJSONObject(i);
                    if (likeObj != null)
                        likeList.add(new Like(likeObj));
                }

                List<Comment> cmts = new ArrayList();
                String cmt = cursor.getString(commentIndex);
                JSONArray array = new JSONArray(cmt);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        if (obj != null)
                            cmts.add(new Comment(obj));
                    }
                }
                circle = new Circle(s_id, u_id, cmts, creat_time, content, user_type, picturelist,
                        likeList);
                return circle;
            }
        } catch (Exception e) {
        } finally {
            // Only the cursor is closed here; the database from getWritableDatabase is left open.
            cursor.close();
        }
        return null;
    }

    /**
     * Names the same table CircleDbHelper creates, so both classes read and write one set of rows.
     */
    private static final String TABLE_NAME = "circle";

}
