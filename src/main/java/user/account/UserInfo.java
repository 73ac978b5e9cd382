/*
 * Extends the device description with account and profile data, adding profile gender and
 * signature plus userId, type and pid to the parent's JSON.
 */
package user.account;

import androidx.annotation.Nullable;

import app.transfer.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends DeviceInfo {
    public String userId;
    public String type;
    public UserProfile profile;
    public int pid;

    @Override
    public String toString() {
        return this.toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        // Relies on profile being non-null, which both constructors ensure.
        JSONObject userJson = super.toJson();
        try {
            userJson.put("gender", this.profile.gender);
            userJson.put("signature", this.profile.signature);

            userJson.put("userId", this.userId);
            userJson.put("type", this.type);
            userJson.put("pid", this.pid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userJson;
    }

    public UserInfo(UserProfile userProfile) {
        super(userProfile.displayName);
        this.pid = 20;
        // Copies the profile through a toFullJson round trip, so later edits to the caller's
        // object do not reach this one; pid starts at 20.
        this.profile = new UserProfile(userProfile.toFullJson());
    }
    public UserInfo(@Nullable JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {
            this.userId = jsonObject.optString("userId");
            this.type = jsonObject.optString("type");
            // A missing pid reads as -1; the profile is then rebuilt from the inherited
            // displayName plus the stored gender and signature.
            this.pid = jsonObject.optInt("pid",-1);
        }
        this.profile = new UserProfile(this.displayName);
        if (jsonObject != null) {
            this.profile.gender = jsonObject.optString("gender");
            this.profile.signature = jsonObject.optString("signature");
        }
    }
}
