/*
 * Keeps posts with their comments, likes and picture URLs in a local SQLite table named circle.
 * The three lists are stored as JSON array text in columns declared blob. The update methods
 * serialize a Circle's lists with commentsToJson and likesToJson and rewrite the rows found by
 * sid. queryCircles reads batches of rows back, newest creat_time first, and parses the JSON into
 * Circle, Comment, Like and Picture objects. The keys the two serializers write are the ones the
 * Comment and Like JSON constructors read, so stored lists survive the round trip. onCreate and
 * onUpgrade build the same schema; the upgrade drops the old table first.
 */
package app.circle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.circle.model.Circle;
import app.circle.model.Comment;
import app.circle.model.Like;
import app.circle.model.Picture;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleDbHelper extends SQLiteOpenHelper {

    /**
     * Database file name; with version below it, this picks the file SQLiteOpenHelper opens, and
     * raising version runs onUpgrade, which discards every stored row.
     */
    private static final String name = "circle.db";
    private static final int version = 2;

    public CircleDbHelper(Context context) {
        super(context, name, null, version);
    }

    /**
     * Rewrites only the comments column of rows whose sid text equals circle.sid. If no row has
     * that sid nothing changes, and any exception thrown here is caught and ignored, leaving the
     * row as it was.
     */
    public void updateComments(Circle circle) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("comments", commentsToJson(circle));
            // sid is a text column, so the long is matched as its decimal string, e.g. 42 is
            // compared as "42".
            database.update(TABLE_NAME, contentValues, "sid=? ",
                    new String[] { String.valueOf(circle.sid) });
        } catch (Exception e) {

        }
    }

    /**
     * Works like updateComments but for the likes column, serialized by likesToJson.
     */
    public void updateLikes(Circle circle) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("likes", likesToJson(circle));
            database.update(TABLE_NAME, contentValues, "sid=? ",
                    new String[] { String.valueOf(circle.sid) });
        } catch (Exception e) {

        }
    }

    /**
     * Rewrites the comments and likes columns of the row whose sid matches, after either list of
     * the post changed.
     */
    public void updateCircle(Circle circle) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("comments", commentsToJson(circle));
            contentValues.put("likes", likesToJson(circle));
            // Both columns go into one update call, so this method never leaves new comments
            // stored beside old likes.
            database.update(TABLE_NAME, contentValues, "sid=? ",
                    new String[] { String.valueOf(circle.sid) });
        } catch (Exception e) {

        }
    }

    /**
     * Removes every row whose sid equals the given string; a null sid is sent through
     * String.valueOf as the text "null".
     */
    public void deleteCircle(String sid) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            database.delete(TABLE_NAME, "sid=? ", new String[] { String.valueOf(sid) });
        } catch (Exception e) {

        }
    }

    /**
     * Returns at most count circles ordered by creat_time descending. With queryOthers true, rows
     * of every user are read and userId is not used; otherwise only rows with that userid are
     * read. A non-empty lastCreateTime also keeps only rows whose creat_time is below it.
     */
    public List<Circle> queryCircles(boolean queryOthers, String userId, String lastCreateTime,
            int page, int count) {
        List<Circle> circles = new ArrayList<>();

        SQLiteDatabase database = getWritableDatabase();
        String[] columns = new String[] { "circle_db_id",
                "sid", "creat_time",
                "content", "userid",
                "usertype", "comments",
                "pictures", "likes" };

        String whereCause = null;
        String[] whereArgs = null;

        if (queryOthers) {
            // An empty or null lastCreateTime leaves whereCause and whereArgs null, so no row is
            // filtered out.
            if (TextUtils.isEmpty(lastCreateTime)) {
            } else {
                whereArgs = new String[] { lastCreateTime };
                // creat_time is a text column, so this < test and the ordering compare strings,
                // which agree with numeric order only when the times have the same number of
                // digits.
                whereCause = "creat_time<?";
            }
        } else {
            if (TextUtils.isEmpty(lastCreateTime)) {
                whereArgs = new String[] { userId };
                whereCause = "userid=?";
            } else {
                whereArgs = new String[] { userId, lastCreateTime };
                whereCause = "userid=? and creat_time<?";
            }
        }

        // The limit string "page,count" is read by SQLite as offset, then row count: page 20 and
        // count 10 skip 20 rows and return at most 10, so page acts as a row offset, not a page
        // number.
        Cursor cursor = database.query(TABLE_NAME, columns, whereCause, whereArgs, null, null,
                "creat_time desc", page + "," + count);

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
            // Each row becomes one Circle. If a parse throws (a null or non-numeric sid or
            // creat_time, or JSON that does not parse), the loop stops and the circles built so
            // far are returned.
            while (cursor.moveToNext()) {

                long s_id = Long.parseLong(cursor.getString(sidIndex));
                String u_id = cursor.getString(userIdIndex);
                int user_type = cursor.getInt(usertype);
                String content = cursor.getString(contentIndex);
                String pictures = cursor.getString(pictureIndex);
                // Picture URLs are stored as a JSON array of strings; empty entries are left out
                // of the list.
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
                    // Entries that are not JSON objects are skipped, so such an element costs only
                    // that like.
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

                // The eight-argument constructor keeps these freshly built lists as the Circle's
                // own.
                circles.add(new Circle(s_id, u_id, cmts, creat_time, content, user_type, picturelist,
                        likeList));
            }
        } catch (Exception e) {
        } finally {
            // Runs on every path, so the cursor and database are closed even when parsing stopped
            // early.
            cursor.close();
            database.close();
        }
        return circles;
    }

    private static final String TABLE_NAME = "circle";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // circle_db_id is the integer primary key and so SQLite's row id. sid has no unique
        // constraint, so several rows may share one sid, and the update and delete methods then
        // change all of them.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "circle_db_id integer primary key , "
                + "sid text  , "
                + "creat_time text  , "
                + "content text, "
                + "userid text, "
                + "usertype integer, "
                + "comments blob, "
                + "pictures blob, "
                + "likes blob)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change deletes all rows before rebuilding the same table that onCreate
        // makes.
        db.execSQL("drop table if exists " + TABLE_NAME);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "circle_db_id integer primary key , "
                + "sid text  , "
                + "creat_time text  , "
                + "content text, "
                + "userid text, "
                + "usertype integer, "
                + "comments blob, "
                + "pictures blob, "
                + "likes blob)");
    }

    /**
     * Builds a JSON array with one object per comment, its picture URLs under the key picture.
     * That is the key Comment(JSONObject) reads back. An empty comment list yields "[]".
     */
    public String commentsToJson(Circle circle) {

        JSONArray commentsArray = new JSONArray();
        for (int i = 0; i < circle.comments.size(); i++) {
            List<Picture> pictures = circle.comments.get(i).pictures;
            JSONArray array = new JSONArray();
            for (int j = 0; j < pictures.size(); j++) {
                array.put(pictures.get(j).url);
            }
            JSONObject object = new JSONObject();
            // If a put throws, the object is still added to the array with the keys it got before
            // the failure.
            try {
                object.put("picture", array);
                object.put("content", circle.comments.get(i).content);
                object.put("create_time", circle.comments.get(i).createTime);
                object.put("_id", circle.comments.get(i).id);
                object.put("u_id", circle.comments.get(i).userId);
                object.put("rel_u_id", circle.comments.get(i).relUserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            commentsArray.put(object);
        }
        return commentsArray.toString();
    }

    /**
     * Serializes each like as an object with _id, create_time and u_id, the keys Like(JSONObject)
     * reads. Two likes give a two-element array string, and an empty list gives "[]".
     */
    public String likesToJson(Circle circle) {

        JSONArray likesArray = new JSONArray();
        for (int i = 0; i < circle.likes.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("_id", circle.likes.get(i).id);
                object.put("create_time", circle.likes.get(i).createTime);
                object.put("u_id", circle.likes.get(i).userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            likesArray.put(object);
        }
        return likesArray.toString();
    }
}
