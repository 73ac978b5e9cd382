package app.transfer;

import static app.core.CoreTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;

import androidx.fragment.app.Fragment;

import app.boot.Bootstrap;
import app.connection.ClientDispatcher;
import app.connection.ClientSession;
import app.connection.DeviceHolder;
import app.connection.DmConnectionManager;
import app.connection.Packet;
import app.prompt.RoleState;
import app.transfer.bar.TransSessionHolder;
import app.transfer.media.TransferProvider;
import app.transfer.model.TransferManager;

import com.brivanix.sdk.api.DmWlanUser;
import com.brivanix.transfer.api.DmPushMessage;
import com.zenbezo.minishare.ui.activity.home.HomeActivity;
import com.zenbezo.minishare.ui.activity.trans.P2PTransActivity;
import com.zenbezo.minishare.ui.activity.trans.userpanel.UserPanelFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import trans.records.HistoryCache;
import trans.records.PushManager;
import trans.records.PushSendTask;
import user.account.UserAccount;
import user.account.UserSession;

/**
 * Two engines in one process: the member joins the host's group over loopback and fetches the
 * file that the host offered (the INVITE's items) from the host's file server, each phone under
 * its own device id (one process: one file server).
 */
@RunWith(RobolectricTestRunner.class)
public class PeerTransferTest {
    private TransferManager manager;

    static ControlCommand wlan(JSONObject user) {
        ControlCommand command = new ControlCommand(2);
        command.payload = new DmWlanUser(user);
        return command;
    }

    private static int status(Context context, Uri table, String column, String value) {
        try (Cursor c = context.getContentResolver().query(table, new String[]{"status"},
                column + "=?", new String[]{value}, null)) {
            return c != null && c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @After
    public void tearDown() {
        manager.releaseRef(0xff);
        TransferManager.instance = null;
        SdkCore.instance = null;
        PushManager.instance = null;
        TransSessionHolder.instance = null;
        UserSession.instance = null;
        RoleState.getInstance().role = "role_void";
    }

    @Test
    public void memberFetchesTheFileTheHostOffered() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TransferProvider.class, context.getPackageName() + ".transfer");
        SdkCore.appContext = context;
        SdkCore.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try (ServerSocket probe = new ServerSocket(0)) {
            SdkCore.port = probe.getLocalPort();
        }
        SdkCore.readyCallback = null;
        SdkCore.instance = new SdkCore();
        // this phone, signed in, takes its ids as the app's start gives them (SdkCore's ready callback)
        UserAccount account = new UserAccount();
        account.userId = "u-7";
        UserSession.getInstance().account = account;
        new Bootstrap.UserSyncTask(null).run();
        TransferManager.init(context);
        ClientDispatcher.tracker = TransferManager.stateListener;
        TransferManager.instance = null;
        manager = TransferManager.getInstance();
        waitFor("file server", () -> manager.service.server != null && manager.service.server.serverSocket != null
                && manager.service.server.serverSocket.isBound());

        DmConnectionManager host = SdkCore.instance.engine;
        // the member's home screen gets what a parsed INVITE hands on; the INVITE itself doesn't
        // parse here (the protocol's name is a hidden string), so its items are kept as they arrive
        AtomicReference<String> invite = new AtomicReference<>();
        DmConnectionManager member = new DmConnectionManager() {
            @Override
            public void onMessage(Packet p, ClientSession sender) {
                if (p.type == 7) {
                    invite.set(new String(p.payload));
                }
                super.onMessage(p, sender);
            }
        };
        HomeActivity memberHome = new HomeActivity();
        memberHome.handler = new HomeActivity.MainHandler(memberHome);
        member.listeners.listeners.add(memberHome.connectionListener);
        host.requestShutdown(false);
        host.postMessage(2002, wlan(new JSONObject().put("IP", "127.0.0.1")));
        waitFor("host server", () -> host.server != null && host.server.port > 0);
        // one process: the member's login carries the member's own device id
        DeviceInfo hostInfo = DeviceHolder.localDevice.profile;
        DeviceInfo memberInfo = new DeviceInfo("Amy");
        memberInfo.imei = "member-b";
        DeviceHolder.localDevice.profile = memberInfo;
        member.requestShutdown(false);
        member.postMessage(2002, wlan(new JSONObject().put("IP", "127.0.0.1").put("PORT", host.server.port).put("SSID", "group")));
        waitFor("member joined", () -> host.clients.size() == 1);
        DeviceHolder.localDevice.profile = hostInfo;

        File shared = Files.createTempDirectory("shared").toFile();
        byte[] data = new byte[400 * 1024 + 3];
        new Random(3).nextBytes(data);
        File source = new File(shared, "song.mp3");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(data);
        }
        // the joined peer goes into the history (its avatar's address and name)
        Peer memberOnHost = host.clients.getUsers().get(0);
        assertEquals("member-b", memberOnHost.profile.imei);
        HistoryCache.getInstance().save(memberOnHost.profile.imei, memberOnHost.getAvatarUrl(), memberOnHost.getCacheKey(), "Amy");
        assertEquals(memberOnHost.getAvatarUrl(), HistoryCache.getInstance().getSavedValue(memberOnHost.profile.imei));
        assertEquals("Amy", HistoryCache.getInstance().getOsType(memberOnHost.profile.imei));
        // this phone offers the file to the member as the push sender does once the peer has joined
        PushManager push = PushManager.getInstance();
        push.sendingMessages.add(new DmPushMessage("folder", source.getAbsolutePath(), "song.mp3"));
        new PushSendTask(push, manager, memberOnHost).run();
        waitFor("invite", () -> invite.get() != null);
        JSONArray items = new JSONObject(invite.get().substring(invite.get().indexOf('{'))).getJSONArray("Contents");
        String url = items.getJSONObject(0).getString("url");

        // the transfer screen is open on the receiving side, with the peer's panel
        RoleState.getInstance().role = "role_receiver";
        TransSessionHolder.instance = null;
        ActivityController<P2PTransActivity> screen = Robolectric.buildActivity(P2PTransActivity.class).setup();
        UserPanelFragment panel = null;
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserPanelFragment) {
                panel = (UserPanelFragment) fragment;
            }
        }
        // from here on the process is the member (its downloads name it by its own id)
        SdkCore.sessionId = "member-b";
        member.listeners.notifyArray(items);
        waitFor("download ended", () -> status(context, TransferManager.downloadUri, "url", url) == 0);
        try (Cursor c = context.getContentResolver().query(TransferManager.downloadUri, new String[]{"path"},
                "url=?", new String[]{url}, null)) {
            assertTrue(c.moveToFirst());
            assertArrayEquals(data, Files.readAllBytes(new File(c.getString(0)).toPath()));
            Files.delete(new File(c.getString(0)).toPath());
        }
        // the sender's row for the member ends done
        waitFor("upload done", () -> status(context, TransferManager.uploadUri, "device", "member-b") == 0);
        final UserPanelFragment shown = panel;
        waitFor("panel shows the end", () -> {
            ShadowLooper.idleMainLooper();
            return "Done".contentEquals(shown.centerText.getText());
        });
        assertFalse(shown.animationRunning);
        screen.pause().stop().destroy();
        // both engines end idle, so nothing of theirs runs on into the next test
        member.stopGroup(0, 0);
        host.stopGroup(0, 0);
        waitFor("engines idle", () -> host.stateMachine.isIdle() && member.stateMachine.isIdle());
    }
}
