package com.zenbezo.minishare.ui.activity.preference.aboutus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.web.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.crash.Logger;
import app.prefs.DownloadPrefs;
import app.transfer.SdkCore;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @After
    public void tearDown() {
        Logger.config.level = 1;
        Logger.config.logDir = null;
        SdkCore.setDebug(false);
    }

    /** The screen shows the version, opens the policy page and turns logging on at the fifth logo tap. */
    @Test
    public void versionPolicyAndHiddenLogSwitch() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.textview_version_num)).getText().toString());

        activity.findViewById(R.id.textview_privacy_declaration).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("extra_url").endsWith("app_policy_en.html"));

        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.imageview_applogo).performClick();
        }
        assertFalse(DownloadPrefs.getInstance().prefs.getBoolean("key_log_enabled", false));
        activity.findViewById(R.id.imageview_applogo).performClick();
        assertTrue(DownloadPrefs.getInstance().prefs.getBoolean("key_log_enabled", false));
        assertEquals(3, Logger.config.level);
    }
}
