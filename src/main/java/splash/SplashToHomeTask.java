package splash;

import android.content.Intent;
import android.os.Bundle;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.home.HomeActivity;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.ui.activity.localfile.locationfile.LocationFileManager;
import com.zenbezo.minishare.ui.activity.splash.GuideActivity;
import com.zenbezo.minishare.ui.activity.splash.SplashActivity;
import com.zenbezo.minishare.util.comm.VersionUtil;

/**
 * Runs once the splash ends: opens the guide on a first run, else the home screen, passes along any extras the splash was
 * launched with, then closes the splash so Back does not return to it.
 */
public final class SplashToHomeTask implements Runnable {
    public final SplashActivity activity;
    
    public SplashToHomeTask(SplashActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        if (LocationFileManager.INSTANCE.autoSelectAll) {
            VersionUtil.showToast(R.string.localfile_location_file);
        }
        // GuideActivity saves the flag once it has been shown.
        boolean guideSeen = SettingManager.INSTANCE.preferences.getBoolean("pref_key_show_guide_1.0", false);
        Intent intent = new Intent(activity, guideSeen ? HomeActivity.class : GuideActivity.class);
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            extras.toString();
            // Forwarding the launch extras lets whatever started the app reach the home screen
            // unchanged.
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        // Finishing after startActivity removes the splash from the back stack.
        activity.finish();
    }
}
