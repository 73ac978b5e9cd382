package com.zenbezo.minishare.ui.activity.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import app.prompt.RoleState;
import app.start.HostResources;
import app.usb.VolumeManager;

import com.zenbezo.minishare.ui.activity.home.HomeActivity;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.localfile.locationfile.LocationFileManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import com.zenbezo.minishare.manager.setting.SettingManager;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * With storage granted the splash shows its logo, finds no ad and goes on: to the guide on a first run, else home.
     * A file shared to the app reaches the splash through the manifest, and home opens the file screen on it.
     */
    @Test
    public void splashGoesOnToTheGuideOnAFirstRunThenHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        assertEquals(GuideActivity.class.getName(), next(null).getComponent().getClassName());
        SettingManager.INSTANCE.preferences.edit().putBoolean("pref_key_show_guide_1.0", true).commit();

        File shared = new File(app.getCacheDir(), "shared.txt");
        Files.write(shared.toPath(), new byte[] {1, 2, 3});
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        // the manifest gives both share actions to the splash; the run goes on with SEND
        for (String action : new String[] {Intent.ACTION_SEND_MULTIPLE, Intent.ACTION_SEND}) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(share.setAction(action),
                    PackageManager.MATCH_DEFAULT_ONLY);
            assertEquals(1, found.size());
            share.setClassName(app, found.get(0).activityInfo.name);
        }
        Intent home = next(share);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(List.of(shared.getPath()), LocationFileManager.INSTANCE.filePaths);
        // home, offline as in HomeActivityTest, opens the file screen in location mode
        try {
            HostResources.fix(app);
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Intent opened;
            do {
                opened = shadowOf(homeScreen).getNextStartedActivity();
            } while (opened != null && !LocalFileActivity.class.getName().equals(opened.getComponent().getClassName()));
            assertNotNull(opened);
        } finally {
            LocationFileManager.INSTANCE.reset();
            RoleState.getInstance().setRole("role_void");
        }
    }

    /** Storage granted in the system settings, not through the request, boots the app as a granted request does. */
    @Test
    public void storageGrantedInTheSettingsRegistersTheStorageReceivers() {
        VolumeManager.instance = null;
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        splash.pause().stop().restart().start().resume();
        assertTrue(VolumeManager.getInstance().registered);
        VolumeManager.instance = null;
    }

    static Intent next(Intent intent) throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertNotNull(activity.fragment.presenter);
        assertEquals(View.VISIBLE, activity.fragment.bottomLogo.getVisibility());
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            // the ad lookup runs on its own thread, then the splash waits about two seconds
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertTrue(activity.isFinishing());
        return next;
    }
}
