/*
 * Opens the system page where the user can let this app modify system settings, targeted by a
 * package: URI built from the activity's package name. If that page cannot be opened, it falls
 * back to the general settings page.
 */
package app.permission.click;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.zenbezo.minishare.permission.GroupPermissionActivity;

public class OpenWriteSettingsListener implements View.OnClickListener {

    public final GroupPermissionActivity activity;

    public OpenWriteSettingsListener(GroupPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Context context = this.activity;
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.activity.startActivity(intent);
        } catch (ActivityNotFoundException unused) {
            // fall back to the general settings page
            intent.setAction(Settings.ACTION_SETTINGS);
            // If the fallback fails too, the exception is swallowed and the click has no effect.
            // The package URI is still on the intent at this point.
            try {
                this.activity.startActivity(intent);
            } catch (Exception unused2) {
            }
        }
    }
}
