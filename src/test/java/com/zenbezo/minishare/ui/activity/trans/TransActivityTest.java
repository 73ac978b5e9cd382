package com.zenbezo.minishare.ui.activity.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.trans.history.DevicesFragment;
import com.zenbezo.minishare.ui.activity.trans.history.TransRecordContract;
import com.zenbezo.minishare.ui.activity.trans.history.TransRecordsFragment;
import com.zenbezo.minishare.ui.activity.trans.history.TransRecordsPresenter;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;

import common.app.main.ui.screens.records.entity.DeviceEntity;
import common.app.main.ui.screens.records.entity.TransRecord;

import app.core.CoreTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TransActivityTest {

    /** Threads of earlier tests may have written records here: each test starts with none. */
    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().getContentResolver().delete(TransRecordContract.TRANSFER_URI, null, null);
    }

    static void insert(String path, String category, String device, long createTime) {
        ContentValues values = new ContentValues();
        values.put("title", new File(path).getName());
        values.put("name", "Phone " + device);
        values.put("device", device);
        values.put("direction", 0);
        values.put("currentbytes", 10);
        values.put("totalbytes", 10);
        values.put("status", 0);
        values.put("category", category);
        values.put("path", path);
        values.put("url", "http://127.0.0.1/x");
        values.put("isdir", 0);
        values.put("createtime", createTime);
        RuntimeEnvironment.getApplication().getContentResolver().insert(TransRecordContract.TRANSFER_URI, values);
    }

    /** The devices tab lists each peer once, newest first; a device's records open over it and back closes them. */
    @Test
    public void devicesTabListsPeersAndOpensTheirRecords() throws Exception {
        insert("/sdcard/a1.txt", "file", "a", 1000);
        insert("/sdcard/b1.txt", "file", "b", 2000);
        insert("/sdcard/a2.txt", "file", "a", 3000);
        TransActivity activity = Robolectric.buildActivity(TransActivity.class).setup().get();
        activity.mViewPager.setCurrentItem(2);
        final DevicesFragment devices = activity.mPagerAdapter.devicesFragment;
        CoreTestSupport.await("the devices", () -> devices.adapter != null && devices.adapter.getCount() == 2);
        assertEquals("a", ((DeviceEntity) devices.adapter.getItem(0)).deviceId);
        assertEquals("b", ((DeviceEntity) devices.adapter.getItem(1)).deviceId);

        ListView list = devices.getView().findViewById(R.id.trans_records_recent_devices_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(devices.hasDeviceFilter);
        assertTrue(activity.mPagerAdapter.historyPage.goBack());
        assertFalse(devices.hasDeviceFilter);
        assertFalse(activity.mPagerAdapter.historyPage.goBack());
    }

    /** Tapping a received picture opens it in the preview. */
    @Test
    public void openingAReceivedImageShowsThePreview() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        insert(image.getAbsolutePath(), "image", "a", 1000);
        TransActivity activity = Robolectric.buildActivity(TransActivity.class).setup().get();
        final TransRecordsFragment all = activity.mPagerAdapter.allRecordsFragment;
        CoreTestSupport.await("the record", () -> all.adapter != null && all.adapter.getItemCount() == 1);
        TransRecordsFragment.openRecord(all, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.mPreviewLayout.getVisibility());
        assertTrue(activity.mPreviewFragment != null);
    }

    /** In select mode the bottom bar selects every record of the page; the confirmed delete hands them to that page. */
    @Test
    public void bottomBarSelectsAllAndDeletesAfterConfirm() throws Exception {
        insert("/sdcard/a1.txt", "file", "a", 1000);
        insert("/sdcard/a2.txt", "file", "a", 2000);
        TransActivity activity = Robolectric.buildActivity(TransActivity.class).setup().get();
        final TransRecordsFragment all = activity.mPagerAdapter.allRecordsFragment;
        CoreTestSupport.await("the records", () -> all.adapter != null && all.adapter.records.size() == 2);
        final List<Set<TransRecord>> deleted = new ArrayList<>();
        activity.mPagerAdapter.allRecordsPresenter = new TransRecordsPresenter(all) {
            @Override
            public void deleteRecords(Set<TransRecord> tasks, Set<TransRecord> files) {
                deleted.add(tasks);
                deleted.add(files);
            }
        };
        activity.onSelectModeChanged(2);
        activity.mBottomView.findViewById(R.id.bottom_action_right).performClick();
        assertEquals(2, activity.mSelectedFiles.size());
        assertEquals(3, all.selectionMode);

        activity.mBottomView.findViewById(R.id.bottom_action_middle).performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
        assertEquals(2, deleted.size());
        assertEquals(activity.mSelectedFiles, deleted.get(1));
    }
}
