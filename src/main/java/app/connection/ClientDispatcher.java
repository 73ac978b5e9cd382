/*
 * Fans connection events out to the registered listeners and to one shared static tracker.
 * Accepted sockets go only to the tracker. Peer updates reach the tracker before the listeners.
 * Array, object, string-pair and SDK-state notifications go only to the listeners. Peers are
 * looked up through the running SdkCore's client list, so a lookup yields null when no core
 * instance exists.
 */
package app.connection;

import com.brivanix.sdk.api.DmSDKState;

import app.transfer.ConnectionListener;
import app.transfer.Peer;
import app.transfer.SdkCore;
import app.util.Logger;
import app.net.ClientSocket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientDispatcher {

    public List<ConnectionListener> listeners;
    public static ConnectionListener2 tracker = new ConnectionListener2();

    public ClientDispatcher() {
        // A copy-on-write list lets listeners be added or removed while a notification loop runs;
        // each loop walks a snapshot.
        listeners = new CopyOnWriteArrayList<>();
    }

    public static void onClientAccepted(ClientSocket clientSocket) {
        SdkCore instance = SdkCore.instance;
        if (instance != null) {
            // The remote IP of the accepted socket is the lookup key; when no known peer has that
            // address, the tracker gets a null device.
            String ip = clientSocket.socket.getInetAddress().getHostAddress();
            Peer device = instance.engine.clients.findByAddress(ip);
            tracker.onRequest(device, clientSocket);
        } else {
            tracker.onRequest(null, clientSocket);
        }
    }

    public void notifyArray(JSONArray itemList) {
        for (ConnectionListener listener : listeners) {
            // Each listener is guarded on its own so one that throws does not stop the rest. The
            // other notify methods have no such guard, so a throwing listener ends their loop and
            // the exception reaches the caller.
            try {
                listener.onArrayReceived(itemList);
            } catch (Exception e) {
                if (SdkCore.debugEnabled)
                    Logger.logError("SDK_BRM", "" + e);
            }
        }
    }

    /**
     * A download from this device is starting, so the device is reachable: the tracker is told it
     * is present, which takes back what was recorded when it left (its downloads held at status
     * 12 resume, its uploads held at 12 go back to 8). An id that matches no peer is ignored.
     */
    public void dispatch(String deviceId) {
        SdkCore instance = SdkCore.instance;
        Peer peer = instance != null ? instance.engine.clients.findByAddress(deviceId) : null;
        if (peer != null) {
            tracker.onEvent(1, peer);
        }
    }

    public void notifyMessage(JSONObject message) {
        for (ConnectionListener l : listeners) {
            l.onObjectReceived(message);
        }
    }

    public void notifyStrings(String p1, String p2) {
        for (ConnectionListener l : listeners) {
            l.onPairReceived(p1, p2);
        }
    }

    public void notifyState(int code, DmSDKState state, int flag) {
        for (ConnectionListener l : listeners) {
            l.onSdkStateChanged(code, state, flag);
        }
    }

    public void notifyClient(Peer client, int flag) {
        tracker.onEvent(flag, client);
        for (ConnectionListener l : listeners) {
            l.onPeerUpdated(client, flag);
        }
    }

    public void notifyClients(List<Peer> list, int flag) {
        for (Peer client : list) {
            tracker.onEvent(flag, client);
            for (ConnectionListener l : listeners) {
                l.onPeerUpdated(client, flag);
            }
        }
    }
}
