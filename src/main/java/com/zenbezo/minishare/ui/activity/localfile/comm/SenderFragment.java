/*
 * Base class for fragments that hand selected file messages to the transfer layer. Direct sending
 * loads the messages into the shared PushManager through setPushMessage, plays a sound and then
 * starts the send. The send goes either to peers picked in a dialog or to all connected ones, and
 * sendAndFinishActivity also closes the host activity. Sharing instead stores its arguments in a
 * ShareModel, checks hotspot permissions and opens GroupStartActivity. The request code links a
 * later permission result in onActivityResult back to that stored model, and the radar page
 * follows the same pattern with its own code.
 */
package com.zenbezo.minishare.ui.activity.localfile.comm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import app.event.report.EventQueue;
import app.prompt.RoleState;
import trans.records.HistoryCache;
import trans.records.PushManager;
import app.transfer.Peer;
import app.transfer.SdkCore;

import com.brivanix.transfer.api.DmPushMessage;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.permission.PermissionGroup;
import com.zenbezo.minishare.ui.activity.group.GroupStartActivity;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.radar.RadarActivity;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.dialog.list.selectuser.SelectUserAdapter;
import com.zenbezo.minishare.ui.dialog.list.selectuser.SelectUserDialog;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送文件抽象类
 */
public abstract class SenderFragment extends BaseFragment {
    /**
     * 发送文件音效
     */
    private static MediaPlayer mMediaPlayer;


    /**
     * Arguments of the last shareMedia call, kept so the launch can be rebuilt in onActivityResult
     * when code 30865 returns OK; null until shareMedia runs.
     */
    private ShareModel mShareModel;
    /**
     * 发送动作回调
     */
    public interface SendCallback {
        /**
         * 发送成功
         */
        void onSuccess();
    }

    /**
     * 播放发送音乐
     * @param context
     */
    private static void playSendMusic(Context context) {
        // The player is created once and cached in the static field, so later sends reuse it; any
        // exception or error, including one from a failed create, is printed and swallowed so a
        // sound problem does not abort the send.
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = MediaPlayer.create(context, R.raw.dragthrow);
            }
            mMediaPlayer.start();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送给用户
     * @param messages 发送文件
     * @param messageState 发送状态
     * @param peers 发送给用户列表
     * @param isSendOnline 是否需要在线验证
     */
    private void sendDirectly(ArrayList<DmPushMessage> messages,
                                    boolean messageState,
                                    List<Peer> peers,
                                    boolean isSendOnline) {
        // The history cache is marked updated and the messages are loaded into PushManager before
        // sendAll is called, which receives only the online flag and the peer list; the sound is
        // skipped when the fragment has no context.
        HistoryCache historyCache = HistoryCache.getInstance();
        historyCache.setUpdated(true);
        this.setPushMessage(messages, messageState);
        //播放音效
        if (getContext() != null) {
            // The application context is passed so the long-lived static player is not created
            // from the activity context.
            playSendMusic(getContext().getApplicationContext());
        }
        PushManager.getInstance().sendAll(isSendOnline, peers);
    }

