/*
 * Lists the videos from AppHelper.getVideos() with multi-select and turns the bottom bar's actions
 * into sending, sharing, returning a chat selection or broadcasting chat messages. The "ischat"
 * and "type" arguments, read in initData, change what action 6 does. In chat mode it returns the
 * selected paths to the calling activity; otherwise it builds one group chat message per video.
 * The fragment also jumps to the located file when LocationFileManager reports type 2, and it
 * clears the selection when the pager switches.
 */
package com.zenbezo.minishare.ui.activity.localfile.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.transfer.Peer;
import app.connection.DeviceHolder;
import app.chat.state.ChatMessage;
import app.localfile.select.PagerSwitcher;
import app.localfile.select.SelectMediaChecker;
import app.event.job.AppHelper;
import device.identity.NetworkUtil;
import user.account.UserSession;
import image.cache.ImageCaches;

import com.brivanix.transfer.api.DmPushMessage;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.file.media.video.DmVideo;
import com.zenbezo.minishare.ui.activity.groupchat.GroupChatViewModel;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.localfile.comm.LocationFileFragment;
import com.zenbezo.minishare.ui.activity.localfile.comm.SpecialSwitchAdapter;
import com.zenbezo.minishare.ui.activity.localfile.locationfile.LocationFileManager;
import com.zenbezo.minishare.ui.base.adapter.multiselect.BaseMultiSelectAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoFragment extends LocationFileFragment<DmVideo> implements PagerSwitcher, SelectMediaChecker {
    /**
     * Set from the "ischat" argument. When true, the bottom bar gets action 6 in the middle and
     * action 0 on the left.
     */
    public boolean isChat;
    /**
     * Read from the "type" argument, default 0, and passed back unchanged in the chat selection
     * result.
     */
    public int type;

    @Override
    public void deleteThumbCache(File file) {
        ImageCaches.getVideoCache().remove(file);
    }

    @Override
    public BaseMultiSelectAdapter<DmVideo> getAdapter() {
        return new VideoAdapter(getActivity(), mSelectMode);
    }

    @Override
    public ArrayList<DmVideo> getMedia() {
        return AppHelper.getVideos();
    }

    @Override
    public String getSelectViewTitle() {
        // Shows a count of 0 while mAdapter is null.
        return String.format(getString(R.string.localfile_video_num), mAdapter != null ? mAdapter.getCount() : 0);
    }

    @Override
    public boolean hasSelectMedia() {
        return mAdapter != null && mAdapter.getSelectNum() > 0;
    }

    @Override
    public void initData() {
        super.initData();
        // Without arguments, isChat stays false and type stays 0.
        if (getArguments() != null) {
            isChat = getArguments().getBoolean("ischat");
            type = getArguments().getInt("type", 0);
        }
        if (isChat) {
            mBottomView.setMiddleAction(6);
            mBottomView.setLeftAction(0);
        }
        ((VideoAdapter) mAdapter).setOnSpecialSelectAdapterListener(new SpecialSwitchAdapter.OnSpecialSelectListener() {
            @Override
            public void onSpecialSelect() {
                VideoFragment.this.refreshUI();
            }
        });
    }

    @Override
    public void initEmptyView() {
        mEmptyView.setTitle(String.format(getString(R.string.comm_empty_title), getString(R.string.comm_video)));
        mEmptyView.setDesc(String.format(getString(R.string.localfile_empty_desc), getString(R.string.comm_video)));
        mEmptyView.setImage(R.mipmap.ic_comm_video_grey);
    }

    @Override
    public void initView() {
        super.initView();
        View rootView = getView();
        if (rootView == null) {
            return;
        }
    }

    @Override
    public boolean isList() {
        return true;
    }

    @Override
    public void onBottomAction(int action) {
        if (isChat) {
            // In chat mode, action 6 puts the selected paths under "file_select_result" together
            // with "type" and finishes with RESULT_OK. With nothing selected it returns without
            // finishing. Other actions fall through to the handling below.
            if (action == 6) {
                ArrayList<String> select = new ArrayList<>();
                List<DmVideo> selectItems = mAdapter.getSelectItems();
                if (selectItems.size() > 0) {
                    for (DmVideo file : selectItems) {
                        select.add(file.getPath());
                    }
                    Intent data = new Intent();
                    data.putStringArrayListExtra("file_select_result", select);
                    data.putExtra("type", type);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
                return;
            }
        }
        // Actions 2 and 3 build a "video" DmPushMessage for each selected item, carrying its size
        // and name. In share mode, the summed byte length and the first item's name go to
        // bottomShareMedia. Otherwise the list and the row icon views go to bottomSendMedia.
        if (action == 2 || action == 3) {
            boolean isShareMode = isShareMode();
            ArrayList<DmPushMessage> list = new ArrayList<>();
            long totalSize = 0;
            for (DmVideo video : mAdapter.getSelectItems()) {
                list.add(new DmPushMessage("video", String.valueOf(video.size), null, video.getName()));
                if (isShareMode) {
                    totalSize += video.length();
                }
            }
            if (isShareMode) {
                bottomShareMedia(list.size(), 0, totalSize, mAdapter.getSelectItems().get(0).getName(), list, false);
            } else {
                bottomSendMedia(list, false, getAnimImageViewList(R.id.imageview_icon));
            }
        } else if (action == 6) {
            if (getActivity() != null) {
                GroupChatViewModel viewModel = new ViewModelProvider(getActivity()).get(GroupChatViewModel.class);
                List<DmVideo> videos = mAdapter.getSelectItems();
                // The sender name and local address are read once and reused for every message in
                // the loop.
                String currentUserId2 = UserSession.getInstance().getProfile().displayName;
                String currentDeviceId2 = NetworkUtil.getLocalAddress();
                for (DmVideo video : videos) {
                    Peer localPeer = DeviceHolder.localDevice;
                    String jsonString = "";
                    // If building the JSON throws, the message is still sent with an empty body,
                    // because jsonString is assigned only after toString succeeds.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        String path = video.getPath();
                        jsonObject.put("path", viewModel.buildMessage(localPeer, "video", path, false, false));
                        // The thumb entry reuses buildMessage with the video's size string where
                        // the path goes, and with the last flag set to true.
                        jsonObject.put("thumb", viewModel.buildMessage(localPeer, "video", String.valueOf(video.size), false, true));
                        jsonObject.put("title", video.getName());
                        jsonObject.put("size", video.length());
                        jsonObject.put("item", viewModel.videoToJson(video));
                        jsonString = jsonObject.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    viewModel.sendToAllUsers(new ChatMessage(
                            3,
                            1,
                            jsonString,
                            currentUserId2,
                            currentDeviceId2,
                            1,
                            "",
                            ""
                    ));
                }
            }
            backToChatFragment();
        } else {
            super.onBottomAction(action);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared video thumbnail cache is cleared only when LocalFileActivity.isSingleInstance
        // is set.
        if (LocalFileActivity.isSingleInstance) {
            ImageCaches.getVideoCache().clear();
        }
    }

    @Override
    public synchronized void onLocationFile() {
        // Type 2 means every located path is in the video list. The provider finds an adapter
        // position by looking up a DmVideo with that path and size 0.
        if (LocationFileManager.INSTANCE.getLocationType() == 2) {
            locationFile(new ItemIndexProvider() {
                @Override
                public int indexOf(String path) {
                    return mAdapter.getDataPos(new DmVideo(path, 0L));
                }
            });
        }
    }

    @Override
    public void onSelectBack() {
        hideFragment(this, 2);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    @Override
    public void switchPager() {
        // Leaving this page drops its selection, so the selection does not carry over to another
        // page.
        super.clearSelectState();
    }
}
