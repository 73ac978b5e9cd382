/*
 * Sets the fragment's maximum sendable file size from a server reply given in megabytes, falling
 * back to 200 MB on any error.
 */
package chat.media;

import app.boot.AppContext;
import app.net.ResponseCallback;
import app.net.HttpError;

import com.zenbezo.minishare.ui.activity.chat.ChatFragment;

import org.json.JSONObject;

public class MaxFileSizeCallback extends ResponseCallback {
    public final ChatFragment fragment;

    public MaxFileSizeCallback(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public void onError(HttpError netError, Exception exception, int httpCode) {
        // 209715200 bytes is 200 × 1024 × 1024.
        this.fragment.maxFileSize = 209715200;
    }

    @Override
    public void onSuccess(Object result, int httpCode) {
        // A non-numeric result makes Long.valueOf throw NumberFormatException, which leaves the
        // old limit in place.
        long maxFileSizeMb = Long.valueOf(AppContext.appName = ((JSONObject) result).optString("result")).longValue();
        // For example, a result of 50 gives 52428800 bytes.
        this.fragment.maxFileSize = maxFileSizeMb * 1024 * 1024;
    }
}
