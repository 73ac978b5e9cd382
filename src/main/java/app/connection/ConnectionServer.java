/*
 * Runs a TCP listening socket plus an optional UDP discovery responder, and hands each accepted
 * channel to a weakly held listener along with this server's tag. bindAvailablePort opens and
 * binds the socket, and an AcceptThread, once set and started, loops on it. stop() tears down the
 * socket, the accept thread and the discovery thread together. The closed flag gates all of it:
 * stop() acts once per bind, and channels accepted after it are closed at once.
 */
package app.connection;

import app.net.UdpServer;
import app.util.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public class ConnectionServer {
    public int tag;
    public boolean closed;
    public WeakReference<ConnectionListener> listener;
    public AcceptThread acceptThread;
    public int port;
    public UdpServer discoveryThread;
    public ServerSocketChannel serverChannel;

    /**
     * running is set before the thread starts and cleared before interrupt, so the loop condition
     * tracks whether the owner wants the thread alive.
     */
    public class AcceptThread extends Thread {
        public boolean running;

        @Override
        public void interrupt() {
            this.running = false;
            super.interrupt();
        }

        @Override
        public void run() {
            while (running) {
                try {
                    ServerSocketChannel serverChannel = ConnectionServer.this.serverChannel;
                    if (serverChannel != null && serverChannel.isOpen()) {
                        // In the channel's default blocking mode this waits for a client; a null
                        // result, possible only in non-blocking mode, just retries.
                        SocketChannel socketChannel = ConnectionServer.this.serverChannel.accept();
                        if (socketChannel == null) {
                            continue;
                        }
                        if (ConnectionServer.this.listener != null) {
                            ConnectionListener listener = ConnectionServer.this.listener.get();
                            if (listener != null && !closed) {
                                listener.onChannelReady(socketChannel, tag);
                            } else {
                                // With no live listener, or after stop, the channel is closed
                                // right away so it is not left open without an owner.
                                try {
                                    socketChannel.close();
                                } catch (IOException e) {
                                }
                            }
                        } else {
                            try {
                                socketChannel.close();
                            } catch (IOException e) {
                            }
                        }
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    // Closing the server channel from stop() makes a blocked accept throw, which
                    // lands here and ends the loop.
                    break;
                }
            }
            if (ConnectionServer.this.listener != null) {
                ConnectionListener listener = ConnectionServer.this.listener.get();
                // The error callback fires only when the loop ended while the server was still
                // open, so a deliberate stop() is not reported as a failure.
                if (listener != null && !closed) {
                    listener.onError(tag);
                }
            }
            ConnectionServer.this.stop();
        }

        @Override
        public void start() {
            this.running = true;
            super.start();
        }
    }

    public ConnectionServer(int tag) {
        this.tag = tag;
        this.closed = true;
    }

    public int bindAvailablePort() {
        closed = false;
        port = 0;
        try {
            serverChannel = ServerSocketChannel.open();
            serverChannel.socket().setReuseAddress(true);
            // A fixed port is tried first; if it is taken, port 0 lets the system pick a free one.
            if (bindPort(31637)) {
                return port;
            }
            if (bindPort(0)) {
                port = serverChannel.socket().getLocalPort();
                return port;
            }
        } catch (IOException e) {
        }
        // stop() closes the first channel. The second try uses a fresh channel without address
        // reuse and only an ephemeral port, and returns -1 if that fails too.
        stop();
        closed = false;
        port = 0;
        try {
            serverChannel = ServerSocketChannel.open();
            if (bindPort(0)) {
                port = serverChannel.socket().getLocalPort();
                return port;
            }
        } catch (IOException e) {
        }
        stop();
        return -1;
    }

    public final boolean bindPort(int port) {
        try {
            serverChannel.socket().bind(new InetSocketAddress("0.0.0.0", port), 1024);
            this.port = serverChannel.socket().getLocalPort();
            return true;
        } catch (IOException e) {
            Logger.logWarning("Server Socket bindLocal false : ", "" + e);
            return false;
        }
    }

    public synchronized void stop() {
        if (closed) {
            return;
        }
        closed = true;
        if (serverChannel != null) {
            try {
                serverChannel.close();
            } catch (IOException e) {

            }
            serverChannel = null;
        }
        if (acceptThread != null) {
            acceptThread.interrupt();
            acceptThread = null;
        }
        UdpServer discovery = discoveryThread;
        if (discovery != null) {
            // Clearing running, interrupting and closing the socket under the discovery thread's
            // own lock unblocks a pending receive so the thread can finish.
            synchronized (discovery) {
                if (discovery.running) {
                    discovery.running = false;
                    discovery.interrupt();
                    DatagramSocket socket = discovery.socket;
                    if (socket != null && !socket.isClosed()) {
                        discovery.socket.close();
                    }
                }
            }
        }
    }

    public synchronized void startDiscovery(String nick) {
        // Uses the port from the last bind, so call this after bindAvailablePort.
        discoveryThread = new UdpServer(port, nick);
        discoveryThread.openSocket();
    }
}
