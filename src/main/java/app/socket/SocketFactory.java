package app.socket;

import java.net.DatagramSocket;
import java.net.Socket;

/**
 * Prepares the engine's sockets before they connect or send, e.g. binds them to one network.
 */
public abstract class SocketFactory {
    public abstract void configure(Socket socket);

    public abstract void configure(DatagramSocket socket);
}
