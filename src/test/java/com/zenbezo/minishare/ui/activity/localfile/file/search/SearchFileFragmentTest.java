package com.zenbezo.minishare.ui.activity.localfile.file.search;

import static com.zenbezo.minishare.ui.activity.localfile.FileSelectActivityTest.child;
import static com.zenbezo.minishare.ui.activity.localfile.FileSelectActivityTest.position;
import static com.zenbezo.minishare.ui.activity.localfile.FileSelectActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import app.media.FakeMediaStore;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.localfile.FileSelectActivity;
import com.zenbezo.minishare.ui.activity.localfile.file.FileFragment;
import com.zenbezo.minishare.ui.base.adapter.multiselect.BaseMultiSelectAdapter;
import com.zenbezo.minishare.ui.view.searchview.DmSearchView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchFileFragmentTest {

    private static File video(FakeMediaStore store, String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileWriter w = new FileWriter(file)) {
            w.write("frames");
        }
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        return file;
    }

    /** Typed text finds songs and videos by name whatever its case; a type button narrows it; found files are picked one by one. */
    @Test
    public void searchFindsByTypeAndSelects() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        ContentValues song = new ContentValues();
        song.put("_data", "/sdcard/Music/trip.mp3");
        song.put("title", "Road Trip");
        song.put("artist", "Amy");
        song.put("album", "Solo");
        store.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        File clip = video(store, "TripClip.mp4");
        video(store, "home.mp4");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSelectActivity.class)
                .putExtra("type", 6).putExtra("isLocal", false).putExtra("ischat", true);
        FileSelectActivity activity = Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
        FileFragment files = (FileFragment) activity.fragment;
        DmSearchView box = files.getView().findViewById(R.id.searchview);
        EditText text = (EditText) ((ViewGroup) box).getChildAt(0);
        text.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFileFragment search = child(files, SearchFileFragment.class);
        text.setText(" TRIP ");
        ListView list = (ListView) search.getAbsListView();
        settle(() -> list.getCount() == 2);

        search.getView().findViewById(R.id.button_video).performClick();
        settle(() -> list.getCount() == 1);
        assertEquals(clip, list.getItemAtPosition(0));

        search.getView().findViewById(R.id.button_all).performClick();
        settle(() -> list.getCount() == 2);
        for (int i = 0; i < 2; i++) {
            list.getChildAt(i).findViewById(R.id.layout_select).performClick();
        }
        BaseMultiSelectAdapter<?> adapter = (BaseMultiSelectAdapter<?>) list.getAdapter();
        assertEquals(2, adapter.getSelectNum());
        list.getChildAt(position(list, clip)).findViewById(R.id.layout_select).performClick();
        assertEquals(1, adapter.getSelectNum());
    }
}
