/*
 * Controls Android Wi-Fi in two roles: joining networks as a client, and running the device's own
 * hotspot. At class load, the hotspot state constants and a key-management value are read from the
 * platform by reflection. The state checks compare getWifiApState against those values. For client
 * use, the code builds a WifiConfiguration and passes it through addNetworkWithIp, which picks the
 * IP mode and priority, replaces saved entries with the same SSID, then adds and saves it; the
 * connect helpers then enable a network id and reconnect or reassociate. For the hotspot,
 * createApConfiguration fills standard and vendor fields, openHotspot turns off client Wi-Fi
 * before calling setWifiApEnabled, and closeHotspot and waitForHotspotClosed turn it off. Address
 * helpers scan NetworkInterface for the first IPv4 address on a named, tethered or p2p interface,
 * and the tethered interface list is cached in MacAddressReader.interfaceNames.
 */
package app.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import app.transfer.SdkCore;
import app.text.StringUtils2;
import app.file2.FileUtils2;

/**
 * Every member is static. The methods that touch Wi-Fi state use SdkCore.wifiManager directly, and
 * only getConnectedSsid checks it for null, so it must be set before the others are called.
 */
@SuppressLint("MissingPermission")
@TargetApi(Build.VERSION_CODES.M)
public class WifiUtils {

    /**
     * The initializers on these five fields never survive class loading: the static block either
     * assigns all five from WifiManager or, on any failure, assigns all five fallback values.
     */
    public static int apStateDisabling;
    public static int apStateDisabled = 1;
    public static int apStateEnabling = 2;
    public static int apStateEnabled = 3;
    public static int apStateFailed = 4;
    /**
     * Keeps its initializer when the WPA2_PSK lookup below fails, because that catch is empty.
     * createApConfiguration sets this bit in allowedKeyManagement whenever a password is given.
     */
    public static int wpa2PskKeyMgmt = 4;

    static {
        // The hidden WifiManager AP state constants are read by reflection.
        try {
            // getField finds only public fields, inherited ones included. Passing
            // WifiManager.class to get works because these fields are static, so the receiver
            // argument is ignored.
            Field field = WifiManager.class.getField("WIFI_AP_STATE_DISABLING");
            field.setAccessible(true);
            apStateDisabling = (Integer) field.get(WifiManager.class);
            field = WifiManager.class.getField("WIFI_AP_STATE_DISABLED");
            field.setAccessible(true);
            apStateDisabled = (Integer) field.get(WifiManager.class);
            field = WifiManager.class.getField("WIFI_AP_STATE_ENABLING");
            field.setAccessible(true);
            apStateEnabling = (Integer) field.get(WifiManager.class);
            field = WifiManager.class.getField("WIFI_AP_STATE_ENABLED");
            field.setAccessible(true);
            apStateEnabled = (Integer) field.get(WifiManager.class);
            field = WifiManager.class.getField("WIFI_AP_STATE_FAILED");
            field.setAccessible(true);
            apStateFailed = (Integer) field.get(WifiManager.class);
        } catch (Exception e) {
            // Any exception in the block above lands here, even one on the last constant, and all
            // five values are replaced together. The set is therefore never a mix of platform
            // values and fallback values.
            apStateDisabling = 10;
            apStateDisabled = 11;
            apStateEnabling = 12;
            apStateEnabled = 13;
            apStateFailed = 14;
            e.printStackTrace();
        }
        // This is a separate try so that a missing WPA2_PSK constant affects neither the AP state
        // values nor anything else; wpa2PskKeyMgmt just stays at its default.
        try {
            Field field = WifiConfiguration.KeyMgmt.class.getField("WPA2_PSK");

            field.setAccessible(true);
            wpa2PskKeyMgmt = (Integer) field.get(WifiManager.class);
        } catch (Exception e) {

        }

    }

