/*
 * Fills the fragment's picture grid from a server list of image URLs. On failure it hides the grid
 * and shows the empty view. On success it shows the grid and rebuilds pictureUrls from the "urls"
 * array.
 */
package app.moments.circle;

import android.text.TextUtils;
import android.view.View;

import com.zenbezo.minishare.moments.show.CircleFragment;
import app.net.ResponseCallback;
import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageUrlsCallback extends ResponseCallback {
    public final CircleFragment fragment;

    public ImageUrlsCallback(CircleFragment circleFragment1) {
        fragment = circleFragment1;
    }

    @Override
    public void onFailure(Call error, Exception exception, int statusCode) {
        fragment.pictureRecyclerView.setVisibility(View.GONE);
        fragment.emptyView.setVisibility(View.VISIBLE);
        exception.getMessage();
    }

    @Override
    public void onSuccess(Object json, int statusCode) {
        JSONObject jsonObject = (JSONObject) json;
        // The old URLs are cleared and the grid shown before parsing, so a null body leaves an
        // empty list that is never handed to the adapter.
        fragment.pictureUrls.clear();
        fragment.emptyView.setVisibility(View.GONE);
        fragment.pictureRecyclerView.setVisibility(View.VISIBLE);

        if (jsonObject != null) {
            JSONArray array = jsonObject.optJSONArray("urls");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    String url = array.optString(i);
                    // Empty strings, including those optString returns for non-string entries, are
                    // skipped.
                    if (!TextUtils.isEmpty(url)) {
                        fragment.pictureUrls.add(url);
                    }
                }
            }
            // The adapter gets the fragment's own list object, not a copy made here.
            fragment.pictureAdapter.setUrls(fragment.pictureUrls);
        }
    }
}
