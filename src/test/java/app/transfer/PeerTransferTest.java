package app.transfer;

import static app.core.CoreTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiManager;

import androidx.fragment.app.Fragment;

import app.connection.ClientDispatcher;
import app.connection.DmConnectionManager;
import app.prompt.RoleState;
import app.transfer.bar.TransSessionHolder;
import app.transfer.media.TransferProvider;
import app.transfer.model.TransferItem;
import app.transfer.model.TransferManager;

import com.brivanix.sdk.api.DmWlanUser;
import com.brivanix.transfer.api.DmPushMessage;
import com.zenbezo.minishare.ui.activity.trans.P2PTransActivity;
import com.zenbezo.minishare.ui.activity.trans.userpanel.UserPanelFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Random;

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

/**
 * Two engines in one process: the member joins the host's group over loopback, and the host
 * fetches the file the member offered from the member's file server (one process: one server).
 */
@RunWith(RobolectricTestRunner.class)
public class PeerTransferTest {
    private TransferManager manager;

    static ControlCommand wlan(JSONObject user) {
        ControlCommand command = new ControlCommand(2);
        command.payload = new DmWlanUser(user);
        return command;
    }

    private static int status(Context context, String url) {
        try (Cursor c = context.getContentResolver().query(TransferManager.downloadUri, new String[]{"status"},
                "url=?", new String[]{url}, null)) {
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
        RoleState.getInstance().role = "role_void";
    }

    @Test
    public void hostFetchesTheFileTheMemberOffered() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TransferProvider.class, context.getPackageName() + ".transfer");
        SdkCore.appContext = context;
        SdkCore.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try (ServerSocket probe = new ServerSocket(0)) {
            SdkCore.port = probe.getLocalPort();
        }
        // no Bootstrap here: the device id and sync task that an earlier Bootstrap left are dropped
        SdkCore.readyCallback = null;
        SdkCore.sessionId = "Time" + System.currentTimeMillis();
        SdkCore.instance = new SdkCore();
        TransferManager.init(context);
        ClientDispatcher.tracker = TransferManager.stateListener;
        TransferManager.instance = null;
        manager = TransferManager.getInstance();
        waitFor("file server", () -> manager.service.server != null && manager.service.server.serverSocket != null
                && manager.service.server.serverSocket.isBound());

        DmConnectionManager host = SdkCore.instance.engine;
        DmConnectionManager member = new DmConnectionManager();
        host.requestShutdown(false);
        host.postMessage(2002, wlan(new JSONObject().put("IP", "127.0.0.1")));
        waitFor("host server", () -> host.server != null && host.server.port > 0);
        member.requestShutdown(false);
        member.postMessage(2002, wlan(new JSONObject().put("IP", "127.0.0.1").put("PORT", host.server.port).put("SSID", "group")));
        waitFor("member joined", () -> host.clients.size() == 1);

        File shared = Files.createTempDirectory("shared").toFile();
        byte[] data = new byte[400 * 1024 + 3];
        new Random(3).nextBytes(data);
        File source = new File(shared, "song.mp3");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(data);
        }
        // the joined peer goes into the history (its avatar's address and name)
        Peer memberOnHost = host.clients.getUsers().get(0);
        HistoryCache.getInstance().save(memberOnHost.profile.imei, memberOnHost.getAvatarUrl(), memberOnHost.getCacheKey(), "Amy");
        assertEquals(memberOnHost.getAvatarUrl(), HistoryCache.getInstance().getSavedValue(memberOnHost.profile.imei));
        assertEquals("Amy", HistoryCache.getInstance().getOsType(memberOnHost.profile.imei));
        // the member offers the file to the host as the push sender does once the peer has joined
        // (one process: one file server, one device id)
        PushManager push = PushManager.getInstance();
        push.sendingMessages.add(new DmPushMessage("folder", source.getAbsolutePath(), "song.mp3"));
        new PushSendTask(push, manager, memberOnHost).run();

        // the host reaches the member's file server at the address of its link to the member, on
        // the port the member's entry names
        String address = host.connections.connections.get(0).getStateName();
        File inbox = Files.createTempDirectory("inbox").toFile();
        TransferItem item = new TransferItem();
        item.url = "http://" + address + ":" + memberOnHost.httpPort + "/media/db/fetch/file/"
                + URLEncoder.encode(source.getAbsolutePath(), "UTF-8") + "/song.mp3";
        item.fromDevId = memberOnHost.profile.imei;
        item.localPath = inbox.getAbsolutePath();
        item.size = data.length;
        item.title = "song.mp3";
        item.category = "music";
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
        assertTrue(manager.startDownload(item));
        waitFor("download ended", () -> status(context, item.url) > 9 || status(context, item.url) >= 0 && status(context, item.url) < 8);
        assertEquals(0, status(context, item.url));
        assertArrayEquals(data, Files.readAllBytes(new File(inbox, "song.mp3").toPath()));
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
