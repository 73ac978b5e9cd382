package app.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Socket;

/**
 * Binds sockets to the Wi-Fi network, so the group's traffic does not leave over mobile data when
 * the Wi-Fi has no internet. Without a Wi-Fi network the socket keeps the default route.
 */
public class WifiSocketFactory extends SocketFactory {

    public Network findWifiNetwork() {
        Context context = VersionUtil.appContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return network;
            }
        }
        return null;
    }

    @Override
    public void configure(Socket socket) {
        Network network = findWifiNetwork();
        if (network != null) {
            try {
                network.bindSocket(socket);
            } catch (IOException e) {
                e.getMessage();
            }
        }
    }

    @Override
    public void configure(DatagramSocket socket) {
        Network network = findWifiNetwork();
        if (network != null) {
            try {
                network.bindSocket(socket);
            } catch (IOException e) {
                e.getMessage();
            }
        }
    }
}
