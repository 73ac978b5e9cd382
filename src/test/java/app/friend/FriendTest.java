package app.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Friends as the server lists them and as the local friend table keeps them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FriendTest {

    static String shown(String json) throws Exception {
        return new Friend().fromJson(new JSONObject(json)).getDisplayName();
    }

    @Test
    public void serverEntriesShowRemarkThenNewerProfileThenNicknameThenId() throws Exception {
        assertEquals("Annie", shown("{\"u\":\"u1\",\"n\":\"Ann\",\"m\":\"Annie\",\"pver\":2}"));
        assertEquals("Bobby", shown("{\"u\":\"u2\",\"n\":\"Bob\",\"pver\":2,\"p\":{\"nick\":\"Bobby\",\"pver\":3}}"));
        assertEquals("Cat", shown("{\"u\":\"u3\",\"n\":\"Cat\",\"pver\":3,\"p\":{\"nick\":\"Old\",\"pver\":3}}"));
        assertEquals("u4", shown("{\"u\":\"u4\",\"n\":7}"));
    }

    static void put(SQLiteDatabase db, String userId, String nickname, String remark) {
        ContentValues values = new ContentValues();
        values.put("userid", userId);
        values.put("nickname", nickname);
        values.put("remakename", remark);
        values.put("profile", "{}");
        db.insertWithOnConflict("friend", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Test
    public void localTableKeepsOneRowAFriendAndGainsTheRemarkColumnOnUpgrade() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = context.openOrCreateDatabase("friend_v1.db", 0, null);
        old.execSQL("CREATE TABLE friend (userid TEXT PRIMARY KEY, nickname TEXT, profile TEXT)");
        old.execSQL("INSERT INTO friend (userid, nickname, profile) VALUES ('u1', 'Ann', '{}')");
        old.setVersion(1);
        old.close();

        FriendDbHelper helper = new FriendDbHelper(context, "friend_v1.db");
        SQLiteDatabase db = helper.getWritableDatabase();
        put(db, "u2", "Bob", null);
        put(db, "u2", "Bob", "Bobby");

        Map<String, Friend> byId = new HashMap<>();
        List<Friend> friends = helper.loadFriends();
        for (Friend friend : friends) {
            byId.put(friend.userId, friend);
        }
        assertEquals(2, friends.size());
        assertEquals("Ann", byId.get("u1").getDisplayName());
        assertNull(byId.get("u1").remarkName);
        assertEquals("Bobby", byId.get("u2").getDisplayName());
        helper.close();
    }
}
