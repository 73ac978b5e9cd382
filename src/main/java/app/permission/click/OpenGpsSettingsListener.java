package app.permission.click;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.zenbezo.minishare.permission.GroupPermissionActivity;

/**
 * Opens the system location settings so the user can turn on location services.
 */
public class OpenGpsSettingsListener implements View.OnClickListener {
    public final GroupPermissionActivity activity;

    public OpenGpsSettingsListener(GroupPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException unused) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                activity.startActivity(intent);
            } catch (Exception unused2) {
            }
        }
    }
}
