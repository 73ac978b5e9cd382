package com.zenbezo.minishare.ui.activity.photopicker;

import static com.zenbezo.minishare.ui.activity.localfile.FileSelectActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

import app.core.ui.cache.store.PromptManager;
import app.media.FakeMediaStore;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {

    private static void image(FakeMediaStore store, String path, long added, long size) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
        v.put("date_added", added);
        v.put("_size", size);
        store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /**
     * The picker as a moment's comment opens it: the media store's pictures of 10K and more, newest
     * first behind the camera cell, by folder; a tap previews, and the preview's choice comes back.
     */
    @Test
    public void picksAPhotoThroughThePreview() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        image(store, "/sdcard/DCIM/Camera/old.jpg", 100, 50_000);
        image(store, "/sdcard/DCIM/Camera/new.jpg", 300, 50_000);
        image(store, "/sdcard/Pictures/shot.png", 200, 20_000);
        image(store, "/sdcard/Pictures/tiny.png", 400, 900);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPickerActivity.class)
                .putExtra("select_count_mode", 2).putExtra("show_camera", true)
                .putExtra("max_select_count", 1).putExtra("skip_code", 1000);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        settle(() -> picker.gridAdapter.getCount() == 4);
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/new.jpg", "/sdcard/Pictures/shot.png",
                "/sdcard/DCIM/Camera/old.jpg"), picker.currentPaths);
        assertEquals(2, picker.folders.size());
        assertEquals(2, picker.folders.get(0).children.size());

        picker.gridView.performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult preview = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(1, preview.intent.getIntExtra("extra_current_item", -1));
        assertEquals(picker.currentPaths, PromptManager.getInstance().map.get("photos").get());

        ArrayList<String> chosen = new ArrayList<>(Arrays.asList("/sdcard/Pictures/shot.png"));
        shadowOf(picker).receiveResult(preview.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("preview_result", chosen));
        assertTrue(picker.isFinishing());
        assertEquals(chosen, shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }
}
