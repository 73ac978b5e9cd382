/*
 * Discovers a peer over UDP by sending one-byte probes to a list of ports at a given address, or
 * at the broadcast address when none is given, and waiting for a reply that carries the peer's
 * port and optionally its SSID. open starts the thread; run probes, then receives with a
 * one-second timeout and resends the probes on each timeout. It stops once a parsed reply gives a
 * port other than -1, and close can end it from outside.
 */
package app.net;

import android.text.TextUtils;

import app.transfer.SdkCore;
import app.udp.SubnetInfo;
import app.transfer.SocketFactories;
import app.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 *  Client of udp.
 */
public class UdpClient extends Thread {

    public byte[] buffer = new byte[128];
    public InetAddress address;
    public int port;
    public boolean running;
    public DatagramSocket socket;
    /**
     * -1 means no reply yet; run exits once a reply changes it.
     */
    public volatile int peerPort = -1;
    public volatile String peerSsid;

    public UdpClient(int port, String peerIp) {
        this.port = port;
        try {
            if (TextUtils.isEmpty(peerIp)) {
                this.address = InetAddress.getByName(SubnetInfo.globalBroadcast);
            } else {
                this.address = InetAddress.getByName(peerIp);
            }
            if (SdkCore.debugEnabled) {
                Logger.logVerbose("DmUdpClient", "peer ip " + peerIp);
            }
        } catch (UnknownHostException e) {
        }
    }

    /**
     * Decodes the reply that UdpServer builds: a little-endian int port, then an optional length
     * byte, a type byte and that many SSID bytes. For SSID "AB" from port 31637 the reply is 8
     * bytes, which gives peerPort 31637 and peerSsid "AB".
     */
    public final void parseReply() {
        ByteBuffer wrap = ByteBuffer.wrap(this.buffer);
        wrap.order(ByteOrder.LITTLE_ENDIAN);
        this.peerPort = wrap.getInt();
        if (wrap.remaining() > 1) {
            byte length = wrap.get();
            byte type = wrap.get();
            // The length byte is signed, so an SSID over 127 bytes reads as zero or negative and
            // is skipped; so is one longer than the bytes left in the buffer.
            if (length <= 0 || wrap.remaining() < length) {
                return;
            }
            byte[] ssidBytes = new byte[length];
            wrap.get(ssidBytes);
            // Only type 0 is taken as an SSID.
            if (type == 0) {
                this.peerSsid = new String(ssidBytes);
            }
        }
        if (SdkCore.debugEnabled) {
            Logger.logVerbose("DmUdpClient", "peerPort = " + this.peerPort);
            Logger.logVerbose("DmUdpClient", "peerSSID = " + this.peerSsid);
        }
    }

    public final void sendDiscovery() throws IOException {
        // Probes go to all 11 ports of buildPortList. Only a server whose own list was built from
        // the same base can be listening on one of them, and UdpServer builds its list from
        // hashPortOffset(ssid).
        int[] ports = UdpServer.buildPortList(this.port);
        byte[] request = {0};
        for (int i : ports) {
            DatagramPacket datagramPacket = new DatagramPacket(request, 1);
            datagramPacket.setAddress(this.address);
            datagramPacket.setPort(i);
            this.socket.send(datagramPacket);
        }
    }

    public synchronized void open() {
        try {
            this.socket = new DatagramSocket((SocketAddress) null);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (this.socket != null) {
            this.running = true;
            start();
        }
    }

    public synchronized void close() {
        if (this.running) {
            this.running = false;
            // Interrupting alone does not end a blocked receive; closing the socket makes receive
            // throw, after which the loop sees running is false and ends.
            interrupt();
            if (!(this.socket == null || this.socket.isClosed())) {
                this.socket.close();
            }
        }
    }

    @Override
    public void run() {
        DatagramSocket datagramSocket = this.socket;
        SocketFactories.activeFactory.configure(datagramSocket);
        try {
            this.socket.setSoTimeout(1000);
            this.socket.setBroadcast(true);
        } catch (SocketException e) {
            Logger.logWarning("DmUdpClient", "setSoTimeout " + e);
        }
        try {
            sendDiscovery();
        } catch (Exception e) {
            Logger.logWarning("DmUdpClient", "sendRequest " + e);
        }
        DatagramPacket datagramPacket = new DatagramPacket(this.buffer, this.buffer.length);
        while (this.running && !Thread.interrupted()) {
            try {
                datagramPacket.setLength(this.buffer.length);
                this.socket.receive(datagramPacket);
                parseReply();
                if (this.peerPort != -1) {
                    if (SdkCore.debugEnabled) {
                        Logger.logVerbose("DmUdpClient", "got peerPort then exit.");
                    }
                    return;
                }
            } catch (SocketTimeoutException e) {
                // On a timeout the active factory's configure is applied to the socket again and
                // the probes are resent, so discovery repeats about once a second until a reply
                // arrives.
                DatagramSocket timedOutSocket = this.socket;
                SocketFactories.activeFactory.configure(timedOutSocket);
                if (SdkCore.debugEnabled) {
                    Logger.logVerbose("DmUdpClient", "SocketTimeoutException");
                }
                try {
                    sendDiscovery();
                } catch (Exception sendError) {
                    Logger.logWarning("DmUdpClient", "sendRequest " + sendError);
                }
            } catch (Throwable t) {
                Logger.logWarning("DmUdpClient", "recv exception " + t);
            }
        }
    }
}
