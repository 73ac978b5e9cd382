/*
 * Holds a user's login record and converts it to and from JSON, keeping xp plain in memory but
 * Base64-encrypted through CipherHelper in the JSON form.
 */
package user.account;

import device.identity.CipherHelper;
import device.identity.NetworkUtil;

import org.json.JSONObject;

public class UserAccount {
    public String username;
    public String password;
    public String imei;
    public String token;
    public int type;
    public String userId;
    public String cookie;
    public String xp;

    @Override
    public boolean equals(Object other) {
        if (other instanceof UserAccount) {
            UserAccount otherAccount = (UserAccount) other;
            if (username != null && username.equals(otherAccount.username)) {
                return true;
            }
        }
        return false;
    }

    public UserAccount(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.username = jsonObject.optString("username");
            this.password = jsonObject.optString("password");
            this.imei = jsonObject.optString("imei");
            this.token = jsonObject.optString("token");
            this.type = jsonObject.optInt("type");
            // Reads the "usreId" key exactly as toString writes it, so the two stay in step;
            // changing one spelling breaks the round trip.
            this.userId = jsonObject.optString("usreId");
            this.cookie = jsonObject.optString("cookie");
            String encryptedXp = jsonObject.optString("xp");

            // An absent or empty xp leaves the field null instead of decrypting an empty string.
            if (encryptedXp != null && encryptedXp.length() > 0) {
                this.xp = CipherHelper.decryptBase64(encryptedXp);
            }
        }
    }

    public UserAccount() {
    }

    @Override
    public String toString() {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("username", this.username);
            resultJson.put("password", this.password);
            // The imei written comes from NetworkUtil at serialization time, not from the imei
            // field, so a parsed account is stamped with the current device value.
            resultJson.put("imei", NetworkUtil.getImei());
            resultJson.put("token", this.token);
            resultJson.put("type", this.type);
            resultJson.put("usreId", this.userId);
            resultJson.put("cookie", this.cookie);

            if (this.xp != null && this.xp.length() > 0) {
                String encryptedXp = CipherHelper.encryptToBase64(this.xp);
                resultJson.put("xp", encryptedXp);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return resultJson.toString();
    }
}
