package app.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import app.start.HostResources;

import com.zenbezo.minishare.ui.activity.comm.install.InstallActivity;
import com.zenbezo.minishare.ui.activity.comm.install.PackageInstallerService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A received split app (a folder of APKs) goes to the package installer in one session. */
@RunWith(RobolectricTestRunner.class)
public class InstallMultipleTaskTest {

    @Test
    public void splitApksAreWrittenToOneSessionAndCommitted() throws Exception {
        HostResources.fix(RuntimeEnvironment.getApplication());
        File bundle = Files.createTempDirectory("game.apks").toFile();
        Files.write(new File(bundle, "base.apk").toPath(), new byte[5000]);
        Files.write(new File(bundle, "split_config.apk").toPath(), new byte[300]);
        Files.write(new File(bundle, "readme.txt").toPath(), new byte[10]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallActivity.class)
                .putExtra("install_path", bundle.getAbsolutePath());
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class, intent).setup().get();

        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        List<PackageInstaller.SessionInfo> sessions = installer.getAllSessions();
        assertEquals(1, sessions.size());

        // the system reports the install's outcome to the app's installer service
        shadowOf(installer).setSessionSucceeds(sessions.get(0).getSessionId());
        shadowOf(Looper.getMainLooper()).idle();
        Intent status = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PackageInstallerService.class.getName(), status.getComponent().getClassName());
    }
}
