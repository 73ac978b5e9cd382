package com.zenbezo.minishare.ui.activity.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.storage.StorageManager2;

import com.zenbezo.minishare.ui.activity.inbox.detail.InboxDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InboxActivityTest {

    /** The inbox opened on the pictures category lists the received pictures, newest first, without hidden files. */
    @Test
    public void categoryDetailListsReceivedFilesNewestFirst() throws IOException {
        File dir = new File(StorageManager2.getInstance().getPhotoDir());
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File older = new File(dir, "older.jpg");
        File newer = new File(dir, "newer.jpg");
        File hidden = new File(dir, ".hidden.jpg");
        for (File f : new File[]{older, newer, hidden}) {
            assertTrue(f.createNewFile());
        }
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
    }
}
