/*
 * Answers UDP discovery probes: it binds to the first free port of a list derived from an SSID and
 * replies to every datagram with a fixed packet holding its port and the SSID. The constructor
 * builds that reply and the port base, openSocket binds the socket and starts the thread, and run
 * sends the reply to each sender in a loop.
 */
package app.net;

import android.text.TextUtils;

import app.transfer.SdkCore;
import app.transfer.SocketFactories;
import app.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 *  Server of udp.
 */
public class UdpServer extends Thread {

    public byte[] buffer = new byte[128];
    public static final int[] BASE_PORTS = {32000, 35000, 40000, 45000, 50000, 55000, 22000, 25000, 10000, 15000};
    public boolean running;
    public DatagramSocket socket;
    public byte[] reply;
    public int port;
    public int portOffset;

    public UdpServer(int port, String ssid) {
        // A port of 0 falls back to 31637, and that value is the one sent in the reply.
        this.port = port == 0 ? 31637 : port;
        ByteBuffer allocate = ByteBuffer.allocate(128);
        allocate.order(ByteOrder.LITTLE_ENDIAN);
        allocate.putInt(this.port);
        if (!TextUtils.isEmpty(ssid)) {
            byte[] bytes = ssid.getBytes();
            allocate.put((byte) bytes.length);
            allocate.put((byte) 0);
            allocate.put(bytes);
        }
        ((Buffer) allocate).flip();
        this.reply = new byte[allocate.remaining()];
        allocate.get(this.reply);
        this.portOffset = hashPortOffset(ssid);
    }

    /**
     * Returns 11 ports: a fixed 31999 first, then each base port plus base, in BASE_PORTS order.
     * With base 131 this gives 31999, 32131, 35131 and so on, up to 15131.
     */
    public static int[] buildPortList(int base) {
        int[] ret = new int[(BASE_PORTS.length + 1)];
        ret[0] = 31999;
        for (int i = 0; i < BASE_PORTS.length; i++) {
            ret[i + 1] = BASE_PORTS[i] + base;
        }
        return ret;
    }

    /**
     * Sums the SSID's bytes as unsigned values and takes the remainder modulo 5000; "AB" gives 65
     * + 66 = 131.
     */
    public static int hashPortOffset(String ssid) {
        byte[] bytes = ssid.getBytes();
        int sum = 0;
        for (byte value : bytes) {
            sum += value & 255;
        }
        return (sum < 0 ? -sum : sum) % 5000;
    }

    /**
     * The content of the probe is never checked; any datagram gets the same reply, sent back to
     * its source address and port.
     */
    public final void reply(DatagramPacket datagramPacket) {
        InetAddress address = datagramPacket.getAddress();
        int senderPort = datagramPacket.getPort();
        DatagramPacket replyPacket = new DatagramPacket(this.reply, this.reply.length);
        replyPacket.setPort(senderPort);
        replyPacket.setAddress(address);
        try {
            this.socket.send(replyPacket);
        } catch (IOException e) {
            Logger.logWarning("DmUdpServer", "send exception " + e);
        }
    }

    public synchronized void openSocket() {
        try {
            this.socket = new DatagramSocket((SocketAddress) null);
            SocketFactories.activeFactory.configure(this.socket);
            this.socket.setReuseAddress(true);
            this.socket.setBroadcast(true);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (this.socket != null) {
            int[] ports = buildPortList(this.portOffset);
            int length = ports.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                int candidate = ports[i];
                boolean bound = false;
                try {
                    // If the socket has been closed, a new one with the same options replaces it
                    // before binding.
                    if (this.socket.isClosed()) {
                        this.socket = new DatagramSocket((SocketAddress) null);
                        SocketFactories.activeFactory.configure(this.socket);
                        this.socket.setReuseAddress(true);
                        this.socket.setBroadcast(true);
                    }
                    this.socket.bind(new InetSocketAddress(candidate));
                    bound = true;
                } catch (SocketException e) {
                }
                // Ports are tried in list order and the first successful bind wins; failed binds
                // are skipped without logging.
                if (bound) {
                    if (SdkCore.debugEnabled) {
                        Logger.logWarning("DmUdpServer", "server Port = " + candidate);
                    }
                    break;
                } else {
                    i++;
                }
            }
            this.running = true;
            start();
        }
    }

    @Override
    public void run() {
        DatagramPacket datagramPacket = new DatagramPacket(this.buffer, this.buffer.length);
        while (this.running && !Thread.interrupted()) {
            try {
                datagramPacket.setLength(this.buffer.length);
                this.socket.receive(datagramPacket);
                reply(datagramPacket);
            } catch (AssertionError e) {
            } catch (Exception e) {
                Logger.logWarning("DmUdpServer", "recv exception " + e);
            }
        }
    }
}
