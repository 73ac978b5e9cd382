package app.circle.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import app.circle.model.Circle;
import app.circle.model.Comment;
import app.circle.model.Like;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.brivanix.zapyago.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CircleDbHelperTest {

    private static Circle circle(long sid, String user, long time) throws Exception {
        return new Circle(new JSONObject().put("s_id", sid).put("u_id", user).put("create_time", time)
                .put("content", "post " + sid).put("user_type", 1)
                .put("picture", new org.json.JSONArray().put("http://p/" + sid + ".jpg"))
                .put("comments", new org.json.JSONArray().put(new JSONObject().put("_id", 7)
                        .put("u_id", "bob").put("content", "nice").put("create_time", time + 1)))
                .put("likes", new org.json.JSONArray().put(new JSONObject().put("_id", 9).put("u_id", "amy"))));
    }

    /** Stores circles as the moments feed does, reads them back newest first, then rewrites comments. */
    @Test
    public void storesCirclesAndUpdatesComments() throws Exception {
        assertEquals("MiniShare", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        CircleDbHelper helper = new CircleDbHelper(RuntimeEnvironment.getApplication());
        for (Circle c : new Circle[] { circle(1, "amy", 1000), circle(2, "amy", 2000), circle(3, "bob", 3000) }) {
            ContentValues values = new ContentValues();
            values.put("sid", c.sid);
            values.put("creat_time", c.createTime);
            values.put("content", c.content);
            values.put("usertype", c.userType);
            values.put("userid", c.userId);
            values.put("comments", helper.commentsToJson(c));
            values.put("likes", helper.likesToJson(c));
            values.put("pictures", "[\"" + c.pictures.get(0).url + "\"]");
            helper.getWritableDatabase().insert("circle", null, values);
        }

        List<Circle> mine = helper.queryCircles(false, "amy", null, 0, 10);
        assertEquals(2, mine.size());
        assertEquals(2, mine.get(0).sid);
        assertEquals("nice", mine.get(0).comments.get(0).content);
        assertEquals("bob", mine.get(0).comments.get(0).userId);
        assertEquals("amy", mine.get(0).likes.get(0).userId);
        assertEquals("http://p/2.jpg", mine.get(0).pictures.get(0).url);
        assertEquals(1, helper.queryCircles(true, null, "2000", 0, 10).size());
        assertEquals(2, helper.queryCircles(true, null, null, 1, 10).size());

        Circle first = mine.get(1);
        first.comments.add(new Comment(new JSONObject().put("_id", 8).put("u_id", "cat").put("content", "again")));
        first.likes.clear();
        Like like = new Like();
        like.userId = "dan";
        first.likes.add(like);
        helper.updateComments(first);
        Circle back = helper.queryCircles(false, "amy", "2000", 0, 10).get(0);
        assertEquals(2, back.comments.size());
        assertEquals("again", back.comments.get(1).content);
        assertEquals("amy", back.likes.get(0).userId);

        // A removed comment or a changed like rewrites both lists at once.
        first.comments.remove(0);
        helper.updateCircle(first);
        back = helper.queryCircles(false, "amy", "2000", 0, 10).get(0);
        assertEquals(1, back.comments.size());
        assertEquals("again", back.comments.get(0).content);
        assertEquals("dan", back.likes.get(0).userId);
    }
}
