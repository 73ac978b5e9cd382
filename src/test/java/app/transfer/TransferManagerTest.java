package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import app.transfer.media.TransferProvider;
import app.transfer.model.TransferItem;
import app.transfer.model.TransferManager;

import com.brivanix.transfer.api.DmPushMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** TransferManager queues what the user sends to a peer and checks what it is asked to fetch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransferManagerTest {

    @After
    public void tearDown() {
        SdkCore.instance = null;
    }

    private static SdkCore startWithPeer(Application app, String peerId) {
        Robolectric.setupContentProvider(TransferProvider.class, app.getPackageName() + ".transfer");
        SdkCore.init(app);
        TransferManager.init(app);
        SdkCore core = SdkCore.getInstance();
        DeviceInfo info = new DeviceInfo("Bob");
        info.imei = peerId;
        Peer peer = new Peer(info);
        peer.ipAddress = "127.0.0.1";
        core.engine.clients.users.add(peer);
        return core;
    }

    /** A file pushed to a group member becomes an upload row for that member. */
    @Test
    public void queuesAPushedFileForThePeer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startWithPeer(app, "bob-device");
        File file = new File(Files.createTempDirectory("send").toFile(), "a.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[321]);
        }
        TransferManager.getInstance().handlePush(
                Collections.singletonList(new DmPushMessage("file", file.getPath(), "a.txt")), "bob-device");
        try (Cursor cursor = app.getContentResolver().query(TransferManager.uploadUri,
                new String[]{"device", "path", "totalbytes", "title", "status"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("bob-device", cursor.getString(0));
            assertEquals(file.getPath(), cursor.getString(1));
            assertEquals(321, cursor.getLong(2));
            assertEquals("a.txt", cursor.getString(3));
        }
    }

    /** A download is taken only into a usable folder, with a url and a source or a retry. */
    @Test
    public void checksDownloadsBeforeQueueing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startWithPeer(app, "bob-device");
        TransferManager manager = TransferManager.getInstance();
        File dir = Files.createTempDirectory("recv").toFile();
        TransferItem item = new TransferItem();
        item.localPath = new File(dir, "new/sub").getPath();
        item.url = "http://127.0.0.1:9876/media/db/fetch/file/k/a.txt";
        item.fromDevId = "bob-device";
        assertTrue(manager.startDownload(item));
        assertTrue(new File(item.localPath).isDirectory());

        item.fromDevId = null;
        assertFalse(manager.startDownload(item));
        item.attempts = 1;
        assertTrue(manager.startDownload(item));
        item.url = null;
        assertFalse(manager.startDownload(item));
        item.url = "http://127.0.0.1:9876/x";
        File plain = new File(dir, "plain");
        plain.createNewFile();
        item.localPath = plain.getPath();
        assertFalse(manager.startDownload(item));
    }
}
