package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** The file log that the app keeps while logging is switched on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoggerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        Logger.setLogDir(null);
    }

    private static String drain(File dir) throws Exception {
        ExecutorService executor = Logger.INSTANCE.executor;
        if (executor != null) {
            // records are written in order on one thread: a marker task tells when they are done
            executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        }
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("Log-\\d{4}-\\d{2}-\\d{2}\\.txt"));
        return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void recordsGoToTheDaysFileWithLevelTagAndStackTrace() throws Exception {
        File dir = new File(tmp.getRoot(), "Log/v2.7");
        Logger.init(dir);
        Logger.info("boot", "started");
        Logger.error("net", "timeout");
        Logger.INSTANCE.log("crash", "failed", "E", new IllegalStateException("broken state"));
        String text = drain(dir);
        assertTrue(text, text.matches("(?s)\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3} \\d+-\\d+ I/boot started\n.*"));
        assertTrue(text.contains(" E/net timeout\n"));
        assertTrue(text.contains(" E/crash failed\n"));
        assertTrue(text.contains("java.lang.IllegalStateException: broken state"));
    }

    @Test
    public void nothingIsWrittenWithoutALogDirAndADeletedFileIsMadeAgain() throws Exception {
        Logger.d("early", "dropped");
        File dir = tmp.newFolder("logs");
        Logger.setLogDir(dir);
        Logger.log("a", "first");
        drain(dir);
        File file = dir.listFiles()[0];
        assertTrue(file.delete());
        Logger.log("a", "second");
        String text = drain(dir);
        assertFalse(text.contains("dropped"));
        assertFalse(text.contains("first"));
        assertTrue(text.contains(" D/a second\n"));
    }

    @Test
    public void theDaysFileLastsUntilTheNextLocalMidnight() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        Logger logger = new Logger();
        logger.logDir = tmp.newFolder("logs");
        try {
            // 20:00 UTC on 1 March 2024 is 04:00 on 2 March in GMT+8; that day ends at 16:00 UTC
            long time = 1709323200000L;
            logger.openFileFor(time);
            assertEquals(time + 20 * 3600000L, logger.nextRotateTime);
        } finally {
            logger.closeWriter();
            TimeZone.setDefault(zone);
        }
    }
}
