/*
 * Keeps the live client sessions in one list and routes packets to them by the address string each
 * session reports through getStateName. Lookups return the first match. sendTo delivers to one
 * named session or to every open one, and broadcastExcept skips one address. Packets go to each
 * session's state handler rather than being written here.
 */
package app.connection;

import app.transfer.SdkCore;
import app.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocketGroup  {

    /**
     * A copy-on-write list, so the loops below iterate a snapshot and a concurrent add or remove
     * neither throws nor disturbs them.
     */
    public List<ClientSession> connections = new CopyOnWriteArrayList<ClientSession>();

    public void disconnectAll() {
        for (ClientSession connection : connections) {
            // Only flags each session; nothing is removed from the list or closed here.
            connection.suspended = true;
        }
    }

    public ClientSession findConnection(String id) {
        for (final ClientSession connection : connections) {
            if (id.equals(connection.getStateName())) {
                return connection;
            }
        }
        return null;
    }

    public ClientSession removeConnection(String id) {
        ClientSession client = null;
        for (final ClientSession connection : connections) {
            if (id.equals(connection.getStateName())) {
                client = connection;
                break;
            }
        }
        if (client != null) {
            connections.remove(client);
        }
        return client;
    }

    public void sendTo(Packet packet, String target) {
        // A null target means every session not closed; a named target that is missing or closed
        // is dropped silently.
        if (target != null) {
            ClientSession session = findConnection(target);
            if (SdkCore.debugEnabled) {
                Logger.logDebug("SocketGroup", "send to :" + session);
            }
            if (session != null && !session.closed) {
                session.state.handleMessage(packet);
            }
            return;
        }
        for (final ClientSession connection : connections) {
            if (connection.closed) {
                continue;
            }
            connection.state.handleMessage(packet);
        }
    }

    public void broadcastExcept(Packet packet, String excepted) {
        for (final ClientSession connection : connections) {
            if (!connection.getStateName().equals(excepted) && !connection.closed) {
                connection.state.handleMessage(packet);
            }
        }
    }
}
