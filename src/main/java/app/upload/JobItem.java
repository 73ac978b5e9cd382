/*
 * Plain job record with status, creation time and system strings, which toJson turns into a JSON
 * object.
 */
package app.upload;

import org.json.JSONException;
import org.json.JSONObject;

public class JobItem {
    public String createTime;
    public String status;
    public String system;

    public JobItem(String status, String createTime, String system) {
        this.status = status;
        this.createTime = createTime;
        this.system = system;
    }

    /**
     * The keys follow the column names in JobStore, with createTime written as create_time;
     * returns null when a put throws JSONException, so callers must check for null before using
     * the result.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", this.status);
            json.put("create_time", this.createTime);
            json.put("system", this.system);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }
}