    /**
     * 启动组网页面
     * @param fileCount 文件个数
     * @param folderCount 文件夹个数
     * @param totalSize 文件大小
     * @param messages 文件消息
     * @param isSendOnline 是否在线验证
     */
    private void startGroupStartActivity(int fileCount,
                                    int folderCount,
                                    long totalSize,
                                    String title,
                                    ArrayList<DmPushMessage> messages,
                                    boolean isSendOnline) {
        // The shared sending list is replaced, not appended to, and the online flag is set in the
        // same locked block; counts and title travel separately as intent extras under fileCount,
        // folderCount, size and title.
        PushManager pushManager = PushManager.getInstance();
        synchronized (pushManager) {
            pushManager.sendingMessages.clear();
            pushManager.sendingMessages.addAll(messages);
            pushManager.sendTimed = isSendOnline;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("fileCount", fileCount);
        bundle.putInt("folderCount", folderCount);
        bundle.putLong("size", totalSize);
        bundle.putString("title", title);
        Intent intent = new Intent(getActivity(), GroupStartActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 链路断掉错误提示
     * @return boolean
     */
    private boolean tipLinkBreak() {
        // Returns true, after showing the link-broken message, when the SDK reports no connected
        // peers; callers treat true as a reason to stop.
        List<Peer> peers = SdkCore.getInstance().getPeers();
        if (peers.size() == 0) {
            VersionUtil.l0(R.string.comm_link_break);
            return true;
        }
        return false;
    }

    /**
     * 没有用户错误提示
     * @return boolean
     */
    private boolean tipNoUser() {
        // Same empty-peer check as tipLinkBreak, differing only in the message shown.
        List<Peer> peers = SdkCore.getInstance().getPeers();
        if (peers.size() == 0) {
            VersionUtil.l0(R.string.comm_no_user_to_send);
            return true;
        }
        return false;
    }
    /**
     * 去往雷达页面
     */
    public void gotoRadarActivity() {
        // When ensureFragmentPermissions returns false the page is not opened here, only later if
        // onActivityResult receives code 30867 with RESULT_OK.
        PermissionGroup permissionGroup = PermissionGroup.createWifiGroup(getContext());
        if (permissionGroup.ensureFragmentPermissions(this, 30867)) {
            EventQueue.recordEvent(getActivity(), "MS-100-0019");
            Intent intent = new Intent(getActivity(), RadarActivity.class);
            startActivity(intent);
        }
    }

    @Override
    abstract public int getLayoutId();

    /**
     * 分享模式
     */
    public boolean isShareMode() {
        // True only when this device holds the initiator role and LocalFileActivity is not showing
        // its group header.
        return RoleState.getInstance().isInitiator() && !LocalFileActivity.groupHeaderShown;
    }

    /**
     * 分享设置消息
     * @param messages 消息列表
     * @param messageState 消息状态
     */
    public void setSharedMessage(ArrayList<DmPushMessage> messages,
                                     boolean messageState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results act: 30867 repeats the radar launch of gotoRadarActivity, and
        // 30865 resumes the share saved by shareMedia, doing nothing if no model was stored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 30867:
                    EventQueue.recordEvent(getActivity(), "MS-100-0019");
                    Intent intent = new Intent(getActivity(), RadarActivity.class);
                    startActivity(intent);
                    break;
                case 30865:
                    ShareModel shareModel = this.mShareModel;
                    if (shareModel != null) {
                        this.startGroupStartActivity(
                                shareModel.fileCount,
                                shareModel.folderCount,
                                shareModel.totalSize,
                                shareModel.title,
                                shareModel.pushMessages,
                                shareModel.pickOnly);
                    }
            }
        }
    }
    /**
     * 选择用户发送
     * @param messages 文件消息列表
     * @param messageState 消息状态
     * @param isSendOnline 是否验证在线用户
     * @param callback 回调
     * @return 是否发送
     */
    public boolean selectUserAndSend(final ArrayList<DmPushMessage> messages,
                                         final boolean messageState,
                                         final boolean isSendOnline, final SendCallback callback) {
        // Returns false with a message when no peer is connected.
        if (this.tipNoUser()) {
            return false;
        }
        List<Peer> peers = SdkCore.getInstance().getPeers();
        // With more than one peer the user picks recipients in a dialog, and true is returned as
        // soon as it is shown, before anything is sent; pressing send with nobody selected sends
        // nothing and does not call the callback.
        if (peers.size() > 1) {
            final SelectUserAdapter adapter = new SelectUserAdapter(getActivity());
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectNum = adapter.getSelectNum();
                    if (selectNum > 0) {
                        sendDirectly(messages, messageState, adapter.getSelectItems(),
                                     isSendOnline);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }
            };
            SelectUserDialog.Builder builder = new SelectUserDialog.Builder(getActivity());
            builder.setTitle(R.string.localfile_selectuser);
            builder.cancelable = true;
            builder.setLeftButton(R.string.comm_cancel, null);
            builder.setRightButton(R.string.comm_send, onClickListener);
            builder.adapter = adapter;
            SelectUserDialog dialog = new SelectUserDialog(builder, null);
            dialog.show();
        } else {//直接发送，不需要选择用户对话框
            // With exactly one peer the messages go to it without a dialog and the callback runs
            // at once.
            this.sendDirectly(messages, messageState, peers, isSendOnline);
            if (callback != null) {
                callback.onSuccess();
            }
        }
        return true;
    }

