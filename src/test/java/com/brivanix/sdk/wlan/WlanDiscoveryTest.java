package com.brivanix.sdk.wlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.connection.DmConnectionManager;
import app.transfer.ConnectionListener;
import app.transfer.SdkCore;
import app.udp.Message2;
import app.udp.SubnetInfo;
import app.udp.UdpSender;

import com.brivanix.sdk.api.DmWlanUser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Phones on one WLAN announce themselves in UDP messages; the WLAN service keeps the list of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WlanDiscoveryTest {
    DmConnectionManager engine;
    final List<List<DmWlanUser>> lists = new ArrayList<>();

    @Before
    public void setUp() {
        SdkCore.appContext = RuntimeEnvironment.getApplication();
        SdkCore.wifiManager = (WifiManager) SdkCore.appContext.getSystemService(Context.WIFI_SERVICE);
        engine = new DmConnectionManager();
        engine.listeners.listeners.add(new ConnectionListener() {
            @Override
            public void onUsersChanged(List<DmWlanUser> users) {
                lists.add(users);
            }
        });
    }

    static JSONObject user(String ip, String nick, String imei) throws Exception {
        return new JSONObject().put("IP", ip).put("NICK", nick).put("IMEI", imei).put("PKG", "app");
    }

    /** A datagram as it arrives from another phone (built here, never sent). */
    void receive(int type, JSONObject body, String from) throws Exception {
        byte[] bytes = new Message2(type, body.toString().getBytes()).toBytes();
        DatagramPacket packet = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(from), 21346);
        engine.wlanService.handlePacket(packet, bytes);
    }

    @Test
    public void announcedPhoneIsListedUntilItSaysGoodbye() throws Exception {
        receive(0, user("10.1.2.3", "Amy", "amy-1"), "10.1.2.3");
        assertEquals(1, lists.size());
        DmWlanUser amy = lists.get(0).get(0);
        assertEquals("Amy", amy.name);
        assertEquals("10.1.2.3", amy.ip);

        receive(4, user("10.1.2.3", "Amy", "amy-1"), "10.1.2.3");
        assertEquals(2, lists.size());
        assertTrue(lists.get(1).isEmpty());
    }

    @Test
    public void repeatedAnnouncementIsNotReportedAgain() throws Exception {
        receive(1, user("10.1.2.3", "Amy", "amy-1"), "10.1.2.3");
        receive(1, user("10.1.2.3", "Amy", "amy-1"), "10.1.2.3");
        assertEquals(1, lists.size());
        receive(1, user("10.1.2.3", "Amy B", "amy-1"), "10.1.2.3");
        assertEquals(2, lists.size());
        assertEquals("Amy B", lists.get(1).get(0).name);
    }

    @Test
    public void ownEchoesAndIncompleteAnnouncementsAreDropped() throws Exception {
        receive(0, user("10.1.2.4", "Me", SdkCore.sessionId), "10.1.2.4");
        receive(0, user("10.1.2.5", "", "bob-1"), "10.1.2.5");
        receive(0, new JSONObject().put("IP", "10.1.2.6").put("NICK", "Cy"), "10.1.2.6");
        receive(0, user("127.0.0.1", "Lo", "lo-1"), "127.0.0.1");
        assertTrue(lists.isEmpty());
    }

    /**
     * The phone's own announcement goes out to the broadcast address (pointed at this machine), also
     * after a send that failed (the network went away for a moment).
     */
    @Test
    public void phoneAnnouncesItselfToTheBroadcastAddress() throws Exception {
        String broadcast = SubnetInfo.globalBroadcast;
        SubnetInfo.globalBroadcast = "127.0.0.1";
        UdpSender sender = null;
        try (DatagramSocket others = new DatagramSocket(new InetSocketAddress("127.0.0.1", 21346));
             DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0)) {
                 boolean failed;

                 @Override
                 public void send(DatagramPacket p) throws IOException {
                     if (!failed) {
                         failed = true;
                         throw new IOException("network is unreachable");
                     }
                     super.send(p);
                 }
             }) {
            engine.wlanService.updateLocalUser("127.0.0.1", 4321);
            sender = new UdpSender(socket, "127.0.0.1", engine.wlanService.userGroup);
            sender.start();
            sender.wake();
            others.setSoTimeout(10000);
            byte[] buffer = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            others.receive(packet);
            Message2 announce = new Message2(buffer, packet.getLength());
            assertEquals(0, announce.type);
            assertEquals(4321, new JSONObject(new String(announce.payload)).getInt("PORT"));
        } finally {
            if (sender != null) {
                sender.interrupt();
            }
            SubnetInfo.globalBroadcast = broadcast;
        }
    }
}
