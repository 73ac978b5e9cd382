/*
 * Describes a device as peers exchange it: the local profile is built from the session id, MAC
 * address, package version and Android release, and a remote one is read back from JSON. toJson
 * starts from the JSON a profile was parsed from, so keys this class does not model survive a
 * round trip. The display name is encoded with Base64Codec on the way out and decoded on the way
 * in. Identity rests on imei alone.
 */
package app.transfer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import app.text.StringUtils2;
import app.util.Base64Codec;
import app.util.WifiUtils;

/**
 * Device profile: identifies a device on the network.
 */
public class DeviceInfo {
    public int from;
    public String imei;    // Session ID used as device identity
    public String mac;
    public String appName;
    public String appPkg;
    public String versionCode;
    public String version;
    public String osType;
    public String displayName;
    public String rawJson;
    public Peer.Capabilities capabilities;

    public DeviceInfo() {}

    /**
     * Needs SdkCore.sessionId and SdkCore.appContext set first; with a null context, or if the
     * package lookup throws, versionCode and version stay null.
     */
    public DeviceInfo(String alias) {
        this.imei = SdkCore.sessionId;
        this.mac = WifiUtils.getMacAddress();
        this.displayName = alias;
        if (alias == null) {
            displayName = "";
        }
        Context ctx = SdkCore.appContext;
        if (ctx != null) {
            String packageName = ctx.getPackageName();
            try {
                PackageInfo pi = ctx.getPackageManager().getPackageInfo(packageName, 0);
                this.versionCode = "" + pi.versionCode;
                this.version = pi.versionName;
            } catch (Exception e) {}
        }

        Peer.Capabilities caps = new Peer.Capabilities();
        caps.primaryFlag = true;
        this.capabilities = caps;
        // The "Android " prefix keeps the "#CAP#" marker past index 0, which Peer.Capabilities
        // needs before it reads any flags.
        StringBuilder sb = StringUtils2.newBuilder("Android ").append(Build.VERSION.RELEASE);
        StringBuilder capStr = new StringBuilder();
        capStr.append("#CAP#");
        if (capabilities.primaryFlag) {
            capStr.append("");
        }
        if (capabilities.secondaryFlag) {
            capStr.append("");
        }
        this.osType = sb.append(capStr.toString()).toString();
    }

    /**
     * optString yields an empty string for missing keys, so the string fields are never null here;
     * capabilities are parsed from osType.
     */
    public DeviceInfo(JSONObject json) {
        this.imei = json.optString("imei");
        this.mac = json.optString("mac");
        this.osType = json.optString("osType");
        this.version = json.optString("version");
        this.versionCode = json.optString("versionCode");
        this.appName = json.optString("appName");
        this.appPkg = json.optString("appPkg");
        this.rawJson = json.toString();
        this.displayName = json.optString("displayName");
        if (displayName != null) {
            displayName = new String(Base64Codec.decode(displayName.toCharArray()));
        }
        this.from = json.optInt("from");
        this.capabilities = new Peer.Capabilities(osType);
    }

    /**
     * Unparseable rawJson falls back to an empty object, and the named fields overwrite any copies
     * from rawJson; displayName must be non-null, so a profile from the no-argument constructor
     * needs it set first.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        if (rawJson != null) {
            try {
                json = new JSONObject(rawJson);
            } catch (JSONException e) {
                json = new JSONObject();
            }
        } else {
            json = new JSONObject();
        }
        try {
            json.put("mac", mac);
            json.put("imei", imei);
            json.put("osType", osType);
            json.put("version", version);
            json.put("versionCode", versionCode);
            json.put("appName", appName);
            json.put("appPkg", appPkg);
            json.put("from", from);
            json.put("displayName", Base64Codec.encode(displayName.getBytes()));
        } catch (JSONException e) {}
        return json;
    }

    @Override
    public int hashCode() {
        // A null imei hashes to 0 and equals nothing, not even the same object.
        if (imei != null) return imei.hashCode();
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceInfo)) return false;
        DeviceInfo other = (DeviceInfo) o;
        return (imei != null) && imei.equals(other.imei);
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
