package app.net;

import java.io.IOException;
import java.net.Socket;

/**
 * A connection accepted by the app's HTTP server, handed to the connection listener.
 */
public class ClientSocket {
    public Socket socket;

    public ClientSocket(Socket socket) {
        this.socket = socket;
    }

    /**
     * Refuses the request: the default listener only closes the connection.
     */
    public void a() {
        close();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
