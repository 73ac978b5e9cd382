/*
 * Tracks which socket factory is active, starting with the Wi-Fi one; up to API 22 the Wi-Fi slot
 * reuses the normal factory, so switching there changes nothing. The two setters swap
 * activeFactory and log the switch when SdkCore.debugEnabled is set.
 */
package app.transfer;

import android.os.Build;

import app.socket.NormalSocketFactory;
import app.socket.SocketFactory;
import app.socket.WifiSocketFactory;
import app.util.Logger;

/**
 * Holds the available socket factories and the one currently in use.
 */
public class SocketFactories {
    public static SocketFactory wifiFactory;
    public static SocketFactory normalFactory;
    public static SocketFactory activeFactory;

    static {
        normalFactory = new NormalSocketFactory();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            wifiFactory = new WifiSocketFactory();
        } else {
            wifiFactory = normalFactory;
        }
        activeFactory = wifiFactory;
    }

    public static void useNormalFactory() {
        activeFactory = normalFactory;
        if (SdkCore.debugEnabled) {
            Logger.logDebug("socket factory", "setNormalFactory");
        }
    }

    public static void useWifiFactory() {
        activeFactory = wifiFactory;
        if (SdkCore.debugEnabled) {
            Logger.logDebug("socket factory", "setWifiFactory");
        }
    }
}
