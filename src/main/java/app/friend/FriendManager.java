/*
 * Singleton that manages the user's friends. It keeps an in-memory friendIds list alongside the
 * friend table, seeds that list from the table when it is built, and answers hasFriends and
 * isFriend from the list alone. addFriend and removeFriendLocal change the list first and touch
 * the table only if the list changed. syncFriends fetches the server list and adds every entry.
 * deleteFriend first sends a server request, and only when it succeeds removes the friend locally,
 * refreshes the timeline, raises state events and sends delete commands over IM.
 */
package app.friend;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import user.account.UserSession;
import app.event.job.AppHelper;
import app.boot.AppContext;
import c.f.b.c.event.EventDispatcher;
import app.im.sync.ImManager;
import app.net.ResponseCallback;
import app.core.main.module.net.callback.ResponseCallback2;
import app.tools.outline.text.StringOutline;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import app.net.HttpError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendManager {

    /**
     * Public and writable, so code outside getInstance can also replace it.
     */
    public static FriendManager instance;
    public FriendDbHelper dbHelper;
    /**
     * Stays in step with the table only while changes go through addFriend and removeFriendLocal.
     */
    public List<String> friendIds;

    public static FriendManager getInstance() {
        if (instance == null) {
            synchronized (FriendManager.class) {
                if (instance == null) {
                    instance = new FriendManager();
                }
            }
        }
        return instance;
    }

    public FriendManager() {
        String currentUser = UserSession.getInstance().getUsername();
        int flags = FriendDbHelper.DEFAULT_FLAGS;
        TextUtils.isEmpty(currentUser);
        dbHelper = new FriendDbHelper(AppContext.app, "zaypago_friend.db");
        this.friendIds = new ArrayList<>();
        // Each stored row adds its userId. An empty table leaves the list empty.
        ArrayList<Friend> friends = (ArrayList<Friend>) dbHelper.loadFriends();
        if (friends.size() > 0) {
            for (Friend friend : friends) {
                friendIds.add(friend.userId);
            }
        }
    }

    /**
     * 删除好友
     */
    public void deleteFriend(final String userId) {
        ResponseCallback2 callback = new ResponseCallback2() {
            @Override
            public void onError(HttpError request, Exception e, int id) {
                StringOutline.concat("onErrorResponse: ", e);
            }

            @Override
            public void onResponse(Object json, int ids) {
                String result = (String) json;
                // Local removal waits until the server request has succeeded. On error, the friend
                // stays in the list and the table.
                removeFriendLocal(userId);
                // Here this is the anonymous callback, which DeleteFriendCallback ignores.
                ResponseCallback2 friendCallback = new DeleteFriendCallback(this);
                AppHelper.refreshTimeline(userId,friendCallback);
                // Checked after the removal, so deleting the last friend raises state 0 before
                // state 1.
                if (hasFriends() == false) {
                    EventDispatcher.getInstance().notifyStateChanged(0);
                }
                EventDispatcher.getInstance().notifyStateChanged(1);

                // Built with code 73 and the action "delete_friend". The same message is sent both
                // through sendImMessage and to the "/Inbox/deleteFriend" path.
                ImMessage message = AppHelper.buildCmdMessage(73, "delete_friend");
                ImManager.getInstance().sendImMessage(message, userId, null);
                ImManager.getInstance().sendMessageToUser("/Inbox/deleteFriend", message, userId, null);
            }
        };
        JSONObject json = new JSONObject();
        try {
            // The request body maps the key "-" to the user being removed.
            json.put("-", userId);
        } catch (JSONException e2) {
        }
        AppHelper.putRequest(AppHelper.buildUrl("/v3/users/friends"), json, callback);
    }

    /**
     * 获取好友
     */
    public Friend getFriend(String userId) {
        // Fills only remarkName. The other fields stay null or 0. Null is returned when no row
        // matches or an exception is thrown.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from friend WHERE userid=?", new String[]{userId});
        if (cursor != null) {
            try {
                Friend friend = null;
                // The column index comes from cursor metadata, so it can be read before moving to
                // a row.
                int columnIndex = cursor.getColumnIndex("remakename");
                if (cursor.moveToNext()) {
                    friend = new Friend();
                    friend.remarkName = cursor.getString(columnIndex);
                }
                cursor.close();
                return friend;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 加载所有好友
     */
    public void syncFriends(final boolean dismissLoading) {
        ResponseCallback friendsListResponseCallback = new ResponseCallback() {
            @Override
            public void onError(HttpError request, Exception e, int id) {
                e.getMessage();
                if (dismissLoading) {
                    EventDispatcher.getInstance().notifyStateChanged(0);
                }
            }

            @Override
            public void onResponse(Object json, int id) {
                // This callback casts the response to a JSONObject, while the ResponseCallback2
                // callbacks cast theirs to String.
                JSONObject object = (JSONObject) json;
                ArrayList<Friend> tmpFriends = new ArrayList<>();
                if (object != null) {
                    JSONArray fuidsArray = object.optJSONArray("fuids");
                    if (fuidsArray != null) {
                        fuidsArray.toString();
                        for (int i = 0; i < fuidsArray.length(); i++) {
                            JSONObject obj = fuidsArray.optJSONObject(i);
                            Friend friend = new Friend();
                            friend.fromJson(obj);
                            tmpFriends.add(friend);
                            // addFriend skips ids already in the list, so known friends keep their
                            // stored nickname and remark. Friends missing from the response are
                            // not removed.
                            FriendManager.this.addFriend(friend);
                        }
                    }
                }
                // The state is raised only when the caller asked for it, after every entry has
                // been added.
                if (dismissLoading) {
                    EventDispatcher.getInstance().notifyStateChanged(0);
                }
            }
        };
        UserSession currentUser = UserSession.getInstance();
        AppHelper.getFriends(currentUser.getUsername(), friendsListResponseCallback);
    }

    public List<Friend> getFriends() {
        // Reads the table on every call instead of using friendIds.
        return dbHelper.loadFriends();
    }

    /**
     * 是否加载过好友
     */
    public boolean hasFriends() {
        // Answered from the in-memory list only, without reading the database.
        return friendIds.size() > 0;
    }

    /**
     * 是否是好友
     */
    public boolean isFriend(String userId) {
        // Answered from the in-memory list only, without reading the database.
        return friendIds.contains(userId) ? true : false;
    }

    /**
     * 添加好友
     */
    public void addFriend(Friend friend) {
        // The list doubles as a duplicate guard: an id already present returns at once and its row
        // is never rewritten.
        if (!friendIds.contains(friend.userId)) {
            friendIds.add(friend.userId);
        }else {
            return;
        }
        try{
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("userid", friend.userId);
            values.put("nickname", friend.nickName);
            values.put("remakename", friend.remarkName);
            // The profile is always stored as "{}", whatever friend.profile holds.
            values.put("profile", "{}");
            // CONFLICT_REPLACE overwrites a row with the same userid, for example one left in the
            // table but missing from the list.
            db.insertWithOnConflict("friend", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }catch (Exception e){
            StringOutline.concat("保存", e);
        }

    }

    /**
     * 删除好友
     */
    public final void removeFriendLocal(String userId) {
        // If the id is not in the list, the table is not touched, even when a row for it exists.
        if (friendIds.contains(userId)) {
            friendIds.remove(userId);
        }else {
            return;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The userId is bound as a query argument; a missing row deletes nothing.
            db.delete("friend", "userid = ?", new String[]{userId});
        } catch (Exception e) {
            StringOutline.concat("deleteFriend from db error :", e);
        }
    }

}
