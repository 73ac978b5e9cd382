package com.zenbezo.minishare.ui.activity.photopicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import app.core.ui.cache.store.PromptManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewActivityTest {

    /**
     * The picker's preview (mode 1000) shows the photos the picker handed over, selects up to the
     * limit, unselects on a second tap, and returns the selection on back.
     */
    @Test
    public void previewSelectsUpToLimitAndReturnsSelection() {
        ArrayList<String> photos = new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"));
        PromptManager.getInstance().put("photos", photos);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                .putExtra("skip_code", 1000)
                .putExtra("max_selected_photo", 1);
        PhotoPreviewActivity activity = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        assertEquals(2, activity.photos.size());

        ImageView mark = new ImageView(activity);
        activity.adapter.selectListener.onSelect(0, mark);
        activity.adapter.selectListener.onSelect(1, mark); // over the limit: refused
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg"), activity.selectedPhotos);
        activity.adapter.selectListener.onSelect(0, mark);
        activity.adapter.selectListener.onSelect(1, mark);
        assertEquals(Arrays.asList("/sdcard/DCIM/b.jpg"), activity.selectedPhotos);

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("/sdcard/DCIM/b.jpg"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("preview_result"));
    }
}
