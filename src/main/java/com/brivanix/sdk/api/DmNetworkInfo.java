package com.brivanix.sdk.api;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A group that a scanning phone found: from a Wi-Fi scan result, a BLE advertisement or a QR code.
 */
public class DmNetworkInfo implements Parcelable {
    public String ssid;
    public String bssid;
    /** Name shown for the group; the SSID unless a decoded name is set. */
    public String name;
    public String deviceId;
    public int deviceType;
    /** The group owner's address, when the finder knows it. */
    public String hostAddress;
    public int port;
    public boolean secured;
    public String passphrase;
    public boolean passwordSaved;
    /** Scan result capabilities, e.g. "[WPA2-PSK-CCMP][ESS]". */
    public String securityType = "";
    public int frequency;
    public boolean frequencyKnown;
    public int linkMode;
    public boolean viaBle;
    public int status = -1;
    public boolean p2pCapable;
    public boolean groupOwner;
    public int group;
    /** False for results that cannot be joined (no SSID). */
    public boolean valid;

    public DmNetworkInfo(String ssid, boolean secured, String hostAddress, int deviceType) {
        this.ssid = ssid;
        this.name = ssid;
        this.secured = secured;
        this.hostAddress = hostAddress;
        this.deviceType = deviceType;
        this.securityType = secured ? "[WPA2-PSK-CCMP]" : "";
        this.valid = !TextUtils.isEmpty(ssid);
        this.p2pCapable = ssid != null && ssid.startsWith("DIRECT-");
    }

    public DmNetworkInfo(ScanResult result) {
        this.ssid = result.SSID;
        this.name = result.SSID;
        this.bssid = result.BSSID;
        this.securityType = result.capabilities == null ? "" : result.capabilities;
        this.secured = securityType.contains("WPA") || securityType.contains("WEP");
        this.frequency = result.frequency;
        this.frequencyKnown = true;
        this.valid = !TextUtils.isEmpty(ssid);
        this.p2pCapable = ssid != null && ssid.startsWith("DIRECT-");
    }

    public String getPassphrase() {
        return passphrase;
    }

    public String getSummary() {
        return "ssid=" + ssid + " name=" + name + " host=" + hostAddress + ":" + port + " secured=" + secured;
    }

    @Override
    public String toString() {
        return getSummary();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(ssid);
        out.writeString(bssid);
        out.writeString(name);
        out.writeString(deviceId);
        out.writeInt(deviceType);
        out.writeString(hostAddress);
        out.writeInt(port);
        out.writeInt(secured ? 1 : 0);
        out.writeString(passphrase);
        out.writeInt(passwordSaved ? 1 : 0);
        out.writeString(securityType);
        out.writeInt(frequency);
        out.writeInt(frequencyKnown ? 1 : 0);
        out.writeInt(linkMode);
        out.writeInt(viaBle ? 1 : 0);
        out.writeInt(status);
        out.writeInt(p2pCapable ? 1 : 0);
        out.writeInt(groupOwner ? 1 : 0);
        out.writeInt(group);
        out.writeInt(valid ? 1 : 0);
    }

    public static final Creator<DmNetworkInfo> CREATOR = new Creator<DmNetworkInfo>() {
        @Override
        public DmNetworkInfo createFromParcel(Parcel in) {
            DmNetworkInfo info = new DmNetworkInfo(in.readString(), false, null, 0);
            info.bssid = in.readString();
            info.name = in.readString();
            info.deviceId = in.readString();
            info.deviceType = in.readInt();
            info.hostAddress = in.readString();
            info.port = in.readInt();
            info.secured = in.readInt() == 1;
            info.passphrase = in.readString();
            info.passwordSaved = in.readInt() == 1;
            info.securityType = in.readString();
            info.frequency = in.readInt();
            info.frequencyKnown = in.readInt() == 1;
            info.linkMode = in.readInt();
            info.viaBle = in.readInt() == 1;
            info.status = in.readInt();
            info.p2pCapable = in.readInt() == 1;
            info.groupOwner = in.readInt() == 1;
            info.group = in.readInt();
            info.valid = in.readInt() == 1;
            return info;
        }

        @Override
        public DmNetworkInfo[] newArray(int size) {
            return new DmNetworkInfo[size];
        }
    };
}
