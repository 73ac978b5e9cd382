package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.le.AdvertiseData;
import android.util.SparseArray;

import app.connection.ConnectionServer;
import app.net.UdpClient;
import app.net.UdpServer;
import app.transfer.SdkCore;
import app.transfer.SendOptions;
import app.transfer.Session;

import com.brivanix.sdk.api.DmNetworkInfo;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A group announces itself (BLE advertisement, UDP port probe) and a scanning phone reads it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DiscoveryTest {

    static Session group(String ssid, String password, int frequency) {
        SendOptions options = new SendOptions();
        options.priority = 2;
        Session session = new Session(1, "192.168.5.20", 7, options);
        session.address = ssid;
        session.label = password;
        session.status = frequency;
        return session;
    }

    /** The advertisement and scan response as a scanner receives them, one after the other. */
    static byte[] scanRecord(AdvDataCodec codec) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (AdvertiseData data : new AdvertiseData[] {codec.advData, codec.scanResponse}) {
            SparseArray<byte[]> entries = data.getManufacturerSpecificData();
            for (int i = 0; i < entries.size(); i++) {
                int id = entries.keyAt(i);
                byte[] value = entries.valueAt(i);
                out.write(value.length + 3);
                out.write(0xFF);
                out.write(id & 0xFF);
                out.write((id >> 8) & 0xFF);
                out.write(value, 0, value.length);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void bleAdvertisementCarriesTheGroup() {
        AdvDataCodec codec = new AdvDataCodec();
        codec.buildAdvertiseData(group("DIRECT-ab-Amy", "secret12", 2437), -1, 24, 29);
        assertFalse(codec.dirty);

        DmNetworkInfo info = AdvDataCodec.parseNetworkInfo(scanRecord(codec));
        assertEquals("DIRECT-ab-Amy", info.name);
        assertEquals("secret12", info.passphrase);
        assertTrue(info.secured);
        assertEquals("192.168.5.20", info.hostAddress);
        assertEquals(7, info.deviceType);
        assertEquals(2437, info.status);
        assertEquals(2, info.linkMode);
        assertTrue(info.viaBle);
    }

    @Test
    public void openGroupWithoutKnownBandLeavesPasswordAndStatusOut() {
        AdvDataCodec codec = new AdvDataCodec();
        codec.buildAdvertiseData(group("Bob-phone", "", 0), -1, 24, 29);
        DmNetworkInfo info = AdvDataCodec.parseNetworkInfo(scanRecord(codec));
        assertEquals("Bob-phone", info.name);
        assertFalse(info.secured);
        assertNull(info.passphrase);
        assertEquals(-1, info.status);
    }

    @Test
    public void labelTooLongForTheAdvertisementMarksItDirty() {
        AdvDataCodec codec = new AdvDataCodec();
        codec.buildAdvertiseData(group("Amy", "a-password-of-20-chars", 2437), -1, 24, 29);
        assertTrue(codec.dirty);
    }

    @Test
    public void foreignAdvertisementIsIgnored() {
        byte[] other = {5, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15, 3, 0x09, 'a', 'b'};
        assertNull(AdvDataCodec.parseNetworkInfo(other));
    }

    @Test
    public void joinerFindsTheOwnersPortByUdpProbe() throws Exception {
        SdkCore.appContext = RuntimeEnvironment.getApplication();
        ConnectionServer server = new ConnectionServer(1);
        int port = server.bindAvailablePort();
        assertTrue(port > 0);
        server.startDiscovery("DIRECT-ab-Amy");
        UdpClient client = new UdpClient(UdpServer.hashPortOffset("DIRECT-ab-Amy"), "127.0.0.1");
        try {
            client.open();
            long end = System.currentTimeMillis() + 10000;
            while (client.peerPort == -1 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertEquals(port, client.peerPort);
            assertEquals("DIRECT-ab-Amy", client.peerSsid);
        } finally {
            client.close();
            server.stop();
        }
    }
}
