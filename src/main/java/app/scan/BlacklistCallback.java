/*
 * Stores a fetched blacklist. On success, the "data" array inside "bl" is saved as JSON text
 * together with the current time, which BlacklistUpdater reads to limit how often it asks.
 */
package app.scan;

import android.content.SharedPreferences;

import app.net.ResponseCallback;

import app.net.HttpError;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlacklistCallback extends ResponseCallback {

    public final SharedPreferences preferences;

    public BlacklistCallback(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onSuccess(Object rsp, int statusCode) {
        JSONObject jsonObject = (JSONObject) rsp;
        JSONObject bl = jsonObject.optJSONObject("bl");
        JSONArray data = bl.optJSONArray("data");
        //更新黑名单
        preferences.edit().putString("pref_key_black_app", data.toString()).putLong("pref_key_last_rquest_time", System.currentTimeMillis()).apply();
    }

    /**
     * Errors write nothing, so the stored time stays old and the next updater run asks again.
     */
    @Override
    public void onError(HttpError error, Exception e, int statusCode) {

    }

}
