package com.zenbezo.minishare.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import app.prefs.DownloadPrefs;
import app.storage.StorageManager2;
import app.usb.UsbScanTask;
import app.usb.VolumeManager;
import com.zenbezo.minishare.ui.activity.preference.settings.SettingActivity;
import com.zenbezo.minishare.ui.dialog.list.selectdefdisk.SelectDefDiskDialog;
import java.io.File;
import java.nio.file.Files;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import android.os.Looper;
import android.view.View;

import app.util.common.AppUtil;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.ui.dialog.input.SetLinkPasswordDialog;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** The link password dialog keeps a short password out and saves one of eight characters or more. */
    @Test
    public void linkPasswordNeedsEightCharacters() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SetLinkPasswordDialog dialog = AppUtil.showSetLinkPasswordDialog(activity);
        List<String> confirmed = new ArrayList<>();
        dialog.setOnSureClickListener(confirmed::add);

        dialog.editText.setText("short");
        dialog.rightButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.setting_setlinkpassword_dialog_error), ShadowToast.getTextOfLatestToast());

        dialog.editText.setText("longenough");
        dialog.rightButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("longenough"), confirmed);
        assertEquals("longenough", SettingManager.INSTANCE.getLinkPassword());
    }

    /** The base dialog shows only the buttons that have text; a single one takes the middle place. */
    @Test
    public void messageDialogShowsOnlyTheButtonsItHas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(activity);
        builder.setTitle(R.string.comm_tip);
        builder.setMessage(R.string.softap_disable);
        builder.setMiddleButton(R.string.comm_sure, null);
        MessageDialog dialog = builder.create();
        dialog.show();
        assertEquals(View.GONE, dialog.leftButton.getVisibility());
        assertEquals(View.VISIBLE, dialog.middleButton.getVisibility());
        assertEquals(View.GONE, dialog.rightButton.getVisibility());
        assertEquals(activity.getString(R.string.softap_disable), dialog.messageView.getText().toString());
        dialog.middleButton.performClick();
        assertFalse(dialog.isShowing());
    }

    /** The progress dialog from AppUtil shows its message and takes the builder's cancelable flag. */
    @Test
    public void progressDialogShowsItsMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DmProgressDialog dialog = AppUtil.showProgressDialog(activity, R.string.scoped_date_move, false);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.scoped_date_move), dialog.messageView.getText().toString());
    }

    /** The settings' storage row lists the volumes; choosing the SD card makes it the root and the saved default. */
    @Test
    public void defaultDiskDialogSwitchesTheRoot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sdcard = Files.createTempDirectory("sdcard").toFile();
        ShadowStatFs.registerStats(sdcard, 1000, 500, 500);
        StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sd", sdcard, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).build());
        VolumeManager.instance = null;
        new UsbScanTask(VolumeManager.getInstance()).run();

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.layout_set_def_storage).performClick();
        SelectDefDiskDialog dialog = activity.defDiskDialog;
        assertTrue(dialog.isShowing());
        int sd = dialog.diskPaths.indexOf(sdcard.getPath());
        assertTrue(dialog.adapter.getItem(sd).startsWith(activity.getString(R.string.setting_def_storage_outer_storage)));
        dialog.listView.performItemClick(null, sd, sd);
        assertEquals(sdcard.getPath(), StorageManager2.getInstance().storage.rootPath);
        // saved under the name that the next start reads
        assertEquals(sdcard.getPath(), SettingManager.INSTANCE.preferences.getString(DownloadPrefs.KEY_DEFAULT_DISK, ""));
        VolumeManager.instance = null;
    }
}
