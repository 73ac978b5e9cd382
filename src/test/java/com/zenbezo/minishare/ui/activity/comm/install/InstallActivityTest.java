package com.zenbezo.minishare.ui.activity.comm.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInstaller;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstallActivityTest {

    /** A received folder without any .apk ends the install screen with a message. */
    @Test
    public void folderWithoutApkEndsWithMessage() throws Exception {
        File dir = Files.createTempDirectory("received").toFile();
        new File(dir, "readme.txt").createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallActivity.class)
                .putExtra("install_path", dir.getAbsolutePath());
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class, intent).setup().get();
        assertEquals("Install failed, the apk is not found", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** The installer's answers reach the user: success by the app's name, failures by cause, a confirmation is opened. */
    @Test
    public void installerResultsAreReported() {
        PackageInstallerService service = Robolectric.setupService(PackageInstallerService.class);
        service.onStartCommand(new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, "com.example.game"), 0, 1);
        assertEquals("installed successfully:com.example.game", ShadowToast.getTextOfLatestToast());
        service.onStartCommand(new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_STORAGE), 0, 2);
        assertEquals("installer error storage", ShadowToast.getTextOfLatestToast());
        // a confirmation that no system app answers is refused
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        service.onStartCommand(new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm), 0, 3);
        assertEquals("installer error lidl rom", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
