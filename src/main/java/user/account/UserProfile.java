/*
 * Holds a user's displayed identity and counters and serializes it in two JSON shapes: a full
 * form, written by toFullJson and read by the JSONObject constructor, with long keys and a
 * SafeBase64-encoded displayName; and a short form, written by toShortJson and read by
 * readFromJson, with abbreviated keys and gender as a number.
 */
package user.account;

import android.os.Build;
import android.text.TextUtils;

import device.identity.SafeBase64;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
    public final String className = UserProfile.class.getName();
    public String deviceName;
    public String displayName;
    public String avatarUrl;
    public String bigAvatarUrl;
    public String signature;
    public String gender;
    public String alias;
    public long protocolVersion;
    public int actionCount;
    public long transferCount;
    public int connectCount;
    public int role;

    public UserProfile(String displayName) {
        this.displayName = displayName;
        // New profiles take the device model as deviceName, the last fallback in getShownName.
        this.deviceName = Build.MODEL;
    }

    public String getAvatarUrl() {
        if (!TextUtils.isEmpty(this.avatarUrl))
            this.avatarUrl = this.avatarUrl.replaceAll("\\\\", "");
        return this.avatarUrl;
    }

    public String getShownName() {
        // Prefers a non-empty alias, then displayName, then deviceName, which may be null for a
        // profile built with the no-argument constructor.
        if (!TextUtils.isEmpty(this.alias))
            return this.alias;
        if (!TextUtils.isEmpty(this.displayName))
            return this.displayName;
        return this.deviceName;
    }

    public JSONObject toFullJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("gender", this.gender);
            json.put("signature", this.signature);
            // displayName must be non-null: getBytes would throw a NullPointerException that the
            // JSONException handler does not catch. The plain value is also written under "nick".
            json.put("displayName", SafeBase64.encode(this.displayName.getBytes()));
            json.put("avatar", this.avatarUrl);
            json.put("deviceName", this.deviceName);
            json.put("bigAvatar", this.bigAvatarUrl);
            json.put("actn", this.actionCount);
            json.put("trans", this.transferCount);
            json.put("connc", this.connectCount);
            json.put("role", this.role);
            json.put("nick", this.displayName);
        } catch (JSONException e) {
            e.getMessage();
        }
        return json;
    }

    public JSONObject toShortJson() {
        JSONObject json = new JSONObject();
        try {
            int genderCode;
            json.put("nick", this.displayName);
            json.put("sg", this.signature);
            json.put("avurl", this.avatarUrl);
            // Anything but "f", null included, is sent as 1; readFromJson maps 1 back to "m", so a
            // null gender returns as "m".
            if ("f".equals(this.gender)) {
                genderCode = 0;
            } else {
                genderCode = 1;
            }
            json.put("gd", genderCode);
            json.put("avurl_big", this.bigAvatarUrl);
            json.put("pver", this.protocolVersion);
            json.put("actn", this.actionCount);
            json.put("trans", this.transferCount);
            json.put("connc", this.connectCount);
            json.put("role", this.role);
        } catch (Exception exception) {}
        return json;
    }

    @Override
    public String toString() {
        return toFullJson().toString();
    }

    public void readFromJson(JSONObject json) {
        String str = json.optString("nick");
        this.displayName = str;
        // trim alone removes only characters up to U+0020, so ideographic spaces (U+3000) are
        // first turned into ASCII spaces to let padding of either kind be trimmed.
        if (!TextUtils.isEmpty(str))
            this.displayName = str.replace('\u3000', ' ').trim();
        this.signature = json.optString("sg");
        this.avatarUrl = json.optString("avurl");
        // A missing gd reads as 0, so such profiles become "f".
        this.gender = json.optInt("gd") == 0 ? "f" : "m";
        this.bigAvatarUrl = json.optString("avurl_big");
        this.protocolVersion = json.optLong("pver");
        this.actionCount = json.optInt("actn");
        this.transferCount = json.optLong("trans");
        this.connectCount = json.optInt("connc");
        this.role = json.optInt("role");
    }

    public UserProfile() {}

    public UserProfile(JSONObject json) {
        // optString yields an empty string for a missing key, so displayName is never null here
        // and an absent one decodes to an empty name.
        if (json != null) {
            this.gender = json.optString("gender");
            this.signature = json.optString("signature");
            this.displayName = json.optString("displayName");
            this.deviceName = json.optString("deviceName");
            if (this.displayName != null) {
                // Decode the SafeBase64 display name, where "ia", "ib", "ic" stand for 'i', '+', '/'
                char[] chars = this.displayName.toCharArray();
                char[] alphabet = SafeBase64.alphabet;
                int length = chars.length;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(length);
                try {
                    int bits = 0;
                    int buffer = 0;
                    for (int i = 0; i < chars.length; i++) {
                        char c = chars[i];
                        // If the character after an 'i' is not one of the three escapes, the index
                        // steps back so that character is read again next pass and the 'i' is
                        // decoded as itself. A trailing 'i' indexes past the array; the exception
                        // is caught and the bytes decoded so far are kept.
                        if (c == 'i') {
                            c = chars[++i];
                            if (c == 'a') {
                                c = 'i';
                            } else if (c == 'b') {
                                c = '+';
                            } else if (c == 'c') {
                                c = '/';
                            } else {
                                c = chars[--i];
                            }
                        }
                        // Each character adds six bits; whenever eight or more are pending the top
                        // byte is written and only the leftover bits kept, so four characters (24
                        // bits) yield three bytes.
                        buffer = (buffer << 6 | SafeBase64.decodeTable[c]);
                        bits += 6;
                        while (bits > 7) {
                            bits -= 8;
                            byteArrayOutputStream.write(buffer >> bits);
                            buffer &= (1 << bits) - 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byte[] decodedBytes = byteArrayOutputStream.toByteArray();
                this.displayName = new String(decodedBytes);
            }
            this.avatarUrl = json.optString("avatar");
            this.bigAvatarUrl = json.optString("bigAvatar");
            this.actionCount = json.optInt("actn", 0);
            this.transferCount = json.optLong("trans", 0L);
            this.connectCount = json.optInt("connc", 0);
            this.role = json.optInt("role", 0);
        }
    }
}
