package app.connection;

import app.net.ClientSocket;
import app.transfer.Peer;
import com.brivanix.sdk.api.DmConnectionState;

/**
 * Listens for connection state changes, incoming requests, messages and events.
 */
public class ConnectionListener2 {

    public void onStateChanged(DmConnectionState old, DmConnectionState state) {
    }

    /**
     * The default handling calls cs.a() for every request. Subclasses override this to decide per
     * request.
     */
    public void onRequest(Peer udo, ClientSocket cs) {
        cs.a();
    }

    public void onMessage(String msg) {
    }

    public void onEvent(int eventType, Peer udo) {
    }
}
