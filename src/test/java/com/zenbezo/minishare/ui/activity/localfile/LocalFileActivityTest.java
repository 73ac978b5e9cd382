package com.zenbezo.minishare.ui.activity.localfile;

import static com.zenbezo.minishare.ui.activity.localfile.FileSelectActivityTest.child;
import static com.zenbezo.minishare.ui.activity.localfile.FileSelectActivityTest.position;
import static com.zenbezo.minishare.ui.activity.localfile.FileSelectActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import app.media.FakeMediaStore;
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
import com.zenbezo.minishare.ui.activity.localfile.file.sub.SubFileFragment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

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

    /** The files page's APK row lists the APKs and its big-file row the files of 10 MB or more. */
    @Test
    public void apkAndBigFileRowsListTheirFiles() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        File apk = stored(store, "game.apk", 4000);
        stored(store, "photo.jpg", 4000);
        File movie = stored(store, "movie.mkv", 20L * 1024 * 1024);
        LocalFileActivity activity = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        activity.viewPager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        FileFragment files = (FileFragment) activity.pagerAdapter.getItem(4);
        ListView rows = files.getView().findViewById(R.id.listview);
        rows.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(apk), child(files, SubFileFragment.class).getMedia());
        files.onBackPressed();
        rows.performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(movie), child(files, SubFileFragment.class).getMedia());
    }

    private static File stored(FakeMediaStore store, String name, long size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileWriter w = new FileWriter(file)) {
            w.write(name);
        }
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("_size", size);
        store.add(MediaStore.Files.getContentUri("external"), v);
        return file;
    }

    /** In a group, a file picked under all files goes by the sender bar to the one member: an upload for that member. */
    @Test
    public void senderBarSendsTheSelectionToTheMember() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File song = new File(Environment.getExternalStorageDirectory(), "tune.mp3");
        try (FileWriter w = new FileWriter(song)) {
            w.write("not really music");
        }
        File empty = new File(Environment.getExternalStorageDirectory(), "Empty");
        assertTrue(empty.isDirectory() || empty.mkdirs());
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
        settle(() -> position(list, song) >= 0 && position(list, empty) >= 0);
        // a tap on an empty folder's row selects it, a second tap lets it go
        list.performItemClick(list.getChildAt(position(list, empty)), position(list, empty), 0);
        assertTrue(all.hasSelectMedia());
        list.performItemClick(list.getChildAt(position(list, empty)), position(list, empty), 0);
        assertTrue(!all.hasSelectMedia());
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
        // a refresh that fires once the page is gone loads nothing
        new FileFragment.RefreshHandler(null, 0).onThrottled();
    }
}
