package app.hotspot.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import app.connection.DmConnectionManager;
import app.connection.HotspotManager;
import app.transfer.ConnectionListener;
import app.transfer.ControlCommand;
import app.transfer.SdkCore;
import app.transfer.NetworkConfig;
import app.transfer.SendOptions;
import app.wifi.direct.P2pManagerHolder;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.sdk.api.DmLocalHotspotService;
import com.brivanix.sdk.api.DmNetworkInfo;
import com.brivanix.sdk.api.DmSDKState;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Starting a group on Android 8 and later: the task queue asks the hotspot service for a local-only
 * hotspot, and once the system reports it up, the group's server accepts members.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StartGroupTest {

    static <T> T waitFor(String what, Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // the clock runs along with real time, as on a phone
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            T value = probe.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    static final String SSID = "DIRECT-ab-Amy";

    /** Starts a hotspot group on host, playing the system's part, and returns the states it reported. */
    static List<DmSDKState> startGroup(final DmConnectionManager host) throws Exception {
        final List<DmSDKState> states = new CopyOnWriteArrayList<>();
        host.listeners.listeners.add(new ConnectionListener() {
            @Override
            public void onSdkStateChanged(int code, DmSDKState state, int detail) {
                states.add(state);
            }
        });
        ControlCommand start = new ControlCommand(0);
        start.payload = new Request.Payload("secret12", false, new SendOptions());
        host.requestShutdown(false);
        host.postMessage(2002, start);

        // The system side: the hotspot service is started, and it reports the hotspot as up.
        Intent request = waitFor("hotspot service start", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(DmLocalHotspotService.class.getName(), request.getComponent().getClassName());
        DmLocalHotspotService service = Robolectric.buildService(DmLocalHotspotService.class, request).create().get();
        SoftApConfiguration ap = new SoftApConfiguration.Builder().setSsid(SSID)
                .setPassphrase("secret12", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build();
        service.sendResult(SdkCore.wifiManager.new LocalOnlyHotspotReservation(ap), 0);
        waitFor("group started", () -> host.server != null && states.contains(DmSDKState.STATE_WIFI_STARTED));
        return states;
    }

    @Before
    public void setUp() {
        SdkCore.appContext = RuntimeEnvironment.getApplication();
        SdkCore.wifiManager = (WifiManager) SdkCore.appContext.getSystemService(Context.WIFI_SERVICE);
    }

    @Test
    public void ownerStartsLocalHotspotAndAcceptsMembers() throws Exception {
        final DmConnectionManager host = new DmConnectionManager();
        startGroup(host);
        assertEquals(DmConnectionState.STATE_WIFI_START, host.stateMachine.connectionState);

        try (SocketChannel member = SocketChannel.open(new InetSocketAddress("127.0.0.1", host.server.port))) {
            waitFor("member accepted", () -> host.connections.connections.size() == 1);
        }
    }

    /**
     * The member is on the owner's network already (here: loopback), finds the owner at the
     * network's gateway and its port over UDP, and logs in; leaving with restore puts its Wi-Fi
     * back as it was (off).
     */
    @Test
    public void memberJoinsBySsidAndPasswordThenLeavesAndRestoresWifi() throws Exception {
        final DmConnectionManager host = new DmConnectionManager();
        startGroup(host);
        WifiInfo onNetwork = ShadowWifiInfo.newInstance();
        shadowOf(onNetwork).setInetAddress(InetAddress.getByName("10.0.0.5"));
        shadowOf(SdkCore.wifiManager).setConnectionInfo(onNetwork);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf(SdkCore.wifiManager).setDhcpInfo(dhcp);

        HotspotManager.instance = null;
        SdkCore.wifiManager.setWifiEnabled(false);
        final DmConnectionManager member = new DmConnectionManager();
        final List<DmSDKState> memberStates = new CopyOnWriteArrayList<>();
        member.listeners.listeners.add(new ConnectionListener() {
            @Override
            public void onSdkStateChanged(int code, DmSDKState state, int detail) {
                memberStates.add(state);
            }
        });
        NetworkConfig config = new NetworkConfig(new DmNetworkInfo(SSID, true, null, 0));
        config.password = "secret12";
        ControlCommand join = new ControlCommand(1);
        join.payload = config;
        member.requestShutdown(false);
        member.postMessage(2002, join);

        waitFor("member linked", () -> memberStates.contains(DmSDKState.STATE_WIFI_LINKED));
        assertEquals(DmConnectionState.STATE_WIFI_JOIN, member.stateMachine.connectionState);
        waitFor("owner lists the member", () -> host.clients.size() == 1);
        assertTrue(SdkCore.wifiManager.isWifiEnabled());

        member.postMessage(2002, new ControlCommand(5));
        waitFor("member left", () -> host.clients.size() == 0 && member.stateMachine.isInit());
        assertFalse(SdkCore.wifiManager.isWifiEnabled());
    }

    /**
     * A member that sees a Wi-Fi Direct group joins it as a P2P client (the system forms the group
     * with the owner on loopback) and logs in to the owner's server.
     */
    @Test
    public void memberJoinsByWifiDirect() throws Exception {
        final DmConnectionManager host = new DmConnectionManager();
        startGroup(host);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.wifi.direct", true);
        HotspotManager.instance = null;
        final DmConnectionManager member = new DmConnectionManager();
        P2pManagerHolder p2p = member.wifiController.holder;
        final WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        shadowOf(p2p.manager).setConnectionInfo(p2p.channel, info);

        DmNetworkInfo network = new DmNetworkInfo(SSID, true, "127.0.0.1", 0);
        network.port = host.server.port;
        NetworkConfig config = new NetworkConfig(network);
        config.ipMode = 1;
        ControlCommand join = new ControlCommand(1);
        join.payload = config;
        member.requestShutdown(false);
        member.postMessage(2002, join);

        waitFor("member linked over Wi-Fi Direct", () -> {
            app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
            return member.stateMachine.connectionState == DmConnectionState.STATE_P2P_JOIN;
        });
        waitFor("owner lists the member", () -> host.clients.size() == 1);

        member.postMessage(2002, new ControlCommand(5));
        waitFor("member left", () -> host.clients.size() == 0 && member.stateMachine.isInit());
    }
}
