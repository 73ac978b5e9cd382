package com.zenbezo.minishare.ui.activity.localfile;

import static com.zenbezo.minishare.ui.activity.localfile.FileSelectActivityTest.child;
import static com.zenbezo.minishare.ui.activity.localfile.FileSelectActivityTest.position;
import static com.zenbezo.minishare.ui.activity.localfile.FileSelectActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import app.prompt.RoleState;
import app.transfer.DeviceInfo;
import app.transfer.Peer;
import app.transfer.SdkCore;
import app.transfer.media.TransferProvider;
import app.transfer.model.TransferManager;
import app.usb.UsbScanTask;
import app.usb.VolumeManager;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.localfile.file.FileFragment;
import com.zenbezo.minishare.ui.activity.localfile.file.all.AllFileFragment;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import trans.records.PushManager;

@RunWith(RobolectricTestRunner.class)
public class LocalFileActivityTest {

    @After
    public void tearDown() {
        RoleState.getInstance().setRole("role_void");
        VolumeManager.instance = null;
        PushManager.instance = null;
        TransferManager.instance = null;
        SdkCore.instance = null;
    }

    /** The file browser opens with its five pages (apps, pictures, videos, music, files) and switches between them. */
    @Test
    public void browserHasFivePagesAndSwitches() {
        LocalFileActivity activity = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, activity.pagerAdapter.getCount());
        activity.viewPager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, activity.viewPager.getCurrentItem());
    }

    /** In a group, a file picked under all files goes by the sender bar to the one member: an upload for that member. */
    @Test
    public void senderBarSendsTheSelectionToTheMember() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File song = new File(Environment.getExternalStorageDirectory(), "tune.mp3");
        try (FileWriter w = new FileWriter(song)) {
            w.write("not really music");
        }
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        new UsbScanTask(VolumeManager.getInstance()).run();
        Robolectric.setupContentProvider(TransferProvider.class, app.getPackageName() + ".transfer");
        SdkCore.init(app);
        TransferManager.init(app);
        DeviceInfo info = new DeviceInfo("Bob");
        info.imei = "bob-device";
        Peer bob = new Peer(info);
        bob.ipAddress = "127.0.0.1";
        SdkCore.getInstance().engine.clients.users.add(bob);
        RoleState.getInstance().setClientRole();

        ActivityController<LocalFileActivity> controller = Robolectric.buildActivity(LocalFileActivity.class).setup();
        LocalFileActivity activity = controller.get();
        activity.viewPager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        FileFragment files = (FileFragment) activity.pagerAdapter.getItem(4);
        ((ListView) files.getView().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AllFileFragment all = child(files, AllFileFragment.class);
        ListView list = (ListView) all.getAbsListView();
        settle(() -> position(list, song) >= 0);
        list.getChildAt(position(list, song)).findViewById(R.id.layout_select).performClick();
        assertTrue(all.hasSelectMedia());

        all.onBottomAction(3);
        settle(() -> {
            try (Cursor c = app.getContentResolver().query(TransferManager.uploadUri,
                    new String[]{"device", "path"}, "path=?", new String[]{song.getPath()}, null)) {
                return c.moveToFirst() && "bob-device".equals(c.getString(0));
            }
        });
        // the selection clears once it has gone
        assertTrue(!all.hasSelectMedia());
        controller.pause().stop().destroy();
    }
}