    /**
     * 发送文件并finish Activity
     * @param msgs 文件列表
     * @param sendOnlinyAfterFailed 是否在线验证
     * @return boolean
     */
    public boolean sendAndFinishActivity(ArrayList<DmPushMessage> msgs, boolean sendOnlinyAfterFailed) {
        // Repeats the steps of sendDirectly but calls PushManager.send(false) without a peer list
        // and then finishes the host activity; returns false without sending when no peer is
        // connected.
        if (this.tipLinkBreak()) {
            return false;
        }
        HistoryCache historyCache = HistoryCache.getInstance();
        historyCache.setUpdated(true);
        this.setPushMessage(msgs, sendOnlinyAfterFailed);
        if (getContext() != null) {
            playSendMusic(getContext().getApplicationContext());
        }
        PushManager.getInstance().send(false);
        if (this.getActivity() != null) {
            this.getActivity().finish();
        }
        return true;
    }

    /**
     * 设置文件信息列表
     * @param msgs 文件信息列表
     * @param sendOnlinyAfterFailed 是否在线验证
     */
    public void setPushMessage(ArrayList<DmPushMessage> msgs, boolean sendOnlinyAfterFailed) {
        // The pending list is replaced by a fresh one rather than cleared; the timestamp flag is
        // reset to false and set to the caller's value only after the messages are added, and
        // state is set to 1 last, outside any lock. Example: two calls with 3 and then 2 messages
        // leave 2 pending, not 5.
        PushManager pushManager = PushManager.getInstance();
        synchronized (pushManager) {
            pushManager.timestampEnabled = false;
            pushManager.pendingMessages = new ArrayList<>();
        }
        pushManager = PushManager.getInstance();
        synchronized (pushManager) {
            pushManager.pendingMessages.addAll(msgs);
        }
        pushManager = PushManager.getInstance();
        synchronized (pushManager) {
            pushManager.timestampEnabled = sendOnlinyAfterFailed;
        }
        PushManager.getInstance().state = 1;
    }

    /**
     * 分享文件
     * @param fileCount 文件
     * @param folderCource 文件夹
     * @param totalSize 大小
     * @param title 标题
     * @param messages 文要消息列表
     * @param isSendOnline 是否在线验证
     */
    public void shareMedia(int fileCount,
                               int folderCource,
                               long totalSize,
                               String title,
                               ArrayList<DmPushMessage> messages,
                               boolean isSendOnline) {
        // The model is saved before the permission check so onActivityResult can rebuild the same
        // launch; isSendOnline is stored as pickOnly and handed back as the online flag.
        ShareModel shareModel = new ShareModel();
        this.mShareModel = shareModel;
        shareModel.fileCount = fileCount;
        shareModel.folderCount = folderCource;
        shareModel.totalSize = totalSize;
        shareModel.title = title;
        shareModel.pushMessages = messages;
        shareModel.pickOnly = isSendOnline;

        EventQueue.recordEvent(getActivity(), "MS-100-0027");

        //设置自己为发送方
        RoleState.getInstance().setInitiatorRole();

        // The initiator role is already set here, so the role half of isShareMode holds even while
        // the launch waits for a permission result.
        PermissionGroup permissionGroup = PermissionGroup.createHotspotGroup(getContext());
        if (permissionGroup.ensureFragmentPermissions(this, 30865)) {
            this.startGroupStartActivity(fileCount, folderCource, totalSize, title, messages, isSendOnline);
        }
    }
    /**
     * Plain holder for shareMedia's arguments between the permission request and its result.
     */
    public static class ShareModel {
        public int fileCount;
        public int folderCount;
        public long totalSize;
        public String title;
        public ArrayList<DmPushMessage> pushMessages;
        public boolean pickOnly;
    }
}
