package app.server.data;

import static app.core.CoreTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;

import app.connection.ClientDispatcher;
import app.transfer.SdkCore;
import app.transfer.media.TransferProvider;
import app.transfer.model.TaskHolder;
import app.transfer.model.TransferItem;
import app.transfer.model.TransferManager;

import com.brivanix.transfer.api.DmPushMessage;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's own file server and downloader: a file offered to a peer is served by
 * FileHostingService and fetched by the downloader over loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileServeFetchTest {
    private Context context;
    private TransferManager manager;
    private int port;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TransferProvider.class, context.getPackageName() + ".transfer");
        SdkCore.appContext = context;
        SdkCore.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // the setting that points the server (and the URLs that name it) at this machine's port
        SdkCore.port = port;
        SdkCore.instance = new SdkCore();
        TransferManager.init(context);
        ClientDispatcher.tracker = TransferManager.stateListener;
        manager = TransferManager.getInstance();
        waitFor("file server", () -> manager.service.server != null && manager.service.server.serverSocket != null
                && manager.service.server.serverSocket.isBound());
    }

    @After
    public void tearDown() {
        manager.releaseRef(0xff);
        TransferManager.instance = null;
        SdkCore.instance = null;
    }

    private static File randomFile(File dir, String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private int downloadStatus(String url) {
        try (Cursor c = context.getContentResolver().query(TransferManager.downloadUri, new String[]{"status", "path"},
                "url=?", new String[]{url}, null)) {
            return c != null && c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** A file pushed to a peer is served and fetched whole, and the download is recorded as done. */
    @Test
    public void offeredFileArrivesWhole() throws Exception {
        File shared = Files.createTempDirectory("shared").toFile();
        File source = randomFile(shared, "clip.bin", 700 * 1024 + 13);
        // the peer in this test is this device itself, named by its session id
        String peer = SdkCore.sessionId;
        manager.handlePush(Collections.singletonList(new DmPushMessage("folder", source.getAbsolutePath(), "clip.bin")), peer);

        // what the peer gets: the fetch URL of the offered item at this device's address
        File inbox = Files.createTempDirectory("inbox").toFile();
        TransferItem item = new TransferItem();
        item.url = "http://127.0.0.1:" + port + "/media/db/fetch/file/"
                + URLEncoder.encode(source.getAbsolutePath(), "UTF-8") + "/clip.bin";
        item.fromDevId = peer;
        item.localPath = inbox.getAbsolutePath();
        item.size = source.length();
        item.title = "clip.bin";
        item.category = "file";
        assertTrue(manager.startDownload(item));

        final String url = item.url;
        // 8 waiting, 9 running; any other status is the download's end
        waitFor("download ended", () -> downloadStatus(url) != -1 && downloadStatus(url) != 8 && downloadStatus(url) != 9);
        assertEquals(0, downloadStatus(url));
        File received = new File(inbox, "clip.bin");
        assertTrue(received.exists());
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(received.toPath()));
        // the download's digest (DmMD5) is kept with it, as hex
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(source.toPath()))) {
            md5.append(String.format("%02X", b));
        }
        try (Cursor c = context.getContentResolver().query(TransferManager.downloadUri, new String[]{"md5"},
                "url=?", new String[]{url}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(md5.toString(), new String(c.getBlob(0), "UTF-8"));
        }
    }

    /** A download stopped part way continues from its partial file with a range request. */
    @Test
    public void stoppedDownloadResumesFromPartialFile() throws Exception {
        File shared = Files.createTempDirectory("shared").toFile();
        File source = randomFile(shared, "movie.bin", 300 * 1024 + 5);
        String peer = SdkCore.sessionId;
        manager.handlePush(Collections.singletonList(new DmPushMessage("folder", source.getAbsolutePath(), "movie.bin")), peer);

        // the row a stopped download leaves: paused (7) with 100000 bytes kept and the server's etag
        File inbox = Files.createTempDirectory("inbox").toFile();
        String url = "http://127.0.0.1:" + port + "/media/db/fetch/file/"
                + URLEncoder.encode(source.getAbsolutePath(), "UTF-8") + "/movie.bin";
        ContentValues row = new ContentValues();
        row.put("url", url);
        row.put("path", new File(inbox, "movie.bin").getAbsolutePath());
        row.put("title", "movie.bin");
        row.put("category", "file");
        row.put("net", 0);
        row.put("device", peer);
        row.put("isdir", 0);
        row.put("status", 7);
        row.put("totalbytes", source.length());
        row.put("currentbytes", 100000);
        row.put("etag", "etag=LEN%3A" + source.length());
        Uri uri = context.getContentResolver().insert(TransferManager.downloadUri, row);
        int id = (int) ContentUris.parseId(uri);
        // the kept part is marked, so a download that started over would not keep it
        byte[] kept = new byte[100000];
        Arrays.fill(kept, (byte) 7);
        try (FileOutputStream out = new FileOutputStream(new File(inbox, ".movie.bin." + id + ".dm"))) {
            out.write(kept);
        }

        manager.applyAction(new TaskHolder(0, new int[]{id}));
        waitFor("download ended", () -> downloadStatus(url) != 7 && downloadStatus(url) != 8 && downloadStatus(url) != 9);
        assertEquals(0, downloadStatus(url));
        byte[] all = Files.readAllBytes(source.toPath());
        byte[] got = Files.readAllBytes(new File(inbox, "movie.bin").toPath());
        assertArrayEquals(kept, Arrays.copyOfRange(got, 0, 100000));
        assertArrayEquals(Arrays.copyOfRange(all, 100000, all.length), Arrays.copyOfRange(got, 100000, got.length));
    }

    /** A folder goes as one batch: each file after its header, nested folders made on the way. */
    @Test
    public void offeredFolderArrivesFileByFile() throws Exception {
        File shared = Files.createTempDirectory("shared").toFile();
        File album = new File(shared, "album");
        new File(album, "sub").mkdirs();
        File a = randomFile(album, "a.jpg", 200 * 1024 + 7);
        File b = randomFile(new File(album, "sub"), "b.txt", 3000);
        String peer = SdkCore.sessionId;
        manager.handlePush(Collections.singletonList(new DmPushMessage("folder", album.getAbsolutePath(), "album")), peer);

        File inbox = Files.createTempDirectory("inbox").toFile();
        TransferItem item = new TransferItem();
        item.url = "http://127.0.0.1:" + port + "/media/db/fetch/folder/"
                + URLEncoder.encode(album.getAbsolutePath(), "UTF-8") + "/album";
        item.fromDevId = peer;
        item.localPath = inbox.getAbsolutePath();
        item.title = "album";
        item.subtype = "dir";
        item.category = "folder";
        assertTrue(manager.startDownload(item));

        final String url = item.url;
        waitFor("download ended", () -> downloadStatus(url) != -1 && downloadStatus(url) != 8 && downloadStatus(url) != 9);
        assertEquals(0, downloadStatus(url));
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(inbox, "album/a.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(inbox, "album/sub/b.txt").toPath()));
    }

    private HttpURLConnection get(String path, String range) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        if (range != null) {
            http.setRequestProperty("Range", range);
        }
        return http;
    }

    private static byte[] body(HttpURLConnection http) throws Exception {
        try (InputStream in = http.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** A browser gets a file whole or, with a range, from the asked byte to its end. */
    @Test
    public void browserGetsFileAndRanges() throws Exception {
        File shared = Files.createTempDirectory("shared").toFile();
        File source = randomFile(shared, "song.mp3", 5000);
        byte[] all = Files.readAllBytes(source.toPath());
        String path = "/media/db/file/x/" + URLEncoder.encode(source.getAbsolutePath(), "UTF-8") + "/song.mp3";

        HttpURLConnection whole = get(path, null);
        assertEquals(200, whole.getResponseCode());
        assertEquals("5000", whole.getHeaderField("Content-Length"));
        assertEquals("audio/mpeg", whole.getHeaderField("Content-Type"));
        assertEquals("etag=LEN%3A5000", whole.getHeaderField("X-File-Info"));
        assertArrayEquals(all, body(whole));

        HttpURLConnection part = get(path, "bytes=1200-");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 1200-4999/5000", part.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(all, 1200, 5000), body(part));
    }

    /** The root is the index page; a file that was never offered is not found. */
    @Test
    public void indexPageAndUnknownFile() throws Exception {
        HttpURLConnection index = get("/", null);
        assertEquals(200, index.getResponseCode());
        assertTrue(new String(body(index), "UTF-8").contains("<h1>MiniShare</h1>"));

        HttpURLConnection unknown = get("/media/db/fetch/file/" + URLEncoder.encode("/no/such.bin", "UTF-8") + "/such.bin", null);
        unknown.setRequestProperty("User-Agent", "id=" + SdkCore.sessionId + " ");
        assertEquals(404, unknown.getResponseCode());
    }
}