    /**
     * Returns null when ssid is null or empty. In every other case the config has already been
     * added and saved through addNetworkWithIp, and its networkId is filled in. capabilities must
     * be non-null, because contains is called on it first.
     */
    public static WifiConfiguration createWifiConfiguration(String capabilities, String ssid, String bssid, String password, String ip, String gateway) {
        WifiConfiguration res = null;
        // This is a plain substring test. For example, "[WPA2-PSK-CCMP][ESS]" takes the keyed
        // branch, while "[ESS]" or any other string without either token falls through to the
        // open-network branch below.
        if (capabilities.contains("WPA2-PSK") || capabilities.contains("WPA-PSK")) {

            if (ssid == null || ssid.length() == 0) {
                return res;
            }

            res = new WifiConfiguration();
            // Saved SSIDs are stored in quotes: "Home" becomes "\"Home\"", and a value that
            // already starts with a quote is used unchanged.
            if (!ssid.startsWith("\"")) {
                res.SSID = "\"" + ssid + "\"";
            } else {
                res.SSID = ssid;
            }
            // With no BSSID, the entry is flagged hiddenSSID. addNetworkWithIp later sets BSSID to
            // null before adding, so only the hidden flag lasts beyond this choice.
            if (!TextUtils.isEmpty(bssid)) {
                res.BSSID = bssid;
            } else {
                res.hiddenSSID = true;
            }
            // The password is always wrapped in quotes, which marks it as a passphrase rather than
            // a hex key. A null password becomes the quoted text "null" through string
            // concatenation.
            res.preSharedKey = "\"" + password + "\"";
            res.status = WifiConfiguration.Status.ENABLED;
            res.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            res.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

            // WPA_PSK is the key management for both WPA and WPA2 here; the two are told apart by
            // the WPA and RSN protocol bits set below.
            res.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

            res.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            res.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            res.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            res.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

            res.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            // The network is registered here, so a caller never needs to add it separately. A
            // failed add leaves networkId at -1.
            addNetworkWithIp(res, ip, gateway);
            return res;
        }
        if (ssid == null || ssid.length() == 0) {
            return res;
        }
        // Open network without a key.
        res = new WifiConfiguration();
        if (!TextUtils.isEmpty(bssid)) {
            res.BSSID = bssid;
        } else {
            res.hiddenSSID = true;
        }
        res.SSID = ssid.startsWith("\"") ? ssid : "\"" + ssid + "\"";
        res.status = WifiConfiguration.Status.ENABLED;
        res.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        res.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

        // With KeyMgmt.NONE and no preSharedKey, this entry joins without a key.
        res.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        res.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        res.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

        // Only RSN is set for the open entry, unlike the keyed branch, which sets both WPA and
        // RSN.
        res.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        addNetworkWithIp(res, ip, gateway);
        return res;
    }


    /**
     * Returns null when there is no DHCP info or the gateway field is 0, which means no gateway
     * has been handed out.
     */
    public static String getGatewayIp() {
        String address = null;
        DhcpInfo dhcpInfo = SdkCore.wifiManager.getDhcpInfo();
        if (dhcpInfo != null && dhcpInfo.gateway != 0) {
            // DhcpInfo packs the address into an int with the first octet in the lowest byte,
            // which is the order Formatter.formatIpAddress expects.
            address = Formatter.formatIpAddress(dhcpInfo.gateway);
        }
        return address;
    }

    /**
     * Returns null when MacAddressReader has no address.
     */
    public static String getMacAddress() {
        String address = MacAddressReader.readMacAddress();
        if (address != null) {
            // This strips both colon and dot separators after uppercasing. For example,
            // "0a:1b:2c:3d:4e:5f" becomes "0A1B2C3D4E5F".
            return address.toUpperCase().replaceAll(":", "").replaceAll("\\.", "");
        }
        return null;
    }

