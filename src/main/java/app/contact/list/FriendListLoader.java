/*
 * Supplies the friend list to a DataViewModel: cached friends from FriendManager are used when
 * present, otherwise they are fetched from the request's URL and delivered through
 * FriendListCallback.
 */
package app.contact.list;

import android.os.Handler;

import app.friend.Friend;
import app.friend.FriendManager;
import app.viewmodel.DataViewModel;
import app.viewmodel.ModelItem;
import app.event.job.AppHelper;

import java.util.List;

public class FriendListLoader extends DataViewModel {
    public FriendListLoader() {
        new Handler();
    }

    @Override
    public void process(ModelItem requestItem) {
        FriendListRequest request = (FriendListRequest) requestItem;
        List<Friend> friends = FriendManager.getInstance().getFriends();
        // Only an empty cache triggers the fetch; the callback adds each friend to FriendManager,
        // so later requests take the cache path.
        if (friends.size() < 1) {
            AppHelper.getFriends(request.url, new FriendListCallback(this));
        } else {
            setData(friends);
        }
    }
}
