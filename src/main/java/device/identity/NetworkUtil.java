package device.identity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.zenbezo.minishare.util.comm.VersionUtil;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state (connected, Wi-Fi, type name) and the device's own ids (device id, phone ids, MAC,
 * name) that requests and reports carry.
 */
@SuppressLint("MissingPermission")
public class NetworkUtil {
    /** The SIM's subscriber id, as last read. */
    public static String subscriberId;

    private static volatile String networkType;

    /** Reads the current network type again. */
    public static void init() {
        networkType = readNetworkType();
    }

    public static NetworkInfo getActiveNetworkInfo() {
        Context context = VersionUtil.appContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isOnline() {
        return isNetworkAvailable();
    }

    public static boolean isWebAvailable() {
        return isNetworkAvailable();
    }

    public static boolean isWifi() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True when the only network is Wi-Fi (no mobile data in use). */
    public static Boolean isWifiOnly() {
        return isWifi();
    }

    /** A 2G mobile connection. */
    public static boolean isSlowNetwork() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    /** Whether FLV video thumbnails are left out (only on slow networks). */
    public static boolean isFlvBlocked() {
        return isSlowNetwork();
    }

    /** "wifi", "mobile", "none" or the type's own name. */
    public static String getNetworkType() {
        String type = readNetworkType();
        networkType = type;
        return type;
    }

    private static String readNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        return String.valueOf(info.getTypeName()).toLowerCase();
    }

    /** The app's device id (the stored one, else one made from the Android id). */
    public static String getDeviceId() {
        Context context = VersionUtil.appContext();
        if (context == null) {
            return null;
        }
        String stored = context.getSharedPreferences("dm_prefs", 0).getString("dm_device_id", null);
        if (!TextUtils.isEmpty(stored)) {
            return stored;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? null : java.util.UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
    }

    /** The id this device is known by to its peers. */
    public static String getLocalAddress() {
        return getDeviceId();
    }

    /** An id that keeps random upload keys apart between devices. */
    public static String getNetUid() {
        String id = getDeviceId();
        return id == null ? "" : id;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    private static TelephonyManager telephony() {
        Context context = VersionUtil.appContext();
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The phone id, or the app's device id where it can't be read (no permission, no phone). */
    public static String getImei() {
        String id = getPrimaryId();
        return TextUtils.isEmpty(id) ? DeviceIdentifier.getDeviceId(VersionUtil.appContext()) : id;
    }

    public static String getPrimaryId() {
        return readPhoneId(0);
    }

    public static String getSecondaryId() {
        return readPhoneId(1);
    }

    private static String readPhoneId(int slot) {
        TelephonyManager tm = telephony();
        if (tm == null) {
            return null;
        }
        try {
            return tm.getImei(slot);
        } catch (Exception e) {
            return null;
        }
    }

    /** The hardware serial, or null where it can't be read. */
    public static String readDeviceCode() {
        try {
            String serial = Build.getSerial();
            return Build.UNKNOWN.equals(serial) ? null : serial;
        } catch (Exception e) {
            return null;
        }
    }

    /** The Wi-Fi MAC address, "" when unknown. */
    public static String getMac() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if ("wlan0".equalsIgnoreCase(nif.getName())) {
                    byte[] mac = nif.getHardwareAddress();
                    if (mac == null) {
                        return "";
                    }
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        if (sb.length() > 0) {
                            sb.append(':');
                        }
                        sb.append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        return "";
    }

    /** A header value: the text in URL-safe Base64 without line breaks. */
    public static String encodeHeader(String value) {
        return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
