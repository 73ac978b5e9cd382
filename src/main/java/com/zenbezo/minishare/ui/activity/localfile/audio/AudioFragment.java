/*
 * Shows the device's audio either as a song list or grouped by artist, depending on the select
 * view's switch, and acts on the selection through the bottom bar. getMedia builds the rows for
 * the current mode. Switching modes clears the selection and data before reloading, because
 * AudioAdapter reads the type of its first row to interpret the whole list. Tapping an artist
 * opens a SubAudioFragment for that artist in the fragment container; the page is reused across
 * taps, and back presses close it before leaving this page. Bottom actions delete, send or share
 * the selected songs, post them to the group chat, or, in chat mode, return their paths to the
 * calling activity.
 */
package com.zenbezo.minishare.ui.activity.localfile.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.chat.state.ChatMessage;
import app.connection.DeviceHolder;
import app.event.job.AppHelper;
import app.localfile.select.PagerSwitcher;
import app.localfile.select.SelectMediaChecker;
import app.transfer.Peer;
import c.f.b.c.sort.ArtistComparator;
import device.identity.NetworkUtil;
import image.cache.ImageCaches;
import user.account.UserSession;

import com.brivanix.transfer.api.DmPushMessage;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.file.media.audio.DmArtist;
import com.zenbezo.minishare.manager.file.media.audio.DmAudio;
import com.zenbezo.minishare.ui.activity.groupchat.GroupChatViewModel;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.localfile.comm.LocationFileFragment;
import com.zenbezo.minishare.ui.activity.localfile.comm.MediaFragment;
import com.zenbezo.minishare.ui.activity.localfile.comm.SpecialSwitchAdapter;
import com.zenbezo.minishare.ui.activity.localfile.locationfile.LocationFileManager;
import com.zenbezo.minishare.ui.base.adapter.multiselect.BaseMultiSelectAdapter;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class AudioFragment extends LocationFileFragment<Object> implements PagerSwitcher, SelectMediaChecker {

    /**
     * Artist detail page, created on the first artist tap and reused afterwards; null until then.
     */
    private SubAudioFragment mSubAudioFragment;
    /**
     * Read from the "ischat" argument. When true, action 6 returns the selected paths to the
     * caller instead of posting to the group chat.
     */
    public boolean isChat;
    /**
     * Passed back unchanged in the result intent of the chat branch.
     */
    public int type;

    @Override
    public void initData() {
        super.initData();
        if (getArguments() != null) {
            isChat = getArguments().getBoolean("ischat");
            type = getArguments().getInt("type", 0);
        }
        // Chat mode puts action 6 in the middle slot and action 0 on the left.
        if (isChat) {
            mBottomView.setMiddleAction(6);
            mBottomView.setLeftAction(0);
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
        super.onViewCreated(view, savedInstanceState);
        // Reloads when the media store's external audio content changes.
        registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void initEmptyView() {
        // The title and description name songs or artists according to the current mode; the image
        // is the same for both.
        mEmptyView.setTitle(String.format(getString(R.string.comm_empty_title), getString(isAudioList() ? R.string.comm_audio : R.string.localfile_audio_artist)));
        mEmptyView.setDesc(String.format(getString(R.string.localfile_empty_desc), getString(isAudioList() ? R.string.comm_audio : R.string.localfile_audio_artist)));
        mEmptyView.setImage(isAudioList() ?  R.mipmap.ic_comm_audio_grey :  R.mipmap.ic_comm_audio_grey);
    }

    @Override
    public void initView() {
        super.initView();
        mSelectView.setSwitchImageView(R.mipmap.ic_localfile_audio_state_song, R.mipmap.ic_localfile_audio_state_artist);
    }

    private boolean isAudioList() {
        // The initial switch state means the song list; the other state means the artist grouping.
        return mSelectView.isInitSwitchState();
    }

    private void hideArtistFragment() {
        hideFragment(mSubAudioFragment, 2);
    }

    @Override
    public void deleteThumbCache(File file) {
        ImageCaches.getAudioCache().remove(file);
    }

    @Override
    public BaseMultiSelectAdapter<Object> getAdapter() {
        // Top-level adapter, so song subtitles show both artist and album.
        return new AudioAdapter(getActivity(), mSelectMode) {
            @Override
            public boolean isInSubAudioFragment() {
                return false;
            }
        };
    }

    @Override
    public ArrayList<Object> getMedia() {
        final ArrayList<Object> medias = new ArrayList<>();
        if (isAudioList()) {
            ArrayList<DmAudio> audios = AppHelper.getAudioList();
            // Song mode returns every song, sorted with sort mode 0.
            AppHelper.sortAudio(audios, 0);
            return new ArrayList<Object>(audios);
        }
        // group the audios by artist
        for (DmAudio audio : AppHelper.getAudioList()) {
            String artistName = audio.artist;
            long artistId = audio.artistId;
            DmArtist artist = new DmArtist(artistName, artistId);
            int pos = medias.indexOf(artist);
            if (pos >= 0) {
                artist = (DmArtist)medias.get(pos);
                artist.audios.add(audio);
                artist.audioIds.add(audio.albumId);
            } else {
                artist.audios.add(audio);
                artist.audioIds.add(audio.albumId);
                medias.add(artist);
            }
        }

        // Groups are ordered by ArtistComparator, using a collator for the Chinese locale.
        Collator inst = Collator.getInstance(Locale.CHINA);
        Collections.sort(medias, new ArtistComparator(inst));
        return new ArrayList<Object>(medias);
    }

    @Override
    public boolean isList() {
        return true;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public String getSelectViewTitle() {
        if (isAudioList()) {
            // Counts rows, so in artist mode the title shows the number of artists, not songs.
            return String.format(getString(R.string.localfile_audio_num), mAdapter != null ? mAdapter.getCount() : 0);
        } else {
            return String.format(getString(R.string.localfile_audio_artist_num), mAdapter != null ? mAdapter.getCount() : 0);
        }
    }

    @Override
    public boolean hasSelectMedia() {
        if (mAdapter == null) {
            return false;
        }
        // check if has selected
        return ((AudioAdapter) mAdapter).getSelectItemNum() > 0;
    }

    @Override
    public void onSwitchState(boolean isOn) {
        // The selection and data are cleared before refresh, so rows of the previous kind are
        // never mixed with the new ones.
        initEmptyView();
        mLoadingTextView.setVisibility(View.VISIBLE);
        mBottomView.hide();
        mAdapter.disSelectAll();
        mAdapter.setData(new ArrayList<Object>());
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isAudioList()) {
            super.onItemClick(parent, view, position, id);
        } else {
            // Artist mode: an existing detail page found by its tag is pointed at the new artist
            // through resetArtist. Otherwise a new page receives the artist and this page's select
            // mode as arguments.
            DmArtist artist = (DmArtist)mAdapter.getItem(position);
            Fragment fragment = mFragmentManager.findFragmentByTag("fragment_tag_subaudio");
            if (fragment != null) {
                mSubAudioFragment = (SubAudioFragment)fragment;
                mSubAudioFragment.resetArtist(artist);
            } else {
                mSubAudioFragment = new SubAudioFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(SubAudioFragment.ARG_ARTIST, artist);
                bundle.putInt("arg_select_mode", mSelectMode);
                mSubAudioFragment.setArguments(bundle);
            }
            // The back listener is set on every open, and showFragment displays the page in the
            // fragment container.
            mSubAudioFragment.setOnMediaFragmentListener(new MediaFragment.SelectBackListener() {
                @Override
                public void onBack() {
                    hideArtistFragment();
                }
            });
            showFragment(R.id.layout_fragment, mSubAudioFragment, 0);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long presses in artist mode are consumed and do nothing.
        if (!isAudioList()) {
            return true;
        }
        return super.onItemLongClick(parent, view, position, id);
    }

    @Override
    public boolean onBackPressed() {
        // An open artist page handles back first. If it does not consume the press, the page is
        // hidden, and the press counts as handled either way.
        if (isFragmentShow(mSubAudioFragment)) {
            if (mSubAudioFragment.onBackPressed()) {
                return true;
            }
            hideArtistFragment();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onSelectBack() {
        // Hides this whole page when the select view's back is used.
        hideFragment(this, 2);
    }

    @Override
    public void onLocationFile() {
       int locationFileType = LocationFileManager.INSTANCE.getLocationType();
        // Locating a file runs only in song mode and for location type 1. The row index comes from
        // getDataPos, given a DmAudio built from the path.
        if (mSelectView.isInitSwitchState() && locationFileType == 1) {
            locationFile(new LocationFileFragment.ItemIndexProvider() {
                @Override
                public int indexOf(String path) {
                    int p = mAdapter.getDataPos(new DmAudio(path));
                    return p;
                }
            });
        }
    };

    @Override
    public void onBottomAction(int action) {
        // In chat mode, action 6 returns the selected song paths to the caller and finishes the
        // activity. Nothing happens when the selection is empty. This is an exclusive branch:
        // execution does not continue into the action chain below.
        if (isChat && action == 6) {
            ArrayList<String> selectPathList = new ArrayList<>();
            ArrayList<DmAudio> audios = ((AudioAdapter) mAdapter).getSelectAudios();
            if (new ArrayList<>(audios).size() > 0) {
                for (DmAudio media : new ArrayList<>(audios)) {
                    selectPathList.add(media.getPath());
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("file_select_result", selectPathList);
                intent.putExtra("type", type);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
            return;
        }

        if (action == 1) {
            // Delete works on all selected songs, with artists expanded, and drops each removed
            // file's thumbnail from the audio cache.
            bottomDeleteMedia(new MediaFragment.MediaDataSource() {

                @Override
                public ArrayList<File> getFiles() {
                    return ((AudioAdapter)mAdapter).getSelectFiles();
                }

                @Override
                public void removeFile(File file) {
                    deleteThumbCache(file);
                }
            });
        }
        else if (action == 2 || action == 3) {
            // Send and share build one push message per selected song, keyed by its audio id; file
            // sizes are summed only for sharing.
            boolean isShare = isShareMode();

            long totalFile = 0;
            ArrayList<DmPushMessage> pushMessages = new ArrayList<>();
            ArrayList<DmAudio> audios = ((AudioAdapter)mAdapter).getSelectAudios();
            for (DmAudio audio : new ArrayList<>(audios)) {
                pushMessages.add(new DmPushMessage("audio", String.valueOf(audio.audioId), null, audio.getName()));
                if (isShare) {
                    totalFile += audio.length();
                }
            }

            // Example: three messages give false and four give true.
            boolean multiSend = pushMessages.size() >= 4;
            if (isShare) {
                bottomShareMedia(pushMessages.size(), 0, totalFile, audios.get(0).getName(), pushMessages, multiSend);
            } else {
                // Row icons are passed for the send animation only in song mode. Artist rows have
                // their icon hidden, so 0 is passed instead.
                bottomSendMedia(pushMessages, multiSend, getAnimImageViewList(isAudioList() ? R.id.imageview_icon : 0));
            }
        } else if (action == 6) {
            Iterable<DmAudio> audios = ((AudioAdapter) mAdapter).getSelectAudios();
            if (getActivity() != null) {
                // Without chat mode, action 6 posts each selected song to the group chat through
                // the activity-scoped GroupChatViewModel, with the user's display name and this
                // device's id.
                GroupChatViewModel vm = new ViewModelProvider(getActivity()).get(GroupChatViewModel.class);
                Objects.requireNonNull(vm);
                Intrinsics.checkNotNullParameter(audios, "audios");
                String profile = UserSession.getInstance().getProfile().displayName;
                String c2 = NetworkUtil.getDeviceId();
                for (DmAudio audio : audios) {
                    Objects.requireNonNull(vm.sdk);
                    Peer peer = DeviceHolder.localDevice;
                    String str;
                    // The payload JSON holds the path and thumbnail messages built by the view
                    // model, the name, the size and the song's own JSON. If any step throws, the
                    // message is still sent with an empty payload.
                    JSONObject jSONObject = new JSONObject();
                    try {
                        Intrinsics.checkNotNullExpressionValue(peer, "userHandle");
                        String path = audio.getPath();
                        Intrinsics.checkNotNullExpressionValue(path, "audio.path");
                        jSONObject.put("path", vm.buildMessage(peer,"audio", path, false, false));
                        jSONObject.put("thumb", vm.buildMessage(peer,"audio", String.valueOf(audio.audioId), false, true));
                        jSONObject.put("title", audio.getName());
                        jSONObject.put("size", audio.length());
                        jSONObject.put("item", vm.audioToJson(audio));
                        str = jSONObject.toString();
                        Intrinsics.checkNotNullExpressionValue(str, "jsonObject.toString()");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        str = "";
                    }
                    vm.sendToAllUsers(new ChatMessage(4, 1, str, profile, c2, 1, "", ""));
                }
            }
            // Returns to the chat page even when no activity was attached and nothing was sent.
            backToChatFragment();
        } else {
            super.onBottomAction(action);
        }
    }

    @Override
    public void switchPager() {
        // Clears the selection only on the visible page: the artist page when it is shown, this
        // page otherwise.
        if (isFragmentShow(mSubAudioFragment)) {
            mSubAudioFragment.clearSelectState();
        } else {
            super.clearSelectState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The shared audio thumbnail cache is emptied only when LocalFileActivity.isSingleInstance
        // is set.
        if (LocalFileActivity.isSingleInstance ) {
            ImageCaches.getAudioCache().clear();
        }
    }
}
