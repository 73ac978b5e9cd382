/*
 * Applies the boot API response. When it contains an "ol" object, the JSON string in
 * ol.data.post_activity replaces the whole OnlineParam preferences, with each key stored as a
 * string under an "onl_" prefix. The ol version "v" and the app's version code are then recorded
 * in BootParam, and request failures are ignored.
 */
package app.event.job;

import android.content.SharedPreferences;

import app.boot.AppContext;
import app.net.HttpError;
import app.net.ResponseCallback;
import app.permission.ApkInstaller;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBootCallback extends ResponseCallback {

    @Override
    public void onSuccess(Object obj, int i2) {
        // A null response passes the cast and is skipped by the check below.
        JSONObject json = (JSONObject) obj;
        "userboot api response:".concat(String.valueOf(json));
        if (json != null && json.has("ol")) {
            try {
                JSONObject ol = json.getJSONObject("ol");
                // A missing "data" object throws JSONException, which this catch handles;
                // a missing or unparsable post_activity fails the JSONObject parse.
                JSONObject data = ol.getJSONObject("data");
                String activity = data.optString("post_activity");
                JSONObject params = new JSONObject(activity);
                SharedPreferences preferences = AppContext.app.getSharedPreferences("OnlineParam", 0);
                SharedPreferences.Editor ed = preferences.edit();
                // Clearing first drops keys that are absent from the new response, and the clear
                // and the puts land in one apply. For example, post_activity {"a":1} leaves only
                // onl_a with the value "1".
                ed.clear();
                Iterator<String> iterator = params.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = params.optString(key);
                    ed.putString("onl_" + key, value);
                }
                ed.apply();
                // Runs only after the online params are applied. If "v" is missing or not an
                // integer, getInt throws, so the params are saved but the versions are not.
                AppContext.app.getSharedPreferences("BootParam", 0).edit()
                        .putInt("last_ol_version", ol.getInt("v"))
                        .putInt("last_app_version", ApkInstaller.getVersionCode()).apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failures leave the stored online params as they were.
     */
    @Override
    public void onFailure(HttpError httpError, Exception e, int i2) {
    }
}
