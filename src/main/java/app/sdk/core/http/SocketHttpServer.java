package app.sdk.core.http;

import android.content.Context;

import app.connection.ClientDispatcher;
import app.net.ClientSocket;
import app.transfer.model.TransferManager;
import app.transfer.SdkCore;
import app.util.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The accept loop of the app's HTTP file server: every accepted connection goes to
 * ClientDispatcher, whose listener serves it on its own thread.
 */
public class SocketHttpServer implements Runnable {
    public Context context;
    public Thread thread;
    public volatile boolean running;
    public ServerSocket serverSocket;

    public SocketHttpServer(Context context) {
        this.context = context;
        running = true;
    }

    @Override
    public void run() {
        int port = TransferManager.getPort();
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            Logger.logError("SocketHttpServer", "bind " + port + " " + e);
            return;
        }
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                ClientDispatcher.onClientAccepted(new ClientSocket(socket));
            } catch (IOException e) {
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("SocketHttpServer", "" + e);
                }
                if (serverSocket.isClosed()) {
                    break;
                }
            }
        }
    }
}
