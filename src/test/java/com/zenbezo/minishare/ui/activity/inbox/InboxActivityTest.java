package com.zenbezo.minishare.ui.activity.inbox;

import static com.zenbezo.minishare.ui.activity.localfile.FileSelectActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import app.file2.FileUtils2;
import app.storage.StorageManager2;
import app.usb.UsbScanTask;
import app.usb.VolumeManager;

import com.brivanix.zapyago.R;

import com.zenbezo.minishare.ui.activity.inbox.detail.InboxDetailFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InboxActivityTest {

    /**
     * The inbox opened on the pictures category lists the received pictures, newest first, without hidden files;
     * its grid gives the category the size of what it holds.
     */
    @Test
    public void categoryDetailListsReceivedFilesNewestFirst() throws Exception {
        File dir = new File(StorageManager2.getInstance().getPhotoDir());
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File older = new File(dir, "older.jpg");
        File newer = new File(dir, "newer.jpg");
        File hidden = new File(dir, ".hidden.jpg");
        for (File f : new File[]{older, newer, hidden}) {
            assertTrue(f.createNewFile());
        }
        Files.write(newer.toPath(), new byte[2048]);
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InboxActivity.class)
                .putExtra(InboxActivity.EXTRA_INBOX_INDEX, 1);
        InboxActivity activity = Robolectric.buildActivity(InboxActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        InboxDetailFragment detail = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof InboxDetailFragment) {
                detail = (InboxDetailFragment) f;
            }
        }
        ArrayList<File> media = detail.getMedia();
        assertEquals(2, media.size());
        assertEquals(newer, media.get(0));
        assertEquals(older, media.get(1));
        GridView grid = activity.findViewById(R.id.gridview);
        settle(() -> "2 KB".equals(((TextView) grid.getAdapter().getView(1, null, grid)
                .findViewById(R.id.textview_desc)).getText().toString()));
    }

    @After
    public void tearDown() {
        VolumeManager.instance = null;
    }

    /** The inbox's header shows each disk's free space over its total. */
    @Test
    public void headerShowsFreeOverTotalPerDisk() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 250);
        new UsbScanTask(VolumeManager.getInstance()).run();
        InboxActivity activity = Robolectric.buildActivity(InboxActivity.class).setup().get();
        TextView free = activity.findViewById(R.id.textview_sdcard_size);
        TextView total = activity.findViewById(R.id.textview_sdcard_all_size);
        settle(() -> total.getText().length() > 0);
        assertEquals(FileUtils2.formatSize(250L * 4096) + " free", free.getText().toString());
        assertEquals("/" + FileUtils2.formatSize(1000L * 4096), total.getText().toString());
    }
}