    /**
     * Returns the first IPv4 address on the interface whose name equals interfaceName exactly. It
     * returns an empty string when there is no match or when an exception occurs, so callers
     * cannot tell the two cases apart.
     */
    public static String getInterfaceIp(String interfaceName) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (intf.getName().equals(interfaceName)) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr != null && enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (isValidIpv4Address(inetAddress)) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ;
        }
        return "";
    }

    /**
     * Looks for the hotspot's own address by finding the first IPv4 address on any interface whose
     * name is in the candidate list. Returns null when none qualifies, whereas getInterfaceIp and
     * getP2pIp return an empty string.
     */
    public static String getHotspotIp() {
        String ip = null;
        Context context = SdkCore.appContext;

        // The candidate list is cached in MacAddressReader.interfaceNames after the first lookup
        // and reused by later calls.
        String[] tetherings = MacAddressReader.interfaceNames;
        // A non-empty MacAddressReader.macAddress replaces the candidate list with that single
        // string, compared as an interface name. In that case both the lookup and the caching
        // below are skipped.
        if (!TextUtils.isEmpty(MacAddressReader.macAddress)) {
            tetherings = new String[]{MacAddressReader.macAddress};
        } else {
            if (tetherings == null) {
                try {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // getTetheredIfaces is reached by reflection. Any failure leaves tetherings
                    // null, and the fixed list below is used instead.
                    Method getTetherableIfacesMethod = cm.getClass().getMethod("getTetheredIfaces");
                    tetherings = (String[]) getTetherableIfacesMethod.invoke(cm);
                } catch (Exception ex) {
                }
                // Fall back to common hotspot interface names.
                if (tetherings == null || tetherings.length == 0) {
                    tetherings = new String[]{"wlan0", "softap0", "ap0", "wl0.1", "uap0", "tiwlan0", "tiap0", "wlan1"};
                }
                // The list is stored whether it came from the platform or from the fallback, so
                // the reflective lookup runs only until something is cached.
                MacAddressReader.interfaceNames = tetherings;
            }
        }
        if (tetherings != null && tetherings.length != 0) {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    String name = intf.getName();
                    boolean isTethering = false;
                    if (tetherings.length != 0) {
                        for (String tethering : tetherings) {
                            if (tethering.equals(name)) {
                                isTethering = true;
                                break;
                            }
                        }
                    }
                    if (!isTethering) {
                        continue;
                    }
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr != null && enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (isValidIpv4Address(inetAddress)) {
                            String ipAddress = inetAddress.getHostAddress();
                            // Unless NetworkUtils.acceptsAnyHotspotAddress() is true, only an
                            // address whose last octet is exactly 1 is returned. An address ending
                            // in .1 matches, while one ending in .11 or .20 is skipped and the
                            // scan continues.
                            if (NetworkUtils.acceptsAnyHotspotAddress()) {
                                if (ipAddress != null) {
                                    return inetAddress.getHostAddress();
                                }
                            } else {
                                if (ipAddress != null && ipAddress.endsWith(".1")) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
        return ip;
    }


    /**
     * Returns the first IPv4 address on any interface whose name contains "p2p", such as
     * "p2p-wlan0-0". Returns an empty string if there is none or on error.
     */
    public static String getP2pIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (!intf.getName().contains("p2p")) {
                    continue;
                }
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr != null && enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (isValidIpv4Address(inetAddress)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            ;
        }
        return "";
    }

    public static boolean isValidIpv4Address(InetAddress inetAddress) {
        return !inetAddress.isLoopbackAddress() && !inetAddress.isMulticastAddress() &&
                inetAddress.getHostAddress() != null && inetAddress.getHostAddress().matches("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b");
    }

    /**
     * When getWifiApState cannot reach the platform method, it returns apStateDisabled, so this
     * method returns true and isApEnabled returns false.
     */
    public static boolean isApDisabledOrFailed() {
        int ret = getWifiApState();
        return apStateDisabled == ret || apStateFailed == ret;
    }

    public static boolean isApEnabled() {
        int ret = getWifiApState();
        return apStateEnabled == ret;
    }

    public static boolean isWifiEnabled() {
        return SdkCore.wifiManager.isWifiEnabled();
    }

    /**
     * Sets the IP mode, gives the config the highest saved priority, drops saved entries with the
     * same SSID, and then adds and saves it. Afterwards config.networkId holds the new id, or -1.
     */
    public static void addNetworkWithIp(WifiConfiguration config, String ip, String gatetway) {
        try {
            // A non-empty ip selects static assignment with the given gateway; otherwise DHCP is
            // used. Errors from FileUtils2 are ignored, and the network is still added.
            if (!TextUtils.isEmpty(ip)) {
                FileUtils2.setIpAssignment("STATIC", config, ip, gatetway);
            } else {
                FileUtils2.setIpAssignment("DHCP", config, null, null);
            }
        } catch (Exception ex) {

        }
        List<WifiConfiguration> wifiConfigurationList = SdkCore.wifiManager.getConfiguredNetworks();
        // Worked example: saved priorities 2 and 5 give 6, and a non-null but empty list gives 1.
        // When getConfiguredNetworks returns null the increment is skipped, leaving 0. Negative
        // saved priorities never count, because the search starts from 0.
        int maxPriority = 0;
        if (wifiConfigurationList != null) {
            for (WifiConfiguration config2 : wifiConfigurationList) {
                if (config2.priority > maxPriority) {
                    maxPriority = config2.priority;
                }
            }
            // One above the highest saved priority, unless that is already 9999.
            if (maxPriority != 9999) {
                maxPriority++;
            }
        }
        config.priority = maxPriority;
        try {
            // Each of these two reflective flags has its own try, so a device lacking one field
            // can still have the other set.
            Field field = WifiConfiguration.class.getDeclaredField("skipInternetCheck");
            field.setAccessible(true);
            field.setInt(config, 1);
            field.setAccessible(false);
        } catch (Exception e) {

        }
        try {
            Field field = WifiConfiguration.class.getDeclaredField("noInternetAccessExpected");
            field.setAccessible(true);
            field.setBoolean(config, true);
            field.setAccessible(false);
        } catch (Exception e) {

        }

        // Removing same-SSID entries first means that, after the add, the only saved network with
        // this SSID is the one being added.
        removeNetworksBySsid(config.SSID);
        // BSSID is cleared just before adding, after createWifiConfiguration may have set it.
        config.BSSID = null;
        int id = SdkCore.wifiManager.addNetwork(config);
        // A failed add is only logged. The -1 is still stored in networkId, and saveConfiguration
        // still runs.
        if (id == -1) {
            Logger.logError("WifiUtils", "can't add network " + config);
        }
        config.networkId = id;
        SdkCore.wifiManager.saveConfiguration();

    }

    /**
     * Quotes ssid if needed, then removes every saved network whose SSID matches exactly. Does
     * nothing for a null or empty ssid. Any exception, including one from a null
     * configured-network list, is swallowed.
     */
    public static void removeNetworksBySsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        WifiManager wifiManager = SdkCore.wifiManager;
        try {
            if (!ssid.startsWith("\"")) {
                ssid = "\"" + ssid + "\"";
            }
            // The ids are collected during the scan and removed afterwards, so the list is not
            // changed while it is being iterated.
            ArrayList<Integer> networkIds = new ArrayList<>();
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration i : list) {
                if (i.SSID != null && i.SSID.equals(ssid)) {
                    networkIds.add(i.networkId);
                }
            }
            if (networkIds.size() > 0) {
                for (int i = 0; i < networkIds.size(); i++) {
                    wifiManager.removeNetwork(networkIds.get(i));
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * A null config is ignored. Failures to find or invoke the platform method are logged and not
     * thrown.
     */
    public static void setWifiApConfiguration(WifiConfiguration config) {
        if (config != null) {
            try {
                Method setConfigMethod = SdkCore.wifiManager.getClass().getDeclaredMethod("setWifiApConfiguration", WifiConfiguration.class);
                setConfigMethod.setAccessible(true);
                setConfigMethod.invoke(SdkCore.wifiManager, config);
            } catch (Exception e) {
                Logger.logError("WifiUtils", "set ap config :" + e);
            }
        }
    }

    /**
     * SSIDs are compared exactly, with no quotes added, so ssid must be given in the same form as
     * the stored SSID. Returns null when there is no match or the lookup fails.
     */
    public static WifiConfiguration getConfiguredNetwork(String ssid) {
        WifiManager wifiManager = SdkCore.wifiManager;
        try {
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration i : list)
                if (TextUtils.equals(i.SSID, ssid)) {
                    return i;
                }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Returns false for a null config or when the platform call reports false. A missing or
     * failing setWifiApEnabled throws to the caller.
     */
    public static boolean openHotspot(WifiConfiguration config) throws Exception {
        if (config == null) {
            return false;
        }
        int state = getWifiApState();
        // A hotspot that is already enabling counts as success without being reconfigured. An
        // enabled state does not short-circuit here; it goes through the full sequence.
        if (state == apStateEnabling) {
            return true;
        }
        // Client Wi-Fi is disconnected and turned off before the hotspot is started. A Throwable
        // from setWifiEnabled is ignored.
        if (isWifiEnabled()) {
            SdkCore.wifiManager.disconnect();
            try {
                SdkCore.wifiManager.setWifiEnabled(false);
            } catch (Throwable ex) {

            }
        }
        // Failing to store the AP config is ignored, because the same config is passed again to
        // setWifiApEnabled below.
        try {
            Method setConfigMethod = SdkCore.wifiManager.getClass().getDeclaredMethod("setWifiApConfiguration", WifiConfiguration.class);
            setConfigMethod.setAccessible(true);
            setConfigMethod.invoke(SdkCore.wifiManager, config);
            setConfigMethod.setAccessible(false);
        } catch (Exception e) {
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = SdkCore.appContext;
        }
        if (SdkCore.debugEnabled) {
            Logger.logDebug("WifiUtils", "openHotspot legacy setWifiApEnabled ");
        }
        Method setWifiEnabledMethod = SdkCore.wifiManager.getClass().getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
        setWifiEnabledMethod.setAccessible(true);
        Object o = setWifiEnabledMethod.invoke(SdkCore.wifiManager, config, true);
        // Only an explicit Boolean false counts as failure. A null or non-Boolean return value is
        // treated as success.
        if (o instanceof Boolean && !((Boolean) o)) {
            return false;
        }
        if (SdkCore.debugEnabled) {
            Logger.logDebug("WifiUtils", "openHotspot result " + o);
        }
        return true;
    }

    /**
     * Requests Wi-Fi on unless it is already enabling or enabled, then always calls
     * resetFrequencyBand.
     */
    public static void ensureWifiEnabled() {
        if (SdkCore.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING || SdkCore.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
        } else {
            try {
                SdkCore.wifiManager.setWifiEnabled(true);
            } catch (Throwable ex) {

            }
        }
        resetFrequencyBand();
    }

    /**
     * Requests Wi-Fi off unless it is already disabled or disabling. A Throwable from the call is
     * ignored.
     */
    public static void disableWifi() {
        if (SdkCore.wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED || SdkCore.wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING) {
        } else {
            try {
                SdkCore.wifiManager.setWifiEnabled(false);
            } catch (Throwable ex) {

            }
        }
    }

    /**
     * Invokes setFrequencyBand with the arguments 0 and false where the method exists; on any
     * failure it does nothing.
     */
    public static void resetFrequencyBand() {
        try {
            Method setBandMethod = WifiManager.class.getMethod("setFrequencyBand", int.class, boolean.class);
            setBandMethod.setAccessible(true);
            setBandMethod.invoke(SdkCore.wifiManager, 0, false);
        } catch (Exception e) {

        }
    }

    /**
     * Calls enableNetwork with disableOthers set to false for each saved network, then saves. Any
     * exception, including one from a null list, ends the loop silently.
     */
    public static void disableAllNetworks() {

        WifiManager wifiManager = SdkCore.wifiManager;

        try {
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration i : list) {
                wifiManager.enableNetwork(i.networkId, false);
            }
            wifiManager.saveConfiguration();
        } catch (Exception ex) {

        }
    }

    /**
     * Quotes SSID if needed and returns the networkId of the first saved entry that matches.
     * Returns -1 when there is no match, when the list is null, or on error.
     */
    public static int getNetworkIdBySsid(String SSID) {
        WifiManager wifiManager = SdkCore.wifiManager;

        try {
            if (SSID != null && !SSID.startsWith("\"")) {
                SSID = "\"" + SSID + "\"";
            }
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration wifiConfig : list) {
                if (TextUtils.equals(wifiConfig.SSID, SSID)) {
                    return wifiConfig.networkId;
                }
            }

        } catch (Exception ex) {

        }
        return -1;
    }

    /**
     * Always returns true; the results of enableNetwork and the reconnect calls are not checked.
     */
    public static boolean connectToNetwork(String ssid, int freq) {
        int id = getNetworkIdBySsid(ssid);
        if (id < 0) {
            id = freq;
        }
        SdkCore.wifiManager.disconnect();
        SdkCore.wifiManager.enableNetwork(id, true);
        // Android Q and later, and versions below M, use reconnect; versions M through P use
        // reassociate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SdkCore.wifiManager.reconnect();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SdkCore.wifiManager.reassociate();
        } else {
            SdkCore.wifiManager.reconnect();
        }
        return true;
    }

    /**
     * Defaults to apStateDisabled when the reflective call fails, so callers treat an unknown
     * state as off.
     */
    public static int getWifiApState() {
        int ret = apStateDisabled;
        try {
            Method getWifiApStateMethod = SdkCore.wifiManager.getClass().getMethod("getWifiApState");
            getWifiApStateMethod.setAccessible(true);
            ret = (Integer) getWifiApStateMethod.invoke(SdkCore.wifiManager);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Passes a null config together with false. An exception from finding or invoking
     * setWifiApEnabled is thrown to the caller.
     */
    public static void closeHotspot() throws Exception {
        if (Build.VERSION.SDK_INT >= 26) {
            Context context = SdkCore.appContext;
        }
        if (SdkCore.debugEnabled) {
            Logger.logDebug("WifiUtils", "closeHotspot legacy setWifiApEnabled ");
        }
        Method setWifiEnabledMethod = SdkCore.wifiManager.getClass().getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
        setWifiEnabledMethod.setAccessible(true);
        setWifiEnabledMethod.invoke(SdkCore.wifiManager, null, Boolean.FALSE);
        return;
    }

    /**
     * Returns null when the platform method is missing, fails, or returns something other than a
     * WifiConfiguration.
     */
    public static WifiConfiguration getWifiApConfiguration() {

        WifiConfiguration configuration = null;
        try {
            Method getConfigMethod = SdkCore.wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
            getConfigMethod.setAccessible(true);
            Object obj = getConfigMethod.invoke(SdkCore.wifiManager);
            if (obj != null && obj instanceof WifiConfiguration)
                configuration = (WifiConfiguration) obj;
        } catch (Exception e) {
        }
        return configuration;
    }

    /**
     * Issues a close, then polls up to five times at 500 ms intervals, which is about 2.5 seconds
     * when no sleep is interrupted. It stops early once the state is disabled or failed.
     */
    public static void waitForHotspotClosed() throws Exception {
        closeHotspot();
        int count = 0;
        while (count < 5 && !isApDisabledOrFailed()) {
            Logger.logError("111", " ap " + getWifiApState());
            try {
                Thread.sleep(500);
                count++;
            } catch (InterruptedException e) {

            }
            // The close is re-issued only when the hotspot is neither off nor already disabling,
            // so a shutdown already in progress is not repeated.
            if (!isApDisabledOrFailed() && getWifiApState() != apStateDisabling) {
                closeHotspot();
            }
        }
        // If the hotspot is still not disabled or failed after polling, three more close calls are
        // made without waiting between them.
        if (isApDisabledOrFailed()) {
        } else {
            closeHotspot();
            closeHotspot();
            closeHotspot();
        }
    }

    /**
     * Builds on the current AP config when one can be read, so fields not touched here keep their
     * existing values. Each reflective step fails silently on devices that lack the field.
     */
    public static WifiConfiguration createApConfiguration(String apSsid, String password, boolean hiddenSsid) {
        WifiConfiguration wifiConfig = getWifiApConfiguration();
        if (wifiConfig == null) {
            wifiConfig = new WifiConfiguration();
        }

        wifiConfig.SSID = apSsid;
        // BSSID is taken from MacAddressReader, and a fixed value is used when that comes back
        // empty.
        wifiConfig.BSSID = MacAddressReader.readMacAddress();
        if (TextUtils.isEmpty(wifiConfig.BSSID)) {
            wifiConfig.BSSID = "AA:BB:CC:DD:EE:00";
        }
        wifiConfig.preSharedKey = password;
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wifiConfig.allowedProtocols.clear();
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wifiConfig.allowedKeyManagement.clear();
        // A non-empty password selects the key-management bit read at class load; an empty or null
        // password selects NONE.
        if (!TextUtils.isEmpty(password)) {
            wifiConfig.allowedKeyManagement.set(wpa2PskKeyMgmt);
        } else {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        // hiddenSSID is always false here, whatever the hiddenSsid argument says; that argument
        // only drives apBand and mhs_frequency below.
        wifiConfig.hiddenSSID = false;
        try {
            Field field = wifiConfig.getClass().getDeclaredField("max_scb");
            field.setAccessible(true);
            field.setInt(wifiConfig, 8);
            field.setAccessible(false);
        } catch (Exception e) {
        }
        // One try covers all three DHCP fields, so a missing dhcp_start_addr also skips the end
        // and gateway fields. Each field is written only when its current value is null, so values
        // that are already set are kept.
        try {
            Field field = wifiConfig.getClass().getDeclaredField("dhcp_start_addr");
            field.setAccessible(true);
            Object obj = field.get(wifiConfig);
            if (obj == null) {
                field.set(wifiConfig, "192.168.43.2");
            }
            field.setAccessible(false);
            field = wifiConfig.getClass().getDeclaredField("dhcp_end_addr");
            field.setAccessible(true);
            obj = field.get(wifiConfig);
            if (obj == null) {
                field.set(wifiConfig, "192.168.43.254");
            }
            field.setAccessible(false);
            field = wifiConfig.getClass().getDeclaredField("wifi_ap_gateway");
            field.setAccessible(true);
            obj = field.get(wifiConfig);
            if (obj == null) {
                field.set(wifiConfig, "192.168.43.1");
            }
            field.setAccessible(false);
        } catch (Exception e) {
        }

        Object profile = null;
        try {
            // Some WifiConfiguration variants carry a nested profile object. When it is present,
            // its fields are mirrored from the values set above, inside one try, so the first
            // missing field stops every later profile write.
            Field profileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
            profileField.setAccessible(true);
            profile = profileField.get(wifiConfig);
            profileField.setAccessible(false);
            if (profile != null) {
                Field field = profile.getClass().getDeclaredField("SSID");
                field.setAccessible(true);
                field.set(profile, wifiConfig.SSID);
                field.setAccessible(false);
                field = profile.getClass().getDeclaredField("BSSID");
                field.setAccessible(true);
                field.set(profile, wifiConfig.BSSID);
                field.setAccessible(false);
                // The profile's secureType and key follow the same rule as allowedKeyManagement: a
                // non-empty password selects wpa2-psk with the key set; otherwise the profile is
                // open and key is left unchanged.
                if (!TextUtils.isEmpty(password)) {
                    field = profile.getClass().getDeclaredField("secureType");
                    field.setAccessible(true);
                    field.set(profile, "wpa2-psk");
                    field.setAccessible(false);
                    field = profile.getClass().getDeclaredField("key");
                    field.setAccessible(true);
                    field.set(profile, password);
                    field.setAccessible(false);
                } else {
                    field = profile.getClass().getDeclaredField("secureType");
                    field.setAccessible(true);
                    field.set(profile, "open");
                    field.setAccessible(false);
                }
                field = profile.getClass().getDeclaredField("dhcpEnable");
                field.setAccessible(true);
                field.setInt(profile, 1);
                field.setAccessible(false);
                field = profile.getClass().getDeclaredField("maxConns");
                field.setAccessible(true);
                field.setInt(profile, 8);
                field.setAccessible(false);
                field = profile.getClass().getDeclaredField("maxDhcpClients");
                field.setAccessible(true);
                field.setInt(profile, 8);
                field.setAccessible(false);
                field = profile.getClass().getDeclaredField("ipAddress");
                field.setAccessible(true);
                field.set(profile, "192.168.43.1");
                field.setAccessible(false);
                field = profile.getClass().getDeclaredField("startingIP");
                field.setAccessible(true);
                field.set(profile, "192.168.43.20");
                field.setAccessible(false);
                field = profile.getClass().getDeclaredField("dhcpSubnetMask");
                field.setAccessible(true);
                field.set(profile, "255.255.255.0");
                field.setAccessible(false);
                field = profile.getClass().getDeclaredField("hiddenSSID");
                field.setAccessible(true);
                field.setBoolean(profile, false);
                field.setAccessible(false);
            }
        } catch (Exception e) {
        }
        try {
            // apBand is set to 1 when hiddenSsid is true and to 0 otherwise.
            Field field = WifiConfiguration.class.getDeclaredField("apBand");
            field.setAccessible(true);
            if (hiddenSsid) {
                field.setInt(wifiConfig, 1);
            } else {
                field.setInt(wifiConfig, 0);
            }
            field.setAccessible(false);
        } catch (Exception e) {

        }
        try {
            Field field = WifiConfiguration.class.getDeclaredField("apChannel");
            field.setAccessible(true);
            field.setInt(wifiConfig, 0);
            field.setAccessible(false);
        } catch (Exception e) {

        }
        try {
            // Each of apBand, apChannel and macaddrAcl has its own try, so these fields are set
            // independently of one another.
            Field field = WifiConfiguration.class.getDeclaredField("macaddrAcl");
            field.setAccessible(true);
            field.setInt(wifiConfig, 3);
            field.setAccessible(false);
        } catch (Exception e) {
        }
        // These system settings are written only when MacAddressReader.isKnownBrand() is true;
        // mhs_frequency follows hiddenSsid in the same way as apBand.
        if (MacAddressReader.isKnownBrand()) {
            Context context = SdkCore.appContext;
            ContentResolver resolver = context.getContentResolver();
            if (hiddenSsid) {
                MacAddressReader.putSettingInt(resolver, "mhs_frequency", 1);
            } else {
                MacAddressReader.putSettingInt(resolver, "mhs_frequency", 0);
            }
            MacAddressReader.putSettingInt(resolver, "mhs_2g_channel", 0);
            MacAddressReader.putSettingInt(resolver, "mhs_5g_channel", 0);
            MacAddressReader.putSettingInt(resolver, "mhs_max_client", 8);
        }
        return wifiConfig;
    }

    /**
     * Waits for Wi-Fi, switches to the saved entry for ssid if it is not already connected, and
     * always asks the platform to reassociate.
     */
    public static void connectToSsid(String ssid) {

        boolean changed = false;
        int counter = 0;
        // Wait up to about two seconds for Wi-Fi to be enabled.
        while (counter < 20 && getWifiStateValue() != WifiManager.WIFI_STATE_ENABLED) {
            try {
                Thread.sleep(100);
                counter++;
            } catch (InterruptedException ignored) {
            }
        }
        // The connected SSID is compared without quotes, while getConfiguredNetwork compares ssid
        // exactly against stored entries.
        if (!TextUtils.equals(getConnectedSsid(), ssid)) {
            WifiConfiguration configuration = getConfiguredNetwork(ssid);
            if (configuration != null) {
                changed = true;
                SdkCore.wifiManager.disconnect();
                // Passing true for disableOthers makes this entry the only one enabled for the
                // switch.
                SdkCore.wifiManager.enableNetwork(configuration.networkId, true);
                SdkCore.wifiManager.saveConfiguration();
            }
        }
        try {
            // Runs whether or not a switch happened; an exception is printed and not thrown.
            SdkCore.wifiManager.reassociate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a switch, a 500 ms pause is followed by disableAllNetworks, which calls
        // enableNetwork with disableOthers false on every saved network, so the networks disabled
        // by the switch are enabled again.
        if (changed) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            disableAllNetworks();
        }
    }

    /**
     * Returns an empty string when there is no connection info or the address is 0; otherwise the
     * dotted form of the int address.
     */
    public static String getWifiIpAddress() {

        WifiInfo wifiInfo = SdkCore.wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "";
        }
        int ip = wifiInfo.getIpAddress();
        if (ip == 0) {
            return "";
        }

        return Formatter.formatIpAddress(ip);
    }

    /**
     * Returns null only when SdkCore.wifiManager is null. Otherwise it returns the live SSID, or
     * failing that the saved SSID for the current network id, or an empty string.
     */
    public static String getConnectedSsid() {
        String ssid = null;
        // SSID of the saved network matching the current network id
        String ssid2 = null;
        if (SdkCore.wifiManager == null) {
            return null;
        }

        WifiInfo wifiInfo = SdkCore.wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            SupplicantState supState;
            supState = wifiInfo.getSupplicantState();
            // SSIDs are read only when the supplicant state is COMPLETED; in every other state the
            // result falls through to the empty string.
            if (supState == SupplicantState.COMPLETED) {

                ssid = wifiInfo.getSSID();
                // The surrounding quotes are trimmed only when the value is longer than two
                // characters and starts and ends with a quote; a bare pair of quotes is kept as it
                // is.
                if (ssid != null && ssid.length() > 2) {
                    if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        ssid = StringUtils2.trimEnds(ssid, 1, 1);
                    }
                }

                if (SdkCore.debugEnabled) {
                    StringUtils2.logWithTag("ssid1 = ", ssid, "SSIDGroup");
                }
                // On Android O and later, a live SSID of "<unknown ssid>", compared without regard
                // to case, is discarded so that the saved-network fallback can supply the name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !"<unknown ssid>".equalsIgnoreCase(ssid)) {
                } else {
                    ssid = null;
                }
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("SSIDGroup", "getNetworkId = " + wifiInfo.getNetworkId());
                }
                // This fallback looks for the saved entry whose networkId equals the current one
                // and takes its SSID, with the quotes trimmed the same way.
                if (wifiInfo.getNetworkId() >= 0) {
                    List<WifiConfiguration> configurations = SdkCore.wifiManager.getConfiguredNetworks();
                    if (configurations != null) {
                        for (WifiConfiguration i : configurations) {
                            if (i.networkId == wifiInfo.getNetworkId()) {
                                ssid2 = i.SSID;
                                if (ssid2.startsWith("\"") && ssid2.endsWith("\"")) {
                                    ssid2 = StringUtils2.trimEnds(ssid2, 1, 1);
                                }
                                if (SdkCore.debugEnabled) {
                                    StringUtils2.logWithTag("ssid2 = ", ssid2, "SSIDGroup");
                                }
                            }
                        }
                    }
                }

                // A negative link speed or frequency only produces a debug log; it does not change
                // the result.
                if (wifiInfo.getLinkSpeed() < 0 || wifiInfo.getFrequency() < 0) {
                    if (SdkCore.debugEnabled) {
                        Logger.logDebug("SSIDGroup", "getLinkSpeed " + wifiInfo.getLinkSpeed());
                    }
                }
            } else {
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("SSIDGroup", "getSupplicantState " + wifiInfo.getSupplicantState());
                }
            }
        }
        // An empty live SSID is replaced by ssid2 when that is non-empty; otherwise by the empty
        // string, never by null.
        if (TextUtils.isEmpty(ssid)) {
            if (!TextUtils.isEmpty(ssid2)) {
                ssid = ssid2;
            } else {
                ssid = "";
            }
        }
        return ssid;
    }

    /**
     * The bounds are exclusive: 2412 is true, while 2400 and 2500 are false.
     */
    public static boolean is24GHzFrequency(int frequency) {
        return frequency > 2400 && frequency < 2500;
    }

    /**
     * The bounds are exclusive: 5180 is true, while 4900 and 5900 are false.
     */
    public static boolean is5GHzFrequency(int frequency) {
        return frequency > 4900 && frequency < 5900;
    }

    /**
     * Returns WifiManager's current state code; connectToSsid polls it every 100 ms.
     */
    public static int getWifiStateValue() {
        SdkCore.wifiManager.getWifiState();
        int wifiState = SdkCore.wifiManager.getWifiState();
        return wifiState;
    }

    /**
     * A mutable box around one public boolean, with no other behavior.
     */
    public static class Holder {

        public boolean value;

        public Holder() {
        }
    }
}
