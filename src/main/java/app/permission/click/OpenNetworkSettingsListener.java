/*
 * Opens a network settings screen when clicked, using the activity as the starting context. If no
 * activity handles that intent, it retries with the general settings page.
 */
package app.permission.click;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.zenbezo.minishare.permission.GroupPermissionActivity;

public class OpenNetworkSettingsListener implements View.OnClickListener {

    public final GroupPermissionActivity activity;

    public OpenNetworkSettingsListener(GroupPermissionActivity activity) {
        this.activity = activity;
    }

    /**
     * 去打开Wifi设置页面
     */
    @Override
    public void onClick(View v) {
        String action;
        // API 29 and later get the internet connectivity panel; older versions get the Wi-Fi
        // settings list.
        if (Build.VERSION.SDK_INT >= 29) {
            action = Settings.Panel.ACTION_INTERNET_CONNECTIVITY;
        } else {
            action = Settings.ACTION_WIFI_SETTINGS;
        }
        Intent intent = new Intent(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException unused) {
            // Only the action changes, so the new-task flag carries over. A second failure is
            // swallowed and the click then does nothing.
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                activity.startActivity(intent);
            } catch (Exception unused3) {
            }
        }
    }
}
