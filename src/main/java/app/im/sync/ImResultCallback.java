/*
 * Handles the file-limit response that ImManager.init requests. On success it copies the JSON
 * "result" string into AppContext.appName; failures are ignored.
 */
package app.im.sync;

import app.boot.AppContext;
import app.net.ResponseCallback;

import org.json.JSONObject;

public class ImResultCallback extends ResponseCallback {
    public ImResultCallback(ImManager imManager) {

    }

    @Override
    public void onSuccess(Object o, int code) {
        JSONObject app = (JSONObject) o;
        if (app != null) {
            AppContext.appName = app.optString("result");
        }
    }

    @Override
    public void onFailure(okhttp3.Call error, Exception e, int code) {

    }

}
