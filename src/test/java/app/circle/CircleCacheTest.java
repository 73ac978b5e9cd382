package app.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.circle.db.CircleDbHelper;
import app.circle.model.Circle;
import app.circle.model.Comment;
import app.circle.model.Like;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The moments feed's local cache (table "circle") and the server's status JSON it holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CircleCacheTest {
    private CircleDbHelper db;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        db = new CircleDbHelper(context);
    }

    private void cache(long sid, String userId, long time, String content, String pictures) {
        ContentValues values = new ContentValues();
        values.put("sid", String.valueOf(sid));
        values.put("creat_time", String.valueOf(time));
        values.put("content", content);
        values.put("userid", userId);
        values.put("usertype", 1);
        values.put("comments", "[]");
        values.put("pictures", pictures);
        values.put("likes", "[]");
        db.getWritableDatabase().insert("circle", null, values);
    }

    @Test
    public void feedPagesNewestFirstFromTheCache() {
        cache(1, "u1", 1000, "first", "[\"http://127.0.0.1/a.jpg\",\"\"]");
        cache(2, "u2", 2000, "second", "[]");
        cache(3, "u1", 3000, "third", "[]");

        List<Circle> home = db.queryCircles(true, null, null, 0, 10);
        assertEquals(3, home.size());
        assertEquals(3, home.get(0).sid);
        assertEquals(1, home.get(2).pictures.size());

        // Loading more: older than the last shown post, one user's own timeline, and a row offset.
        List<Circle> older = db.queryCircles(true, null, "3000", 0, 10);
        assertEquals(2, older.get(0).sid);
        List<Circle> mine = db.queryCircles(false, "u1", null, 0, 10);
        assertEquals(2, mine.size());
        assertEquals(1, db.queryCircles(true, null, null, 2, 10).size());
    }

    @Test
    public void commentsAndLikesWrittenBackAreReadAgain() throws Exception {
        cache(7, "u1", 1000, "post", "[]");
        Circle circle = db.queryCircles(true, null, null, 0, 10).get(0);
        circle.comments.add(new Comment(new JSONObject(
                "{\"_id\":5,\"u_id\":\"u2\",\"rel_u_id\":\"u1\",\"content\":\"nice\",\"create_time\":1500,"
                        + "\"picture\":[\"http://127.0.0.1/c.jpg\"]}")));
        circle.likes.add(new Like(new JSONObject("{\"_id\":9,\"u_id\":\"u3\",\"create_time\":1600}")));
        db.updateComments(circle);
        db.updateLikes(circle);

        Circle again = db.queryCircles(true, null, null, 0, 10).get(0);
        Comment comment = again.comments.get(0);
        assertEquals("nice", comment.content);
        assertEquals("u1", comment.relUserId);
        assertEquals(1500, comment.createTime);
        assertEquals("http://127.0.0.1/c.jpg", comment.pictures.get(0).url);
        assertEquals("u3", again.likes.get(0).userId);

        db.deleteCircle("7");
        assertTrue(db.queryCircles(true, null, null, 0, 10).isEmpty());
    }

    @Test
    public void aBrokenRowEndsTheReadButKeepsTheRowsBeforeIt() {
        cache(2, "u1", 2000, "good", "[]");
        cache(1, "u1", 1000, "bad", "not json");
        List<Circle> circles = db.queryCircles(true, null, null, 0, 10);
        assertEquals(1, circles.size());
        assertEquals("good", circles.get(0).content);
    }

    @Test
    public void serverStatusJsonBecomesAPost() throws Exception {
        Circle circle = new Circle(new JSONObject("{\"s_id\":42,\"u_id\":\"u9\",\"content\":\"hi\",\"create_time\":77,"
                + "\"picture\":[\"p1\",\"\",\"p2\"],\"comments\":[{\"_id\":1,\"content\":\"c\"}],"
                + "\"likes\":[{\"u_id\":\"u1\"}]}"));
        assertEquals(42, circle.sid);
        assertEquals(0, circle.userType);
        assertEquals(2, circle.pictures.size());
        assertTrue(circle.hasComments());
        assertTrue(circle.hasLikes());
    }
}
