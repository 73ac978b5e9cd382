/*
 * Keeps one process-wide Peer for this device, built from the hardware model name when the class
 * loads.
 */
package app.connection;

import android.os.Build;

import app.transfer.DeviceInfo;
import app.transfer.Peer;

public class DeviceHolder {
    public static Peer localDevice;

    static {
        DeviceInfo deviceInfo = new DeviceInfo(Build.MODEL);
        localDevice = new Peer(deviceInfo);
        localDevice.aliasEnabled = 10;
    }

    public static String getLocalName() {
        return localDevice.profile.displayName;
    }

    public static void setMode(int mode) {
        Peer peer = localDevice;
        // Mode 1 maps to exchange 2, mode 2 maps to exchange 1, and any other value maps to 0.
        if (mode == 1) {
            peer.exchange = 2;
        } else if (2 == mode) {
            peer.exchange = 1;
        } else {
            peer.exchange = 0;
        }
    }
}
