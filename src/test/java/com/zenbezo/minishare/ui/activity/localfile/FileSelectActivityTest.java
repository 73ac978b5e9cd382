package com.zenbezo.minishare.ui.activity.localfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.usb.UsbScanTask;
import app.usb.VolumeManager;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.localfile.file.FileFragment;
import com.zenbezo.minishare.ui.activity.localfile.file.all.AllFileFragment;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FileSelectActivityTest {

    public static void settle(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    public static <F extends Fragment> F child(Fragment parent, Class<F> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    public static int position(ListView list, File file) {
        for (int i = 0; i < list.getCount(); i++) {
            if (file.equals(list.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }

    @After
    public void tearDown() {
        VolumeManager.instance = null;
    }

    /** The chat's file picker (type 6): all files by folder, a file picked, and its path handed back to the chat. */
    @Test
    public void chatPicksAFileFromAllFiles() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        assertTrue(docs.isDirectory() || docs.mkdirs());
        File report = new File(docs, "report.txt");
        try (FileWriter w = new FileWriter(report)) {
            w.write("report");
        }
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        new UsbScanTask(VolumeManager.getInstance()).run(); // as the splash screen does
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSelectActivity.class)
                .putExtra("type", 6).putExtra("isLocal", false).putExtra("ischat", true);
        FileSelectActivity activity = Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
        FileFragment files = (FileFragment) activity.fragment;
        ListView rows = files.getView().findViewById(R.id.listview);
        rows.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AllFileFragment all = child(files, AllFileFragment.class);
        ListView list = (ListView) all.getAbsListView();
        settle(() -> position(list, docs) >= 0);
        list.performItemClick(list.getChildAt(position(list, docs)), position(list, docs), 0);
        settle(() -> position(list, report) >= 0);
        // the row's check area selects it (a tap on the row opens the file)
        list.getChildAt(position(list, report)).findViewById(R.id.layout_select).performClick();
        all.onBottomAction(6);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(report.getPath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("file_select_result"));
    }
}
