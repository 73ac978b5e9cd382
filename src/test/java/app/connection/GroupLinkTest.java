package app.connection;

import static app.core.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.net.wifi.WifiManager;

import app.transfer.ConnectionListener;
import app.transfer.ControlCommand;
import app.transfer.Peer;
import app.transfer.SdkCore;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.sdk.api.DmWlanUser;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Two engines of the app in one process: one hosts a WLAN group, the other joins it over loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupLinkTest {

    static class Events extends ConnectionListener {
        final List<String> seen = new CopyOnWriteArrayList<>();

        @Override
        public void onPeerUpdated(Peer peer, int exchange) {
            seen.add("peer" + exchange);
        }
    }

    @Before
    public void setUp() {
        SdkCore.appContext = RuntimeEnvironment.getApplication();
        SdkCore.wifiManager = (WifiManager) SdkCore.appContext.getSystemService(Context.WIFI_SERVICE);
    }

    static ControlCommand wlan(JSONObject user) {
        ControlCommand command = new ControlCommand(2);
        command.payload = new DmWlanUser(user);
        return command;
    }

    @Test
    public void memberJoinsAndLeavesAGroupOverLoopback() throws Exception {
        final DmConnectionManager host = new DmConnectionManager();
        final DmConnectionManager member = new DmConnectionManager();
        Events hostEvents = new Events();
        host.listeners.listeners.add(hostEvents);

        host.requestShutdown(false);
        host.postMessage(2002, wlan(new JSONObject().put("IP", "127.0.0.1")));
        waitFor("host server", () -> host.server != null && host.server.port > 0);
        assertEquals(DmConnectionState.STATE_WLAN_START, host.stateMachine.connectionState);

        member.requestShutdown(false);
        member.postMessage(2002, wlan(new JSONObject().put("IP", "127.0.0.1").put("PORT", host.server.port).put("SSID", "group")));
        waitFor("member joined", () -> hostEvents.seen.contains("peer1"));
        assertEquals(DmConnectionState.STATE_WLAN_JOIN, member.stateMachine.connectionState);
        assertEquals(1, host.clients.size());
        assertNotNull(host.connections.findConnection("127.0.0.1"));

        member.stopGroup(0, 0);
        waitFor("member left", () -> hostEvents.seen.contains("peer2"));
        assertTrue(host.clients.size() == 0);
    }

    /** The host's answers keep a member's beats from counting as missed; a silent host is dropped. */
    @Test
    public void heartbeatsKeepTheLinkUntilTheHostFallsSilent() throws Exception {
        final DmConnectionManager host = new DmConnectionManager();
        final DmConnectionManager member = new DmConnectionManager();
        host.requestShutdown(false);
        host.postMessage(2002, wlan(new JSONObject().put("IP", "127.0.0.1")));
        waitFor("host server", () -> host.server != null && host.server.port > 0);
        member.requestShutdown(false);
        member.postMessage(2002, wlan(new JSONObject().put("IP", "127.0.0.1").put("PORT", host.server.port).put("SSID", "group")));
        waitFor("member joined", () -> host.clients.size() == 1
                && member.stateMachine.connectionState == DmConnectionState.STATE_WLAN_JOIN);

        // the beats run on the engines' clock: each 10 s step is one beat of the member, answered by
        // the host over the socket
        for (int beat = 0; beat < 6; beat++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Thread.sleep(200);
        }
        assertEquals(DmConnectionState.STATE_WLAN_JOIN, member.stateMachine.connectionState);
        assertEquals(1, host.clients.size());

        // the host stops handling the member's packets: four unanswered beats end the link
        host.connections.findConnection("127.0.0.1").suspended = true;
        for (int beat = 0; beat < 5; beat++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Thread.sleep(200);
        }
        waitFor("member dropped the link", () -> member.stateMachine.connectionState != DmConnectionState.STATE_WLAN_JOIN);
        // both engines end idle, so nothing of theirs runs on into the next test
        host.stopGroup(0, 0);
        waitFor("engines idle", () -> host.stateMachine.isIdle() && member.stateMachine.isIdle());
    }
}
