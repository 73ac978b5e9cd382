package com.zenbezo.minishare.ui.activity.comm.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
}
