/*
 * Lists the songs of one artist, loaded straight from the media store by artist id and sorted with
 * sort mode 2, the order AudioAdapter uses when it expands an artist row. The artist arrives
 * through the ARG_ARTIST argument when the page is created. resetArtist replaces it when
 * AudioFragment reuses the page, then rebuilds the views and refreshes. The select view shows the
 * artist name with a back icon. Send and share turn the selected songs into push messages, as the
 * parent page does.
 */
package com.zenbezo.minishare.ui.activity.localfile.audio;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import app.boot.AppContext;
import app.event.job.AppHelper;
import app.localfile.select.SelectMediaChecker;
import app.util.common.AppUtil;
import image.cache.ImageCaches;

import com.brivanix.transfer.api.DmPushMessage;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.file.media.audio.DmArtist;
import com.zenbezo.minishare.manager.file.media.audio.DmAudio;
import com.zenbezo.minishare.ui.activity.localfile.comm.MediaFileFragment;
import com.zenbezo.minishare.ui.activity.localfile.comm.SpecialSwitchAdapter;
import com.zenbezo.minishare.ui.base.adapter.multiselect.BaseMultiSelectAdapter;

import java.io.File;
import java.util.ArrayList;

public class SubAudioFragment extends MediaFileFragment<Object> implements SelectMediaChecker {

    /**
     * Argument key for the serialized DmArtist whose songs are listed.
     */
    public static final String ARG_ARTIST = "arg_artist";

    /**
     * Artist whose id drives the media query and whose name is the page title.
     */
    private DmArtist mArtist;

    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mArtist = (DmArtist)bundle.getSerializable(ARG_ARTIST);
            // Arguments without an artist are rejected with an exception; with no arguments at
            // all, the field keeps its current value.
            if (mArtist == null) {
                throw new IllegalArgumentException("Enter ArtistFragment must set a vaild arg ARG_ARTIST");
            }
        }
        ((AudioAdapter)mAdapter).setOnSpecialSelectAdapterListener(new SpecialSwitchAdapter.OnSpecialSelectListener() {
            @Override
            public void onSpecialSelect() {
                refreshUI();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Set before the base call, so it is already in place when the base onViewCreated runs.
        mNeedDelayLoadData = true;
        super.onViewCreated(view, savedInstanceState);
        registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
    }

    @Override
    public void initEmptyView() {
        mEmptyView.setTitle(String.format(getString(R.string.comm_empty_title), getString(R.string.comm_audio)));
        mEmptyView.setDesc(getString(R.string.localfile_artist_empty_desc));
        mEmptyView.setImage(R.mipmap.ic_comm_audio_grey);
    }

    @Override
    public void deleteThumbCache(File file) {
        ImageCaches.getAudioCache().remove(file);
    }

    @Override
    public void initView() {
        super.initView();
        mSelectView.setLeftImageView(R.mipmap.ic_selectview_back);
    }

    @Override
    public BaseMultiSelectAdapter<Object> getAdapter() {
        return new AudioAdapter(getActivity(), mSelectMode) {
            @Override
            public boolean isInSubAudioFragment() {
                return true;
            }
        };
    }

    @Override
    public ArrayList<Object> getMedia() {
        // Queries media-store audio whose artist id equals this artist's id, passed as a selection
        // argument. With no application context or no cursor, the list stays empty.
        long artistId = mArtist.id;
        ArrayList<DmAudio> medias = new ArrayList<>();
        Context context = AppContext.app;
        if (context != null) {
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    DmAudio.getProjection(),
                    MediaStore.Audio.AudioColumns.ARTIST_ID + " = ?",
                    new String[] {String.valueOf(artistId)},
                    null
                    );
            if (cursor != null) {
                try {
                    // A failure while reading keeps the rows read so far, and the cursor is closed
                    // in every case.
                    while (cursor.moveToNext()) {
                        DmAudio audio = DmAudio.fromCursor(cursor);
                        medias.add(audio);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }
        AppHelper.sortAudio(medias, 2);
        return new ArrayList<Object>(medias);
    }

    @Override
    public boolean isList() {
        return true;
    }

    @Override
    public String getSelectViewTitle() {
        // Falls back to the unknown-artist string for an unnamed artist, and to an empty title
        // when no artist is set.
        return mArtist != null ? (TextUtils.isEmpty(mArtist.name) ? AppUtil.getStringOrEmpty(R.string.localfile_audio_unknown_artist) : mArtist.name) : "";
    }

    @Override
    public boolean hasSelectMedia() {
        // Counts selected rows; every row on this page is a song.
        return ((AudioAdapter) mAdapter).getSelectItemNum() > 0;
    }

    @Override
    public void onBottomAction(int action) {
        // Same send and share path as AudioFragment: one push message per selected song, sizes
        // summed only for sharing, and multiSend from four messages on. Other actions go to the
        // base class.
        if (action == 2 || action == 3) {
            boolean isShare = isShareMode();

            long totalFile = 0;
            ArrayList<DmPushMessage> pushMessages = new ArrayList<>();
            ArrayList<DmAudio> audios = ((AudioAdapter) mAdapter).getSelectAudios();
            for (DmAudio audio : audios) {
                pushMessages.add(new DmPushMessage("audio", String.valueOf(audio.audioId), null, audio.getName()));
                if (isShare) {
                    totalFile += audio.length();
                }
            }

            boolean multiSend = pushMessages.size() >= 4;
            if (isShare) {
                bottomShareMedia(pushMessages.size(), 0, totalFile, audios.get(0).getName(), pushMessages, multiSend);
            } else {
                bottomSendMedia(pushMessages, multiSend, getAnimImageViewList(R.id.imageview_icon));
            }
        } else {
            super.onBottomAction(action);
        }
    }

    /**
     * Swaps in the artist for a reused page, then rebuilds the select view title and bottom bar
     * before refreshing.
     */
    public void resetArtist(DmArtist artist) {
        mArtist = artist;
        initSelectView();
        initBottomView();
        refresh();
    }
}
