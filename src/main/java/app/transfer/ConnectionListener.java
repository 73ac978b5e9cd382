/*
 * Supplies no-op callbacks for peer discovery and updates, network and user lists, received JSON
 * data and key-value pairs, SDK and connection state changes, and error codes, so a subclass
 * overrides only the events it needs.
 */
package app.transfer;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.sdk.api.DmNetworkInfo;
import com.brivanix.sdk.api.DmSDKState;
import com.brivanix.sdk.api.DmWlanUser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base class for connection callbacks; every method does nothing by default.
 */
public class ConnectionListener {

    public void onPeerFound(Peer peer) {}

    public void onPeerUpdated(Peer peer, int exchange) {}

    public void onNetworksChanged(List<DmNetworkInfo> networks) {}

    public void onUsersChanged(List<DmWlanUser> users) {}

    public void onUserJoined(DmWlanUser user) {}

    public void onObjectReceived(JSONObject object) {}

    public void onArrayReceived(JSONArray array) {}

    public void onPairReceived(String key, String value) {}

    public void onSdkStateChanged(int state, DmSDKState sdkState, int detail) {}

    /**
     * Gets both the old and the new state so a listener can react to one particular transition.
     */
    public void onStateChanged(DmConnectionState oldState, DmConnectionState newState) {}

    public void onEnabledChanged(int what, boolean enabled) {}

    public void onErrorCode(int errorCode) {}
}
