package com.zenbezo.minishare.ui.activity.preference.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.ui.activity.preference.safe.SafeActivity;
import com.zenbezo.minishare.ui.dialog.list.selectdefdisk.SelectDefDiskDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import app.prefs.DownloadPrefs;
import app.storage.StorageManager2;
import app.usb.UsbScanTask;
import app.usb.VolumeManager;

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

    /** The storage row lists the volumes; the SD card chosen there becomes the root, now and at the next start. */
    @Test
    public void storageLocationIsChosenAndKept() throws Exception {
        File sdcard = Files.createTempDirectory("sdcard").toFile();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        ShadowStatFs.registerStats(sdcard, 1000, 500, 500);
        StorageManager sm = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sd", sdcard, "SD card", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        VolumeManager.instance = null;
        // the settings file of this test's application (the enum outlives earlier tests' ones)
        SettingManager.INSTANCE.preferences = RuntimeEnvironment.getApplication().getSharedPreferences("DmSettingPref", 0);
        new UsbScanTask(VolumeManager.getInstance()).run();

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.layout_set_def_storage).performClick();
        SelectDefDiskDialog dialog = (SelectDefDiskDialog) ShadowDialog.getLatestDialog();
        int sd = dialog.diskPaths.indexOf(sdcard.getPath());
        assertTrue(sd >= 0);
        dialog.listView.performItemClick(null, sd, sd);
        dialog.middleButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sdcard.getPath(), StorageManager2.getInstance().storage.rootPath);
        assertEquals(sdcard.getPath(), DownloadPrefs.getInstance().getDefaultDisk());
        assertEquals(activity.getString(R.string.setting_def_storage_outer_storage), activity.defStorageSubtitle.getText().toString());
    }

    /** Turning notifications off uploads the "empty" token; with notifications blocked the row opens their settings. */
    @Test
    public void notificationsRowOptsOutOrOpensSettings() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.firebaseCheckBox.setChecked(true);
        activity.findViewById(R.id.layout_firebase).performClick();
        assertFalse(activity.firebaseCheckBox.isChecked());
        assertEquals("empty", DownloadPrefs.getInstance().prefs.getString("token", null));
        assertFalse(DownloadPrefs.getInstance().prefs.getBoolean("is_up_fcm_token", true));

        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        activity.findViewById(R.id.layout_firebase).performClick();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
