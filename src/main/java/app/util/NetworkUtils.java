package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import com.zenbezo.minishare.util.comm.VersionUtil;

import java.net.NetworkInterface;
import java.util.Collections;

import device.identity.NetworkUtil;

/**
 * What this Android version and device allow for hotspots, Wi-Fi Direct and location.
 */
public class NetworkUtils {

    public static boolean isQOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAndroidQ() {
        return isQOrAbove();
    }

    /** From Android 10 a group owner is started with a WifiP2pConfig that names it. */
    public static boolean useGoStarter() {
        return isQOrAbove();
    }

    /** From Android 10 the P2P device name can't be changed, so its change receiver is not used. */
    public static boolean isDeviceReceiverDisabled() {
        return isQOrAbove();
    }

    /** From Android 11 the system picks the hotspot's subnet and address. */
    public static boolean isRestricted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isHostAddressFixed() {
        return isRestricted();
    }

    public static boolean acceptsAnyHotspotAddress() {
        return isRestricted();
    }

    /** From Android 13 a hotspot needs the nearby-devices permission, not location. */
    public static boolean canHotspotWithoutLocation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static int getTargetSdkVersion() {
        Context context = VersionUtil.appContext();
        return context == null ? Build.VERSION.SDK_INT : context.getApplicationInfo().targetSdkVersion;
    }

    public static boolean isP2pSupported() {
        Context context = VersionUtil.appContext();
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);
    }

    public static boolean isLocationEnabled() {
        Context context = VersionUtil.appContext();
        if (context == null) {
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isLocationEnabled();
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable();
    }

    /** Whether a hotspot interface (ap0, swlan0, wlan1) is up. */
    public static boolean isHotspotInterfaceUp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = nif.getName();
                if (("ap0".equals(name) || "swlan0".equals(name) || "wlan1".equals(name)) && nif.isUp()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        return false;
    }
}
