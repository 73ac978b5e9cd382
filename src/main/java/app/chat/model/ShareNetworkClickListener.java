/*
 * Click listener that sets the share-network flag to true in the shared preferences; apply()
 * writes the change asynchronously, and nothing else happens on click.
 */
package app.chat.model;

import android.view.View;

import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.ui.activity.group.GroupStartFragment;

public class ShareNetworkClickListener implements View.OnClickListener {

    public ShareNetworkClickListener(GroupStartFragment fragment) {
    }

    @Override
    public void onClick(View v) {
        SettingManager.INSTANCE.preferences.edit().putBoolean("pref_key_setting_share_network", true).apply();
    }
}
