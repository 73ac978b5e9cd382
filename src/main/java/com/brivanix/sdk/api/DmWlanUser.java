package com.brivanix.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import app.transfer.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A phone seen on the same WLAN (announced over UDP), or one that invites this phone to its group.
 * It travels as the JSON text of toString().
 */
public class DmWlanUser implements Parcelable {
    public String ip;
    public int port;
    public String name;
    public String deviceId;
    public String pkg;
    public String platform = "";
    /** SSID and key of the group the user invites to; empty when the invitee hosts it. */
    public String ssid;
    public String key;
    public int inviteType;
    public long lastSeen;
    public byte[] digest;

    public DmWlanUser(DeviceInfo device) {
        update(device);
    }

    public DmWlanUser(JSONObject json) {
        ip = json.optString("IP");
        port = json.optInt("PORT");
        name = json.optString("NICK");
        deviceId = json.optString("IMEI");
        pkg = json.optString("PKG");
        platform = json.optString("PLATFORM");
        ssid = json.optString("SSID");
        key = json.optString("KEY");
        inviteType = json.optInt("TYPE");
    }

    public void update(DeviceInfo device) {
        name = device.displayName;
        deviceId = device.imei;
        pkg = device.appPkg;
        platform = device.osType == null ? "" : device.osType;
    }

    public String getId() {
        return deviceId;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("IP", ip == null ? "" : ip);
            json.put("PORT", port);
            json.put("NICK", name == null ? "" : name);
            json.put("IMEI", deviceId == null ? "" : deviceId);
            json.put("PKG", pkg == null ? "" : pkg);
            json.put("PLATFORM", platform);
            json.put("SSID", ssid == null ? "" : ssid);
            json.put("KEY", key == null ? "" : key);
            json.put("TYPE", inviteType);
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(toString());
    }

    public static final Creator<DmWlanUser> CREATOR = new Creator<DmWlanUser>() {
        @Override
        public DmWlanUser createFromParcel(Parcel in) {
            try {
                return new DmWlanUser(new JSONObject(in.readString()));
            } catch (JSONException e) {
                return new DmWlanUser(new JSONObject());
            }
        }

        @Override
        public DmWlanUser[] newArray(int size) {
            return new DmWlanUser[size];
        }
    };
}
