package com.zenbezo.minishare.ui.activity.localfile.locationfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenbezo.minishare.ui.activity.localfile.comm.RenameSureListener;
import com.zenbezo.minishare.ui.dialog.input.InputDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AloneLocationActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        LocationFileManager.INSTANCE.reset();
    }

    private File file(String name) throws IOException {
        File f = tmp.newFile(name);
        try (FileWriter w = new FileWriter(f)) {
            w.write("data of " + name);
        }
        return f;
    }

    /** Opening a file's location lists exactly the named files that exist, and drops deleted ones. */
    @Test
    public void listsTheNamedFilesThatExist() throws IOException {
        File a = file("a.txt");
        File b = file("b.pdf");
        LocationFileManager.INSTANCE.filePaths.add(a.getAbsolutePath());
        LocationFileManager.INSTANCE.filePaths.add(b.getAbsolutePath());
        LocationFileManager.INSTANCE.filePaths.add(new File(tmp.getRoot(), "gone.txt").getAbsolutePath());
        AloneLocationActivity activity = Robolectric.buildActivity(AloneLocationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.fragment.getMedia().size());
        assertTrue(b.delete());
        assertEquals(1, activity.fragment.getMedia().size());
        assertEquals(a, activity.fragment.getMedia().get(0));
    }

    /** A rename keeps the extension; a name that is taken is refused and both files stay. */
    @Test
    public void renameKeepsExtensionAndRefusesTakenName() throws IOException {
        File a = file("song.mp3");
        File taken = file("taken.mp3");
        LocationFileManager.INSTANCE.filePaths.add(a.getAbsolutePath());
        AloneLocationActivity activity = Robolectric.buildActivity(AloneLocationActivity.class).setup().get();
        InputDialog dialog = new InputDialog(new InputDialog.InputParams(activity));
        dialog.show();

        new RenameSureListener(activity.fragment, a, dialog, null).onConfirm("taken");
        assertTrue(a.exists());
        assertTrue(taken.exists());

        new RenameSureListener(activity.fragment, a, dialog, null).onConfirm("renamed");
        assertFalse(a.exists());
        assertTrue(new File(tmp.getRoot(), "renamed.mp3").exists());
    }
}
