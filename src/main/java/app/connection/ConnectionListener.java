/*
 * Callbacks for closed sessions, received packets, error codes and channel readiness on a socket.
 */
package app.connection;

import java.nio.channels.SocketChannel;

public interface ConnectionListener {

    void onConnectionClosed(ClientSession clientSession);

    void onMessage(Packet packet, ClientSession sender);

    void onError(int errorCode);

    void onChannelReady(SocketChannel socketChannel, int ops);
}
