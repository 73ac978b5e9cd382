package app.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
}
