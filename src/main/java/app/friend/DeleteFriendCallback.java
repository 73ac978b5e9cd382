/*
 * Response callback that does nothing: its constructor ignores its argument, onResponse only casts
 * the response to String, and onError is empty.
 */
package app.friend;

import app.core.main.module.net.callback.ResponseCallback2;
import app.net.HttpError;

public class DeleteFriendCallback extends ResponseCallback2 {

    public DeleteFriendCallback(ResponseCallback2 callback) {
    }

    @Override
    public void onResponse(Object json, int id) {
        String response = (String) json;
    }

    @Override
    public void onError(HttpError request, Exception e, int id) {

    }
}
