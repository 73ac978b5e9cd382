package app.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.Callable;

import app.cache.ProfileDbHelper;
import app.event.job.JobStore;
import app.im.sync.ImManager;
import app.langpack.storage.LangPackPrefs;
import app.localization.LocalizedResourceManager;
import app.localization.storage.LocalePathResolver;
import app.storage.StorageManager2;
import user.account.UserSession;

/** Waits for work that the app does on its own threads and hands back to the main thread. */
public final class CoreTestSupport {
    private CoreTestSupport() {
    }

    /** Drops the singletons that an earlier test's application made. */
    public static void reset() {
        StorageManager2.instance = null;
        UserSession.instance = null;
        JobStore.instance = null;
        ImManager.instance = null;
        ProfileDbHelper.instance = null;
        LangPackPrefs.instance = null;
        LocalePathResolver.cachedDir = null;
        LocalizedResourceManager.getInstance().resources = null;
    }

    public static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for work on other threads, without running the main looper. */
    public static void waitFor(String what, Callable<Boolean> test) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!test.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Starts the broker (moquette, in memory) on a free loopback port and answers its address. */
    public static String startBroker(Server broker) throws IOException {
        Properties config = new Properties();
        try (ServerSocket probe = new ServerSocket(0)) {
            config.setProperty("port", String.valueOf(probe.getLocalPort()));
        }
        config.setProperty("host", "127.0.0.1");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(config));
        return "tcp://127.0.0.1:" + config.getProperty("port");
    }
}
