/*
 * Handles the device-list HTTP response by parsing its "zids" array into UserInfo objects and
 * storing them through DeviceManager's database helper. On the first run, marked by the "isfirst"
 * preference being absent or true, every device is saved with click "true". On later runs, only
 * devices not already stored are saved, and their click is then set to "false", which
 * DeviceManager.hasUnclicked detects. Once the table holds any row, "isfirst" is set to false, and
 * the listener is told whether the call succeeded.
 */
package app.device;

import android.content.SharedPreferences;

import app.device.DeviceManager.DeviceListener;
import circle.comment.UserInfo;
import app.core.main.module.net.callback.ResponseCallback2;
import app.tools.outline.text.StringOutline;
import app.net.HttpError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListCallback extends ResponseCallback2 {


    /**
     * Receives onFailure on an HTTP error or a response that is not JSON, and onSuccess otherwise.
     */
    public final DeviceListener listener;
    /**
     * Provides both the "isfirst" preferences and deviceDb, which this callback reads and writes.
     */
    public final DeviceManager manager;

    public DeviceListCallback(DeviceManager manager,DeviceListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onError(HttpError request, Exception e, int id) {
        // The error is passed to StringOutline.concat before the listener is notified.
        StringOutline.concat("get transfer devices error:", e);
        listener.onFailure();
    }

    @Override
    public void onResponse(Object json, int ids) {
        // The response is assumed to be a String.
        String response = (String) json;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e1) {
            e1.printStackTrace();
            listener.onFailure();
            return;
        }
        // A response that was not JSON has already been reported as a failure above.
        JSONArray deviceArray = jsonObject.optJSONArray("zids");
        // When "zids" is missing or is not an array, nothing is saved, but the flag check and
        // onSuccess below still run.
        if (deviceArray != null) {
            int length = deviceArray.length();
            for (int i = 0; i < deviceArray.length(); i++) {
                // optJSONObject gives null for an entry that is not an object, and that null is
                // passed to the UserInfo constructor as it is.
                JSONObject obj = deviceArray.optJSONObject(i);
                UserInfo device = new UserInfo(obj);
                // "isfirst" defaults to true, so before the flag is first written every device in
                // the response is saved as clicked. If preferences is null, neither branch runs
                // and nothing is saved.
                if (manager.preferences != null && manager.preferences.getBoolean("isfirst", true)) {
                    manager.deviceDb.saveDevice(device);
                } else if (manager.preferences != null && !manager.preferences.getBoolean("isfirst", true)) {
                    // The lookup uses the same name that saveDevice uses as the zidb key. An
                    // existing row is left untouched, so it keeps its current click value.
                    UserInfo device2 = manager.deviceDb.loadDevice(device.name);
                    if (device2 == null) {
                            manager.deviceDb.saveDevice(device);
                            // saveDevice always writes "true", so this second write is what marks
                            // a newly seen device as unclicked.
                            manager.deviceDb.updateDeviceClick(device.name, "false");
                    }
                }
            }
        }
        // Counts every stored row, not only the ones from this response. For example, a first
        // response with 3 devices gives 3, the flag becomes false, and a 4th device in a later
        // response is stored as "false".
        int i = manager.deviceDb.loadDevices().size();
        if (i > 0) {
            SharedPreferences.Editor editor = manager.preferences.edit();
            editor.putBoolean("isfirst", false);
            // apply writes the preference asynchronously. The in-memory value changes at once.
            editor.apply();
        }
        // Reached even when "zids" was missing.
        listener.onSuccess();
    }
}
