package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.boot.AppContext;

import java.lang.reflect.Method;

/**
 * Network state helpers that read system services through the application context.
 */
public class NetChecker {
    public static NetworkInfo getActiveNetworkInfo() {
        try {
            // Any exception, including one from a missing context, is reported as no network.
            ConnectivityManager connMag = (ConnectivityManager) AppContext.app.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMag != null) {
                return connMag.getActiveNetworkInfo();
            }

            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Checks whether the network is connected.
     * @return Returns true if the network is connected, otherwise returns false.
     */
    public static boolean isConnected() {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Checks whether the network is Wi-Fi connected.
     * @return Returns true if the network is Wi-Fi connected, otherwise returns false.
     */
    public static boolean isWifiConnected() {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
        // Only the active network counts, so Wi-Fi that is attached but not the default network
        // reports false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Gets whether <code>WiFi5G</code> is supported.
     * @param context The context of current activity.
     * @return Returns <code>true</code> if <code>WiFi5G</code> is supported, otherwise <code>false</code>.
     */
    public static boolean isWifi5GhzSupported(Context context) {
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Boolean isNormalSupported = false;
        try {
            // Hidden WifiManager methods are looked up by reflection; any lookup or call failure
            // counts as unsupported.
            Method isSpeedSupported = wifiManager.getClass().getDeclaredMethod("is5GHzBandSupported");
            boolean accessible = isSpeedSupported.isAccessible();
            if (!accessible) {
                try {
                    // Make 'is5GHzBandSupported' method accessible
                    isSpeedSupported.setAccessible(true);
                } catch (Throwable throwable) {
                    // Restore the original accessibility
                    isSpeedSupported.setAccessible(accessible);
                }
            }
            isNormalSupported = (Boolean) isSpeedSupported.invoke(wifiManager);
            // Accessibility is restored after the call.
            isSpeedSupported.setAccessible(accessible);
        } catch (Exception e) {
            // Ignore the exception here
        }
        // Falls back to dual-band support when 5 GHz support is not reported.
        if (!isNormalSupported) {
            final WifiManager wifiManager2 = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            isNormalSupported = false;
            try {
                Method isNormalSupportedMethod = wifiManager2.getClass().getDeclaredMethod("isDualBandSupported");
                boolean accessible = isNormalSupportedMethod.isAccessible();
                if (!accessible) {
                    try {
                        // Make 'isDualBandSupported' method accessible
                        isNormalSupportedMethod.setAccessible(true);
                    } catch (Throwable throwable) {
                        // Restore the original accessibility
                        isNormalSupportedMethod.setAccessible(accessible);
                    }
                }
                isNormalSupported = (Boolean) isNormalSupportedMethod.invoke(wifiManager2);
                isNormalSupportedMethod.setAccessible(accessible);
            } catch (Exception e) {
                // Ignore the exception here
            }
            if (!isNormalSupported) {
                return false;
            }
        }
        return true;
    }
}
