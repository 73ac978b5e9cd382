package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.connection.DeviceHolder;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.sdk.api.DmSDKState;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The engine's entry point: its state, listeners, peers, commands and messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkCoreTest {

    @After
    public void tearDown() {
        SdkCore.instance = null;
    }

    /** Init, start a group and stop it: the listener sees idle, starting and stopped. */
    @Test
    public void startsReportsStateAndStops() throws Exception {
        SdkCore.init(RuntimeEnvironment.getApplication());
        assertEquals(DmConnectionState.STATE_IDLE, SdkCore.getState());
        // no Bootstrap here: the sync task that an earlier test's app left would reset the ids beside this test
        SdkCore.readyCallback = null;
        SdkCore.groupName = "user-1";
        SdkCore.port = 9999;
        SdkCore core = SdkCore.getInstance();
        assertSame(core, SdkCore.getInstance());
        assertEquals(DmConnectionState.STATE_INIT, SdkCore.getState());
        assertEquals("user-1", DeviceHolder.localDevice.peerId);
        assertEquals(9999, DeviceHolder.localDevice.httpPort);
        assertEquals(SdkCore.sessionId, DeviceHolder.localDevice.profile.imei);

        final CountDownLatch idle = new CountDownLatch(1);
        final CountDownLatch starting = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        ConnectionListener listener = new ConnectionListener() {
            @Override
            public void onStateChanged(DmConnectionState oldState, DmConnectionState newState) {
                if (newState == DmConnectionState.STATE_IDLE) {
                    idle.countDown();
                }
            }

            @Override
            public void onSdkStateChanged(int state, DmSDKState sdkState, int detail) {
                if (sdkState == DmSDKState.STATE_WIFI_STARTING) {
                    starting.countDown();
                } else if (sdkState == DmSDKState.STATE_STOPPED) {
                    stopped.countDown();
                }
            }
        };
        core.addListener(listener);
        core.addListener(listener);
        assertEquals(1, core.engine.listeners.listeners.size());
        core.resumeScan();
        assertTrue(idle.await(10, TimeUnit.SECONDS));
        // Starting a hotspot group, then stopping it.
        core.submitCommand(core.createSendCommand(null, false, new SendOptions()));
        assertTrue(starting.await(10, TimeUnit.SECONDS));
        core.refresh();
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
        core.removeListener(listener);
        assertEquals(0, core.engine.listeners.listeners.size());
    }

    @Test
    public void commandsPeersAndMessages() throws Exception {
        SdkCore.init(RuntimeEnvironment.getApplication());
        SdkCore core = SdkCore.getInstance();
        SendOptions options = new SendOptions();
        ControlCommand connect = core.createConnectCommand(options);
        assertEquals(3, connect.type);
        assertEquals(1, options.type);
        assertEquals(0, core.createSendCommand("ssid", true, new SendOptions()).type);

        assertTrue(core.getPeers().isEmpty());
        assertNull(core.getPeer("nobody"));

        ProtocolMessage msg = new ProtocolMessage("MESSAGE", "127.0.0.1", "me");
        msg.subject = "oneway-object";
        msg.addItem(new JSONObject().put("k", "v"));
        String wire = msg.toWireString();
        assertTrue(wire.contains(";Destination:127.0.0.1;"));
        JSONObject body = new JSONObject(wire.substring(wire.indexOf('{')));
        assertEquals("MESSAGE", body.getString("Method"));
        assertEquals("v", body.getJSONArray("Contents").getJSONObject(0).getString("k"));
        assertEquals(1, body.getInt("Content-lines"));
    }
}
