package app.permission.click;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.zenbezo.minishare.permission.GroupPermissionActivity;

/**
 * Button of the refusal dialog: asks again while the system still shows its rationale, else opens
 * the app's settings page so the user can grant the permission there.
 */
public class GoToSettingsListener implements View.OnClickListener {
    public final GroupPermissionActivity activity;

    public GoToSettingsListener(GroupPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String[] permissions = activity.currentItem.getPermissions();
        if (GroupPermissionActivity.allShouldShowRationale(activity, permissions)) {
            activity.permissionState = 3;
            ActivityCompat.requestPermissions(activity, permissions, 1000);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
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
