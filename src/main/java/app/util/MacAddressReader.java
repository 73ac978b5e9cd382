/*
 * Finds the device's Wi-Fi MAC address by trying three sources in turn: the connection info from
 * the shared WifiManager, the sysfs address file of the Wi-Fi interface, and the hardware address
 * of the matching java.net NetworkInterface. A MAC read from sysfs or from a NetworkInterface is
 * kept in the static cachedMac. readMacFromSysfs returns cachedMac on later calls without opening
 * the file again. The class also wraps Settings.System integer reads and writes: a failed read
 * becomes -1, and putSettingInt skips -1, so a failed read written back changes nothing.
 */
package app.util;

import android.content.ContentResolver;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.transfer.SdkCore;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class MacAddressReader {
    public static String macAddress;
    public static String[] interfaceNames;
    public static String cachedMac;

    /**
     * Renders each byte as two hex digits joined by colons. Masking with 255 turns a signed byte
     * such as -16 into 240, which gives "f0" instead of a sign-extended string. An empty array
     * gives an empty string, and a null array throws, which readMacAddress's per-interface catch
     * absorbs.
     */
    public static String formatMac(byte[] macAddr) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < macAddr.length; i++) {
            String hex = Integer.toHexString(macAddr[i] & 255);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex);
            if (i < macAddr.length - 1) {
                sb.append(":");
            }
        }
        return sb.toString();
    }

    public static int getSettingInt(ContentResolver resolver, String key) {
        try {
            // Settings.System.getInt without a default throws when the key is absent, so a missing
            // setting and any other failure both come back as -1.
            return Settings.System.getInt(resolver, key);
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isKnownBrand() {
        return Build.BRAND.contains("") || Build.BRAND.contains("");
    }

    /**
     * Any non-empty cachedMac wins, including one stored by readMacAddress's NetworkInterface
     * scan.
     */
    public static String readMacFromSysfs() {
        if (!TextUtils.isEmpty(cachedMac)) {
            return cachedMac;
        } else {
            BufferedReader reader = null;
            // SystemProperties.getProperty returns an empty string when reflection fails, so that
            // case also falls back to wlan0.
            String wifiInterface = SystemProperties.getProperty("wifi.interface");
            if (TextUtils.isEmpty(wifiInterface)) {
                wifiInterface = "wlan0";
            }
            String mac;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream("/sys/class/net/" + wifiInterface + "/address")));
                // readLine gives null for an empty file; cachedMac then stays empty and the next
                // call reads the file again.
                cachedMac = reader.readLine();
                mac = cachedMac;
            } catch (Exception e) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e2) {
                        return null;
                    }
                }
                return null;
            } catch (Throwable th) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e3) {

                    }
                }
                throw th;
            }
            try {
                reader.close();
            } catch (IOException e) {

            }
            return mac;
        }
    }

    public static void putSettingInt(ContentResolver resolver, String key, int value) {
        // -1 is the failure value of getSettingInt, so it is never written.
        if (value == -1) {
            return;
        }
        try {
            Settings.System.putInt(resolver, key, value);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first non-empty result of connection info, then sysfs, then the NetworkInterface
     * whose display name equals the Wi-Fi interface, and null otherwise.
     */
    public static String readMacAddress() {
        try {
            WifiInfo wifiInfo = SdkCore.wifiManager.getConnectionInfo();
            String mac = wifiInfo != null ? wifiInfo.getMacAddress() : null;
            if (!TextUtils.isEmpty(mac) && !"".equals(mac)) {
                return mac;
            }
            mac = readMacFromSysfs();
            if (!TextUtils.isEmpty(mac)) {
                return mac;
            }
            String wifiInterface = SystemProperties.getProperty("wifi.interface");
            if (TextUtils.isEmpty(wifiInterface)) {
                wifiInterface = "wlan0";
            }
            // Interfaces are matched by display name against the same property-or-wlan0 name that
            // readMacFromSysfs uses.
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                try {
                    NetworkInterface networkInterface = networkInterfaces.nextElement();
                    if (wifiInterface.equals(networkInterface.getDisplayName())) {
                        String hardwareMac = formatMac(networkInterface.getHardwareAddress());
                        if (!TextUtils.isEmpty(hardwareMac)) {
                            // Stores the result so that later readMacFromSysfs calls return it
                            // directly.
                            cachedMac = hardwareMac;
                            return hardwareMac;
                        }
                    }
                } catch (Exception e) {
                    // an unreadable interface is skipped
                }
            }
            return null;
        } catch (Exception e3) {
            // Any failure outside the loop, such as a missing WifiManager, ends the lookup with
            // null.
            return null;
        }
    }

}
