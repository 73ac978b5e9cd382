package app.socket;

import java.net.DatagramSocket;
import java.net.Socket;

/**
 * Leaves sockets on the system's default route (used while a Wi-Fi Direct group carries the link).
 */
public class NormalSocketFactory extends SocketFactory {
    @Override
    public void configure(Socket socket) {
    }

    @Override
    public void configure(DatagramSocket socket) {
    }
}
