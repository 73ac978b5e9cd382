/*
 * Click listener that opens the device's system Settings screen from the given fragment.
 */
package app.chat.model;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.zenbezo.minishare.ui.activity.group.GroupStartFragment;

public class SettingsClickListener implements View.OnClickListener {

    public final GroupStartFragment fragment;

    public SettingsClickListener(GroupStartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);

        // Any failure to start the activity is swallowed, and the click then does nothing.
        try {
            fragment.startActivity(intent);
        } catch (Exception ignored){}
    }
}
