/*
 * Handles the friend-list response for a FriendListLoader. On success, each entry of the fuids
 * array becomes a Friend that is added to FriendManager and collected, and the list goes to
 * loader.setData. On failure, the listener's progress is reset to 0 and a load-fail toast shown.
 */
package app.contact.list;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.util.comm.VersionUtil;

import app.friend.Friend;
import app.friend.FriendManager;
import app.net.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListCallback extends ResponseCallback {
    public final FriendListLoader loader;

    public FriendListCallback(FriendListLoader loader) {
        super();
        this.loader = loader;
    }

    @Override
    public void onFailure(okhttp3.Call error, Exception ex, int code) {
        ex.getMessage();
        // Without a listener nothing is shown; setData is never called on failure.
        if (loader.listener != null) {
            loader.listener.onProgress(0);
            VersionUtil.showToast(R.string.load_fail);
        }
    }

    @Override
    public void onSuccess(Object result, int code) {
        ArrayList<Friend> friends = new ArrayList<>();
        JSONObject json = (JSONObject) result;
        JSONArray fuids = json.optJSONArray("fuids");
        // A missing fuids array still yields a call to setData with an empty list.
        if (fuids != null) {
            fuids.length();
            for (int i = 0; i < fuids.length(); i++) {
                JSONObject json1 = fuids.optJSONObject(i);
                Friend friend = new Friend();
                friend.fromJson(json1);
                friends.add(friend);
                FriendManager.getInstance().addFriend(friend);
            }
        }
        loader.setData(friends);
    }
}
