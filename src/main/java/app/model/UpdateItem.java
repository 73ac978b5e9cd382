/*
 * Maps a JSON update record's short keys d, f and ts onto fields, defaulting to 0 or an empty
 * string when a key is missing.
 */
package app.model;

import org.json.JSONObject;

public class UpdateItem {

    public int code;
    public String file;
    public long timestamp;

    public UpdateItem(JSONObject json) {

        this.code = json.optInt("d");
        this.file = json.optString("f");
        this.timestamp = json.optLong("ts");
    }
}
