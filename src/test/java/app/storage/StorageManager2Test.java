package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.context.AppState;
import app.file2.FileUtils2;
import app.prefs.DownloadPrefs;
import app.transfer.SdkCore;
import app.usb.UsbScanTask;
import app.usb.VolumeManager;

/** The storage root in use: the one-time move, the app's folders and the choice of default disk. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorageManager2Test {
    /** The app\'s folder name, as the code names it. */
    final String ROOT = new FileManager().externalRoot.getName();
    Application app;
    File sdcard;
    StorageManager2 manager;
    final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkCore.appContext = app;
        AppState.context = app;
        VolumeManager.instance = null;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        sdcard = Files.createTempDirectory("sdcard").toFile();
        ShadowStatFs.registerStats(sdcard, 1000, 500, 500);
        StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sd", sdcard, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).build());
    }

    @After
    public void tearDown() {
        if (manager != null) {
            manager.onDestroy();
        }
    }

    /** Waits for message 0 to finish on the looper's worker (state 3). */
    StorageManager2 start() throws InterruptedException {
        final CountDownLatch ready = new CountDownLatch(1);
        manager = new StorageManager2(app);
        manager.addListener((state, mover) -> {
            synchronized (states) {
                states.add(state);
            }
            if (state == 3) {
                ready.countDown();
            }
        });
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        return manager;
    }

    @Test
    public void oldRootIsMovedOnceAndTheFoldersAreMade() throws Exception {
        File oldRoot = new File(Environment.getExternalStorageDirectory(), ROOT);
        // The tests share one external storage folder: a phone that has not moved yet has no new root.
        FileUtils2.deleteFile(new FileManager().downloadRoot, false);
        new File(oldRoot, "photo").mkdirs();
        Files.write(new File(oldRoot, "photo/a.jpg").toPath(), new byte[]{1});

        start();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(new File(pictures, ROOT + ".photo/a.jpg").exists());
        assertFalse(oldRoot.exists());
        assertTrue(DownloadPrefs.getInstance().prefs.getBoolean("dm_scoped_move", false));
        assertEquals(new File(pictures, ROOT + ".photo").getPath(), manager.getPhotoDir());
        assertTrue(new File(manager.getZipDir()).isDirectory());
        assertTrue(manager.thumbDir.isDirectory());
        // the listener may be added after the move ran; it then sees the last state only
        assertEquals(3, (int) states.get(states.size() - 1));
    }

    @Test
    public void aChosenDiskIsUsedOnlyWhenItIsAKnownVolume() throws Exception {
        // the settings file, where the storage dialog keeps the chosen disk
        app.getSharedPreferences("DmSettingPref", 0).edit().putString(DownloadPrefs.KEY_DEFAULT_DISK, sdcard.getPath()).commit();
        // the volume list is filled by the scan that the splash screen starts
        new UsbScanTask(VolumeManager.getInstance()).run();
        start();
        assertEquals(new File(sdcard, ROOT + "/photo").getPath(), manager.getPhotoDir());
        assertTrue(new File(sdcard, ROOT + "/music").isDirectory());

        // a path that is no volume falls back to the default root
        assertEquals(manager.config.name, manager.validatePath(new File(sdcard, "sub").getPath()));
        manager.setStoragePath(manager.validatePath(null));
        assertTrue(manager.storage instanceof DefaultStorageDirs);
    }
}
