/*
 * Fills the fragment's picture panel from a server reply. On success, pathList is replaced with
 * the non-empty strings from the reply's urls array, the panel is shown, and the list is handed to
 * the panel adapter. On error, the panel is hidden.
 */
package chat.media;

import android.text.TextUtils;
import android.view.View;

import app.net.ResponseCallback;
import app.net.HttpError;

import com.zenbezo.minishare.ui.activity.chat.ChatFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrlListCallback extends ResponseCallback {
    public final ChatFragment fragment;

    public UrlListCallback(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public void onError(HttpError netError, Exception exception, int httpCode) {
        this.fragment.panelRecyclerView.setVisibility(View.GONE);
        exception.getMessage();
    }

    @Override
    public void onSuccess(Object result, int httpCode) {
        JSONObject jSONObject = (JSONObject) result;
        // A null result leaves both the list and the panel untouched.
        if (jSONObject != null) {
            // The list is cleared first, so a reply without urls still empties the panel; for
            // example, {} gives a visible but empty panel.
            this.fragment.pathList.clear();
            this.fragment.panelRecyclerView.setVisibility(View.VISIBLE);
            JSONArray optJSONArray = jSONObject.optJSONArray("urls");
            if (optJSONArray != null && optJSONArray.length() > 0) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    String optString = optJSONArray.optString(i);
                    // Empty strings are dropped, so every entry added here passes
                    // SendTextListener's length check.
                    if (!TextUtils.isEmpty(optString)) {
                        this.fragment.pathList.add(optString);
                    }
                }
            }
            // setUrls receives the fragment's own list, the same one SendTextListener indexes by
            // tapped position.
            this.fragment.panelAdapter.setUrls(this.fragment.pathList);
        }
    }
}
