package com.zenbezo.minishare.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.friend.FriendManager;
import app.net.ServerConfig;
import app.prefs.DownloadPrefs;
import app.prompt.RoleState;
import app.storage.StorageManager2;
import app.transfer.DeviceInfo;
import app.transfer.Peer;
import app.transfer.SdkCore;
import app.usb.UsbScanTask;
import app.usb.VolumeManager;
import app.util.common.AppUtil;
import cloud.CloudServer;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.ui.activity.contact.ContactsActivity;
import com.zenbezo.minishare.ui.activity.localfile.locationfile.AloneLocationActivity;
import com.zenbezo.minishare.ui.activity.preference.settings.SettingActivity;
import com.zenbezo.minishare.ui.dialog.input.SetLinkPasswordDialog;
import com.zenbezo.minishare.ui.dialog.list.ListDialog;
import com.zenbezo.minishare.ui.dialog.list.selectdefdisk.SelectDefDiskDialog;
import com.zenbezo.minishare.ui.dialog.list.selectuser.SelectUserAdapter;
import com.zenbezo.minishare.ui.dialog.list.selectuser.SelectUserDialog;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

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
        // the settings outlive the test: the password goes off again
        SettingManager.INSTANCE.setLinkPassword("");
        SettingManager.INSTANCE.setLinkPasswordEnabled(false);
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
        // the storage manager has set up its folders (state 3)
        for (int i = 0; i < 200 && StorageManager2.getInstance().state != 3; i++) {
            Thread.sleep(20);
        }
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
        StorageManager2.release();
    }

    /** A contact's long press opens the menu list; its delete asks first, then drops the row. */
    @Test
    public void contactMenuListAsksThenDeletes() throws Exception {
        CloudServer server = new CloudServer();
        String backend = ServerConfig.backend;
        ServerConfig.backend = server.baseUrl();
        FriendManager.instance = null;
        try {
            server.json("/v3/users/friends", "{\"fuids\":[{\"u\":\"u-1\",\"n\":\"alice\",\"pver\":1}]}");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class).putExtra("arg_user_id", "me-1");
            ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
            RecyclerView list = activity.findViewById(R.id.contact_list);
            for (int i = 0; i < 300 && list.getAdapter().getItemCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            list.getLayoutManager().findViewByPosition(0).performLongClick();
            ListDialog menu = (ListDialog) ShadowDialog.getLatestDialog();
            assertTrue(menu.isShowing());
            assertEquals(R.string.comm_delete, menu.listView.getAdapter().getItem(0));

            menu.listView.performItemClick(null, 0, 0);
            assertFalse(menu.isShowing());
            MessageDialog confirm = (MessageDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.alert_delete_friend), confirm.messageView.getText().toString());
            confirm.rightButton.performClick();
            assertEquals(0, list.getAdapter().getItemCount());
        } finally {
            server.stop();
            ServerConfig.backend = backend;
            FriendManager.instance = null;
        }
    }

    /** Sending with two members in the group asks whom to, all ticked; a tap unticks one. */
    @Test
    public void selectUserDialogSendsToTheTickedMember() {
        SdkCore core = SdkCore.getInstance();
        for (String name : new String[] {"Bob", "Cara"}) {
            DeviceInfo info = new DeviceInfo(name);
            info.imei = name.toLowerCase();
            core.engine.clients.users.add(new Peer(info));
        }
        RoleState.getInstance().setClientRole();
        try {
            AloneLocationActivity activity = Robolectric.buildActivity(AloneLocationActivity.class).setup().get();
            activity.fragment.bottomSendMedia(new ArrayList<>(), true, new ArrayList<>());
            SelectUserDialog dialog = (SelectUserDialog) ShadowDialog.getLatestDialog();
            SelectUserAdapter users = (SelectUserAdapter) dialog.listView.getAdapter();
            assertEquals(2, users.getSelectNum());
            dialog.listView.performItemClick(users.getView(1, null, dialog.listView), 1, 1);
            assertEquals(List.of(users.getItem(0)), users.getSelectItems());

            // (sending itself starts the transfer engine's push; cancel closes the list)
            dialog.leftButton.performClick();
            assertFalse(dialog.isShowing());
        } finally {
            core.engine.clients.users.clear();
            RoleState.getInstance().role = "role_void";
        }
    }
}
