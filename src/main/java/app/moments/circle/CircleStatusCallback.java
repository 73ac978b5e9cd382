/*
 * Turns a circle-status response into Circle models for the repository. On success, each entry of
 * the "statuses" array becomes a Circle, and the whole list goes to
 * CircleStatusRepository.setData. On failure, the error is logged and a registered listener gets
 * progress 0.
 */
package app.moments.circle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.circle.model.Circle;
import app.net.ResponseCallback;
import app.text.StringUtils2;
import okhttp3.Call;

public class CircleStatusCallback extends ResponseCallback {
    public final CircleStatusRepository owner;

    public CircleStatusCallback(CircleStatusRepository repository) {
        owner = repository;
    }

    @Override
    public void onSuccess(Object value, int statusCode) {
        JSONObject jsonObject = (JSONObject) value;
        // A null body sets no data. A missing "statuses" array still sets an empty list.
        if (jsonObject != null) {
            List<Circle> circles = new ArrayList<>();
            JSONArray array = jsonObject.optJSONArray("statuses");
            if (array != null) {
                array.length();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject status = array.optJSONObject(i);
                    Circle item = new Circle(status);
                    circles.add(item);
                }
            }
            owner.setData(circles);
        }
    }

    @Override
    public void onFailure(Call httpError, Exception exception, int statusCode) {
        StringUtils2.logError("circle count:", exception);
        // The listener is optional, so it is checked before use.
        if (owner.listener != null) {
            owner.listener.onProgress(0);
        }
    }
}
