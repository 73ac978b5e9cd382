package app.wifi.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import app.connection.DmConnectionManager;
import app.hotspot.task.Request;
import app.transfer.ConnectionListener;
import app.transfer.ControlCommand;
import app.transfer.SdkCore;
import app.transfer.SendOptions;
import app.transfer.Session;
import app.util.LocalAddressStore;
import app.wifi.BroadcastHub;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.sdk.api.DmSDKState;

import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starting a group as Wi-Fi Direct group owner: the task queue asks for a P2P group, and when the
 * system reports it formed, the group's name and password are taken from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WifiDirectGroupTest {

    static <T> T waitFor(String what, Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // the clock runs along with real time, as on a phone
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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

    @Test
    public void ownerStartsWifiDirectGroup() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SdkCore.appContext = app;
        SdkCore.wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // the receivers that an earlier test's engine registered stay on that test's application
        BroadcastHub.instance = null;
        SdkCore.wifiManager.setWifiEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.wifi.direct", true);
        final DmConnectionManager host = new DmConnectionManager();
        final List<DmSDKState> states = new CopyOnWriteArrayList<>();
        host.listeners.listeners.add(new ConnectionListener() {
            @Override
            public void onSdkStateChanged(int code, DmSDKState state, int detail) {
                states.add(state);
            }
        });

        // The system side: the group that forms once asked for.
        P2pManagerHolder p2p = host.wifiController.holder;
        WifiP2pGroup group = new WifiP2pGroup();
        group.setNetworkName("DIRECT-xy-Amy");
        group.setPassphrase("p2pkey99");
        group.setInterface("p2p-wlan0-0");
        group.setIsGroupOwner(true);
        shadowOf(p2p.manager).setGroupInfo(p2p.channel, group);
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = true;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        shadowOf(p2p.manager).setConnectionInfo(p2p.channel, info);

        // this phone has owned a group before, at the address the system gives it again
        LocalAddressStore.getInstance().prefs.edit().putString("local_p2p_ip_address", "127.0.0.1").apply();

        SendOptions options = new SendOptions();
        options.type = 1;
        ControlCommand start = new ControlCommand(0);
        start.payload = new Request.Payload("p2pkey99", false, options);
        host.requestShutdown(false);
        host.postMessage(2002, start);

        waitFor("group created", () -> {
            app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
            return host.p2pNetwork != null;
        });
        Session network = host.p2pNetwork;
        assertEquals("DIRECT-xy-Amy", network.address);
        assertEquals("p2pkey99", network.label);
        waitFor("state reported", () -> host.stateMachine.connectionState == DmConnectionState.STATE_P2P_START);
    }

    /**
     * The join's steps: the connection info that the system reports reaches the step that reads
     * it, and a retry queued after it still runs (one socket attempt failed).
     */
    @Test
    public void joinStepCarriesTheInfoAndARetryFollows() {
        TaskQueue steps = new TaskQueue();
        WifiP2pInfo info = new WifiP2pInfo();
        steps.finish(6, 0, info);
        assertSame(info, steps.takeNext().obj);
        steps.send(5);
        assertEquals(5, steps.takeNext().what);
    }
}
