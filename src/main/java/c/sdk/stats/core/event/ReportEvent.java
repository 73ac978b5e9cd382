package c.sdk.stats.core.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stats event: its name, local time and device description.
 */
public class ReportEvent {
    public final String name;
    public final String time;
    public final String device;

    public ReportEvent(String name, String time, String device) {
        this.name = name;
        this.time = time;
        this.device = device;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("event", name);
        json.put("time", time);
        json.put("device", device);
        return json;
    }
}
