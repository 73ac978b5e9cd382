package com.zenbezo.minishare.ui.activity.preference.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.ui.activity.preference.safe.SafeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Each switch row flips its box and the stored setting; the name row also shows the network name. */
    @Test
    public void switchRowsStoreTheirSettings() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingManager manager = SettingManager.INSTANCE;
        assertFalse(activity.shareNetworkCheckBox.isChecked());

        activity.findViewById(R.id.layout_share_network).performClick();
        assertTrue(activity.shareNetworkCheckBox.isChecked());
        assertTrue(manager.preferences.getBoolean("pref_key_setting_share_network", false));

        activity.findViewById(R.id.layout_name_network).performClick();
        assertTrue(manager.isNetworkNameEnabled());
        assertTrue(activity.networkNameSubtitle.getText().toString()
                .startsWith(activity.getString(R.string.setting_name_network_subtitle)));
    }

    /** Turning the link password off takes effect at once. */
    @Test
    public void linkPasswordOffIsStored() {
        SettingManager.INSTANCE.setLinkPasswordEnabled(true);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(activity.linkPasswordCheckBox.isChecked());
        activity.findViewById(R.id.layout_link_use_password).performClick();
        assertFalse(activity.linkPasswordCheckBox.isChecked());
        assertFalse(SettingManager.INSTANCE.isLinkPasswordEnabled());
    }

    /** The account row opens the privacy screen. */
    @Test
    public void accountRowOpensSafeScreen() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.layout_set_def_safe).performClick();
        assertEquals(SafeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
