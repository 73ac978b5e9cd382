/*
 * Request item carrying the URL that FriendListLoader fetches friends from when its cache is
 * empty.
 */
package app.contact.list;

import app.viewmodel.ModelItem;

public class FriendListRequest extends ModelItem {
    public String url;
}
