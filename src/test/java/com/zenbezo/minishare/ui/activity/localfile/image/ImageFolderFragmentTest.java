package com.zenbezo.minishare.ui.activity.localfile.image;

import static com.zenbezo.minishare.ui.activity.localfile.FileSelectActivityTest.child;
import static com.zenbezo.minishare.ui.activity.localfile.FileSelectActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

import app.media.FakeMediaStore;

import com.zenbezo.minishare.manager.file.media.image.DmImageFolder;
import com.zenbezo.minishare.ui.activity.comm.preview.PreviewFragment;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.localfile.image.folder.ImageFolderFragment;
import com.zenbezo.minishare.ui.activity.localfile.image.gird.ImageGridFragment;
import com.zenbezo.minishare.ui.base.adapter.multiselect.BaseMultiSelectAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImageFolderFragmentTest {

    private static File picture(FakeMediaStore store, String dir, String name, long modified) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        assertTrue(folder.isDirectory() || folder.mkdirs());
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("date_modified", modified);
        store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return file;
    }

    /** Pictures by folder, a folder's grid, and a picture previewed and selected from the preview. */
    @Test
    public void folderGridAndPreviewSelection() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        File first = picture(store, "DCIM/Camera", "a.jpg", 100);
        File second = picture(store, "DCIM/Camera", "b.jpg", 200);
        picture(store, "Pictures", "c.png", 150);
        store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values("/sdcard/gone/d.jpg"));

        ActivityController<LocalFileActivity> controller = Robolectric.buildActivity(LocalFileActivity.class).setup();
        LocalFileActivity activity = controller.get();
        activity.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ImageFolderFragment folders = (ImageFolderFragment) activity.pagerAdapter.getItem(1);
        AbsListView folderList = folders.getAbsListView();
        settle(() -> folderList.getCount() == 2);
        int camera = -1;
        for (int i = 0; i < 2; i++) {
            if (((DmImageFolder) folderList.getItemAtPosition(i)).getName().equals("Camera")) {
                camera = i;
            }
        }
        folderList.performItemClick(null, camera, camera);
        shadowOf(Looper.getMainLooper()).idle();
        ImageGridFragment grid = child(folders, ImageGridFragment.class);
        AbsListView gridView = grid.getAbsListView();
        settle(() -> gridView.getCount() == 2);
        // newest first
        assertEquals(second, gridView.getItemAtPosition(0));
        assertEquals(first, gridView.getItemAtPosition(1));

        gridView.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        PreviewFragment preview = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PreviewFragment) {
                preview = (PreviewFragment) f;
            }
        }
        PreviewFragment shown = preview;
        settle(() -> shown.adapter.getCount() == 2);
        assertEquals(first, shown.getCurrentImage());
        shown.onSelectedChanged(true);
        assertEquals(Arrays.asList(first), ((BaseMultiSelectAdapter<?>) gridView.getAdapter()).getSelectItems());
        controller.pause().stop().destroy();
    }

    private static ContentValues values(String path) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        return v;
    }
}
