package app.core;

import static app.core.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import app.crash.CrashHandler;
import app.event.job.JobStore;
import app.event.job.NetJob;
import app.event.report.EventQueue;
import app.net.ServerConfig;
import app.storage.StorageManager2;
import app.transfer3.TransferLogReader;
import cloud.CloudServer;
import device.identity.CipherHelper;

/** Crash logging, event reporting and the queued network jobs. */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
    private CloudServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.reset();
        server = new CloudServer();
        ServerConfig.backend = server.baseUrl();
        context = RuntimeEnvironment.getApplication();
        EventQueue.flowPrefs = null;
        EventQueue.lastFlushTime = System.currentTimeMillis();
        EventQueue.events.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int rows(String where) {
        SQLiteDatabase db = JobStore.getInstance().dbHelper.getReadableDatabase();
        try (Cursor c = db.rawQuery("select count(*) from job where " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void anUncaughtExceptionIsSavedInTheLogDirAndHandedOn() throws Exception {
        AtomicReference<Throwable> handed = new AtomicReference<>();
        CrashHandler.INSTANCE.defaultHandler = (t, e) -> handed.set(e);
        // a crash of an earlier test in this JVM may have left its log
        File[] earlier = StorageManager2.getInstance().logDir.listFiles((d, n) -> n.startsWith("log_"));
        for (File log : earlier != null ? earlier : new File[0]) {
            log.delete();
        }
        RuntimeException crash = new RuntimeException("boom", new IllegalStateException("cause"));
        CrashHandler.INSTANCE.uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handed.get());
        File[] logs = StorageManager2.getInstance().logDir.listFiles((d, n) -> n.startsWith("log_"));
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("log_\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.txt"));
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("java.lang.RuntimeException: boom"));
        assertTrue(text.contains("Caused by: java.lang.IllegalStateException: cause"));
    }

    @Test
    public void queuedEventsAreSavedAsOneFlowAndSentAsAJob() throws Exception {
        server.json("/v3/action", "{\"code\":200}");
        EventQueue.addEvent(context, "ZG-100-0006", "home", 0);
        EventQueue.addEvent(context, "ZG-100-0007", "send", 1500);
        EventQueue.saveFlow(context);
        EventQueue.sendFlow();
        await("flow upload", () -> server.requestsTo("/v3/action").size() == 1);
        JSONObject flow = new JSONObject(server.requestsTo("/v3/action").get(0).body);
        JSONArray events = flow.getJSONArray("as");
        assertEquals(2, events.length());
        assertTrue(flow.has("ft") && flow.has("lan") && flow.has("vcode"));
        // sent: the job is gone from the store, and the saved flow starts again
        await("job deleted", () -> rows("1") == 0);
        assertEquals("", EventQueue.flowPrefs.getString("flow", ""));
    }

    @Test
    public void aJobIsStoredEncryptedAndKeptWithALowerCountWhenSendingFails() throws Exception {
        server.route("/v3/action", 500, "text/plain", "down");
        NetJob job = new NetJob();
        job.mode = 1;
        job.uri = "/v3/action";
        job.body = "{\"a\":[{\"e\":\"secret-event\"}]}";
        JobStore.getInstance().enqueue(job);
        await("failed send", () -> rows("count = 9") == 1);
        SQLiteDatabase db = JobStore.getInstance().dbHelper.getReadableDatabase();
        try (Cursor c = db.rawQuery("select job from job", null)) {
            assertTrue(c.moveToFirst());
            byte[] blob = c.getBlob(0);
            assertFalse(new String(blob, StandardCharsets.ISO_8859_1).contains("secret-event"));
            assertTrue(new String(CipherHelper.decryptCipher.doFinal(blob), StandardCharsets.UTF_8).contains("secret-event"));
        }
        // a later upload pass sends it again; once the server takes it, it is deleted
        server.json("/v3/action", "{\"code\":200}");
        TransferLogReader.getInstance().startUpload();
        await("resent and deleted", () -> rows("1") == 0);
        assertEquals(2, server.requestsTo("/v3/action").size());
    }
}
