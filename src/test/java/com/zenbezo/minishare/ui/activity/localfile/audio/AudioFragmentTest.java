package com.zenbezo.minishare.ui.activity.localfile.audio;

import static com.zenbezo.minishare.ui.activity.localfile.FileSelectActivityTest.child;
import static com.zenbezo.minishare.ui.activity.localfile.FileSelectActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import app.media.FakeMediaStore;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.file.media.audio.DmArtist;
import com.zenbezo.minishare.manager.file.media.audio.DmAudio;
import com.zenbezo.minishare.ui.activity.localfile.FileSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioFragmentTest {

    private static void song(FakeMediaStore store, String path, String title, String artist, long artistId,
                             String album, long albumId) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("title", title);
        v.put("artist", artist);
        v.put("artist_id", artistId);
        v.put("album", album);
        v.put("album_id", albumId);
        store.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** Music from the media store: songs by name, then by artist, and an artist's songs by album. */
    @Test
    public void songsByArtistAndAlbum() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        song(store, "/sdcard/Music/z1.mp3", "Night", "Zed", 2, "Two", 22);
        song(store, "/sdcard/Music/z2.mp3", "Morning", "Zed", 2, "One", 21);
        song(store, "/sdcard/Music/a1.mp3", "Dawn", "Amy", 1, "Solo", 11);
        song(store, "/sdcard/Music/memo.amr", "Memo", "Amy", 1, "Solo", 11);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSelectActivity.class).putExtra("type", 4);
        FileSelectActivity activity = Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
        AudioFragment audio = (AudioFragment) activity.fragment;
        ListView list = (ListView) audio.getAbsListView();
        settle(() -> list.getCount() == 3);
        assertEquals("Dawn", ((DmAudio) list.getItemAtPosition(0)).title);
        assertEquals("Morning", ((DmAudio) list.getItemAtPosition(1)).title);
        assertEquals("Night", ((DmAudio) list.getItemAtPosition(2)).title);

        audio.getView().findViewById(R.id.imageview_switch).performClick();
        settle(() -> list.getCount() == 2);
        DmArtist zed = (DmArtist) list.getItemAtPosition(1);
        assertEquals("Zed", zed.name);
        assertEquals(2, zed.audios.size());

        list.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        SubAudioFragment songs = child(audio, SubAudioFragment.class);
        ListView sub = (ListView) songs.getAbsListView();
        settle(() -> sub.getCount() == 2);
        // album "One" comes before album "Two"
        assertEquals("Morning", ((DmAudio) sub.getItemAtPosition(0)).title);
        assertEquals("Night", ((DmAudio) sub.getItemAtPosition(1)).title);
    }
}
