/*
 * Pairs a network entry with the saved static-IP flag from LocalAddressStore, true when unset;
 * netId takes the entry's group only when this device is group owner, otherwise 0.
 */
package app.transfer;

import app.util.LocalAddressStore;
import com.brivanix.sdk.api.DmNetworkInfo;

/**
 * Network entry together with the saved static-IP setting.
 */
public class NetworkConfig {
    public DmNetworkInfo networkInfo;
    public String ssid;
    public String password;
    public int netId;
    public boolean staticIp;
    public int ipMode;

    public NetworkConfig(DmNetworkInfo info) {
        this.staticIp = LocalAddressStore.getInstance().prefs.getBoolean("static_ip_flag2", true);
        this.networkInfo = info;
        this.netId = info.groupOwner ? info.group : 0;
    }
}
