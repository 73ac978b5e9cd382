/*
 * Lazily created singleton that keeps host and P2P IP addresses in shared preferences and returns
 * the caller's default when nothing is stored. While NetworkUtils reports the host address as
 * fixed, the stored host address is neither read nor written.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.transfer.SdkCore;

/**
 *  Store of local address.
 */
@TargetApi(9)
public class LocalAddressStore {

    public static volatile LocalAddressStore instance;
    /**
     * Read from SdkCore.appContext when the instance is built, so that context must be set before
     * the first getInstance call.
     */
    public SharedPreferences prefs = SdkCore.appContext.getSharedPreferences("BrivaNixApi", 0);

    public static LocalAddressStore getInstance() {
        if (instance == null) {
            synchronized (LocalAddressStore.class) {
                if (instance == null) {
                    instance = new LocalAddressStore();
                }
            }
        }
        return instance;
    }

    public String getP2pAddress(String defaultValue) {
        String string = this.prefs.getString("local_p2p_ip_address", "");
        return !TextUtils.isEmpty(string) ? string : defaultValue;
    }

    public String getHostAddress(String defaultValue) {
        if (NetworkUtils.isHostAddressFixed()) {
            return defaultValue;
        }
        String string = this.prefs.getString("local_host_ip_address", "");
        return !TextUtils.isEmpty(string) ? string : defaultValue;
    }

    public void saveHostAddress(String address) {
        if (!NetworkUtils.isHostAddressFixed()) {
            SharedPreferences.Editor edit = this.prefs.edit();
            edit.putString("local_host_ip_address", address);
            // apply saves in the background without reporting failure.
            edit.apply();
        }
    }
}
