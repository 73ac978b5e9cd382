/*
 * Holds one user entry read from JSON. Missing keys give empty strings and a timestamp of 0, the
 * optString and optLong defaults, and enabled is never read from JSON.
 */
package circle.comment;

import org.json.JSONObject;

public class UserInfo {

    public UserInfo(JSONObject jsonObject) {
        name = jsonObject.optString("zidb");
        timestamp = jsonObject.optLong("ts");
        date = jsonObject.optString("dt");
        uuid = jsonObject.optString("uuidb");
    }

    /**
     * Leaves name empty but date and uuid null.
     */
    public UserInfo() {
    }

    public String name = "";
    public long timestamp;
    public String date;
    public String uuid;
    public boolean enabled;

}
