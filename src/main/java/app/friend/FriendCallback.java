/*
 * Response callback that ignores its results: its constructor ignores its argument, onError only
 * reads the exception message, and onResponse only casts the response to String.
 */
package app.friend;

import app.core.main.module.net.callback.ResponseCallback2;
import app.net.HttpError;

public class FriendCallback extends ResponseCallback2 {

    public FriendCallback(AcceptFriendCallback friendCallback) {
    }

    @Override
    public void onError(HttpError request, Exception e, int id) {
        e.getMessage();
    }

    @Override
    public void onResponse(Object json, int id) {
        String response = (String) json;
    }
}
