/*
 * Represents a remote device by address, HTTP port, alias and DeviceInfo profile, and converts to
 * and from a JSON form that keeps the profile under "userProfile". Peers are equal when their
 * profiles are, which compares session ids; the nested Capabilities class reads flags back out of
 * osType.
 */
package app.transfer;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.text.StringUtils2;

/**
 * Remote peer discovered on the network.
 */
public class Peer {
    public String peerId;
    public String uuid;
    public String ipAddress;
    public String alias;
    public int httpPort;
    public int aliasEnabled;
    public DeviceInfo profile;
    public String etag;
    public int versionCode;
    public int exchange;

    /**
     * Starts with an empty address and port 0; versionCode is this app's own, read through
     * SdkCore.appContext, and is left 0 if the lookup fails.
     */
    public Peer(DeviceInfo profile) {
        this.profile = profile;
        this.ipAddress = "";
        this.httpPort = 0;
        try {
            PackageManager pm = SdkCore.appContext.getPackageManager();
            this.versionCode = pm.getPackageInfo(SdkCore.appContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {}
    }

    /**
     * For example, imei "TimeA" and etag "e1" give "TimeA-e1"; with no etag the key is empty. The
     * profile must be non-null.
     */
    public String getCacheKey() {
        if (TextUtils.isEmpty(etag)) return "";
        return profile.imei + "-" + etag;
    }

    public String getAvatarUrl() {
        StringBuilder sb = StringUtils2.newBuilder("http://").append(ipAddress).append(":");
        // Port 0 means unset and falls back to 9876.
        sb.append(httpPort != 0 ? httpPort : 9876);
        sb.append("/").append("avatar.jpg");
        return sb.toString();
    }

    public String getDisplayAddress() {
        if (aliasEnabled != 0 && !TextUtils.isEmpty(alias)) {
            return alias;
        }
        return ipAddress;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userProfile", this.profile);
            json.put("ipAddr", this.ipAddress);
            json.put("httpPort", this.httpPort);
            json.put("", this.peerId);
            json.put("uuid", this.uuid);
            json.put("", this.versionCode);
            if (!TextUtils.isEmpty(etag)) {
                json.put("etag", this.etag);
            }
            json.put("exchange", this.exchange);
        } catch (JSONException e) {}
        return json;
    }

    /**
     * A null argument leaves every field at its default; otherwise userProfile must hold JSON
     * text, since a missing key gives an empty string and new JSONObject throws JSONException, as
     * getInt does for a non-integer httpPort.
     */
    public Peer(JSONObject json) throws JSONException {
        if (json != null) {
            this.ipAddress = json.optString("ipAddr", "");
            if (json.has("httpPort")) {
                this.httpPort = json.getInt("httpPort");
            }
            this.peerId = json.optString("");
            this.uuid = json.optString("uuid");
            this.versionCode = json.optInt("");
            this.etag = json.optString("etag");
            this.profile = new DeviceInfo(new JSONObject(json.optString("userProfile")));
            this.exchange = json.optInt("exchange");
        }
    }

    @Override
    public boolean equals(Object o) {
        // A peer whose profile is null equals no other peer.
        if (o instanceof Peer) {
            Peer other = (Peer) o;
            if (other.profile == null) return false;
            return other.profile.equals(profile);
        }
        return false;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * Device capabilities parsed from the OS type string.
     * Format: "#CAP#" followed by pipe-separated flags.
     */
    public static class Capabilities {
        public boolean primaryFlag;
        public boolean secondaryFlag;

        public Capabilities() {}

        /**
         * Stops when osType is null or "#CAP#" is missing or at index 0; the text after the
         * five-character marker is split on "|" and each piece sets the flag it matches.
         */
        public Capabilities(String osType) {
            if (osType == null) return;
            int capIdx = osType.indexOf("#CAP#");
            if (capIdx <= 0) return;
            String capStr = osType.substring(capIdx + 5);
            String[] flags = capStr.split("\\|");
            for (String flag : flags) {
                if (TextUtils.equals(flag, "")) {
                    secondaryFlag = true;
                } else if (TextUtils.equals(flag, "")) {
                    primaryFlag = true;
                }
            }
        }
    }
}
