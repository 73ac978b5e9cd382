package com.zenbezo.minishare.ui.activity.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zenbezo.minishare.ui.activity.home.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import com.zenbezo.minishare.manager.setting.SettingManager;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** With storage granted the splash shows its logo, finds no ad and goes on: to the guide on a first run, else home. */
    @Test
    public void splashGoesOnToTheGuideOnAFirstRunThenHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        assertEquals(GuideActivity.class.getName(), next());
        SettingManager.INSTANCE.preferences.edit().putBoolean("pref_key_show_guide_1.0", true).commit();
        assertEquals(HomeActivity.class.getName(), next());
    }

    static String next() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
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
        return next.getComponent().getClassName();
    }
}
