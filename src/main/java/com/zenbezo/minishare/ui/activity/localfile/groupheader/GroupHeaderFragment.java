/*
 * Shows the local user's avatar and a horizontal strip of peer avatars for a group connection, and
 * reacts to connection events and transfer progress. The connection listener registered in
 * initData calls refresh() on peer changes, and leaves the group on a kick-out message or a
 * WIFI_START to IDLE transition. A throttled handler rebuilds the avatar strip from the current
 * peer list, and leaves the group when that list is empty and the state calls for it. A download
 * task manager's snapshot listener draws per-peer progress; when nothing failed it broadcasts a
 * result summary and reports the state to the host activity through TransferStateListener.
 * exitGroup runs its work only once, guarded by the finished flag, and onDestroy removes every
 * listener that initData registered.
 */
package com.zenbezo.minishare.ui.activity.localfile.groupheader;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import app.transfer.ConnectionListener;
import app.transfer.Peer;
import app.transfer.SdkCore;
import app.connection.DeviceHolder;
import app.chat.state.ChatStore;
import app.localfile.header.DownloadTaskManager;
import app.localfile.header.HeaderBackListener;
import app.transfer.bar.TransSessionHolder;
import app.boot.AppContext;
import app.scan.IntentManager;
import app.event.job.AppHelper;
import app.transfer3.TransferLogReader;
import app.ui.throttle.ThrottledHandler;
import image.cache.ImageCaches;
import trans.records.HistoryCache;
import c.f.b.c.event.EventDispatcher;
import c.f.b.c.event.listener.EventListener;
import app.message.ResultMessage;
import app.crash.Logger;
import user.account.UserSession;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.sdk.api.DmSDKState;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.group.GroupStartActivity;
import com.zenbezo.minishare.ui.activity.groupchat.GroupChatActivity;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.trans.TransActivity;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.view.groupheader.GroupHeaderView;
import com.zenbezo.minishare.ui.view.stringsview.DmButton;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class GroupHeaderFragment extends BaseFragment {
    public static final int DEFAULT_FLAG = 0;
    public SdkCore connectionManager;
    public DownloadTaskManager transferManager;
    public GroupHeaderView selfHeader;
    public ImageView linkImage;
    public DmTextView waitTipView;
    public HorizontalScrollView headerScrollView;
    public LinearLayout headersLayout;
    /**
     * Set by the first exitGroup call, so later calls from dialogs, listeners or the handler do
     * nothing.
     */
    public boolean finished = false;
    /**
     * Set when the SDK reports code 106; it stops exitGroup from finishing the activity, so the
     * shown dialog decides what happens next.
     */
    public boolean linkShutdown = false;
    /**
     * Becomes true on the first transfer snapshot; exitGroup combines it with the channel check to
     * decide whether to open TransActivity.
     */
    public boolean transfered = false;
    public ImageView chatEntryImage;
    /**
     * Stays null if there is no activity in initView or the asset fails to load; the chat observer
     * would then set a null drawable.
     */
    public GifDrawable chatIconGif;

    public ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onStateChanged(DmConnectionState dmConnectionState, DmConnectionState dmConnectionState2) {
            // Only this exact transition leaves the group; other state changes are ignored here.
            if (dmConnectionState == DmConnectionState.STATE_WIFI_START && dmConnectionState2 == DmConnectionState.STATE_IDLE) {
                GroupHeaderFragment.exitGroup(GroupHeaderFragment.this);
                Log.d("scott", "prestate : " + dmConnectionState + "   curState : " + dmConnectionState2);
            }
        }

        @Override
        public void onObjectReceived(JSONObject jSONObject) {
            ResultMessage resultMessage = VersionUtil.parseMessage(jSONObject);
            // Messages that VersionUtil cannot parse are dropped without any effect.
            if (resultMessage == null) {
                return;
            }
            String message = "GroupHeader message" + jSONObject;
            // Code 1002 means this device was removed from the group: a toast is shown, then the
            // group is left.
            if (resultMessage.code == 1002) {
                VersionUtil.showToast(R.string.toast_kickout);
                GroupHeaderFragment.exitGroup(GroupHeaderFragment.this);
            }
        }

        @Override
        public void onSdkStateChanged(int i, DmSDKState dmSDKState, int i2) {
            // Only a third argument of 106 is handled; the dialog has just a cancel button, whose
            // HeaderBackListener takes over because exitGroup will no longer finish the activity.
            if (i2 == 106) {
                GroupHeaderFragment.this.linkShutdown = true;
                MessageDialog.MessageBuilder messageBuilder = new MessageDialog.MessageBuilder(GroupHeaderFragment.this.getActivity());
                messageBuilder.setTitle(R.string.comm_tip);
                messageBuilder.setMessageResource(R.string.link_shutdown_by_wlan_assistant);
                messageBuilder.setLeftButton(R.string.comm_cancel, new HeaderBackListener(GroupHeaderFragment.this));
                messageBuilder.create().show();
            }
        }

        @Override
        public void onPeerFound(Peer peer) {
            // A toast names the peer unless it is this user, and only while the SDK is started;
            // any exception in this lookup is printed and swallowed, so refresh still runs.
            try {
                if (!peer.profile.imei.equals(UserSession.getInstance().getUserInfo().userId) && SdkCore.isStarted()) {
                    VersionUtil.showTextToast(peer.profile.displayName + " " + AppContext.app.getResources().getString(R.string.group_user_exit));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            GroupHeaderFragment.this.refresh();
        }

        @Override
        public void onPeerUpdated(Peer peer, int i) {
            // Avatar details are cached in HistoryCache under the peer's imei before the strip is
            // rebuilt.
            HistoryCache.getInstance().save(peer.profile.imei, peer.getAvatarUrl(), peer.getCacheKey(), peer.profile.osType);
            GroupHeaderFragment.this.refresh();
        }
    };

    @Override
    public void initData() {
        super.initData();
        this.connectionManager = SdkCore.getInstance();
        // Registered here and removed in onDestroy; the listener callbacks use views bound in
        // initView.
        this.connectionManager.addListener(this.connectionListener);
        Peer localPeer = DeviceHolder.localDevice;
        this.selfHeader.setDmUserHandle(localPeer);
        this.transferManager = new DownloadTaskManager();
        TransSessionHolder sessionHolder = TransSessionHolder.getInstance();
        // The session holder's manager gets its own listener as well; onDestroy unregisters it and
        // clears its tasks.
        sessionHolder.transferManager.registerListener(sessionHolder.listener);
        this.transferManager.registerListener(new DownloadTaskManager.SnapshotListener() {
            @Override
            public void onSnapshot(DownloadTaskManager.Snapshot snapshot) {
                // When no task failed overall, all tasks are cleared; the per-peer stats below
                // still come from this snapshot.
                if (snapshot.total.failedCount == 0) {
                    GroupHeaderFragment.this.transferManager.clearTasks();
                }
                GroupHeaderFragment.this.transfered = true;
                int childCount = GroupHeaderFragment.this.headersLayout.getChildCount();
                // 0 and 8 are View.VISIBLE and View.GONE; the strip is hidden when it has no
                // avatars.
                GroupHeaderFragment.this.headerScrollView.setVisibility(childCount > 0 ? 0 : 8);
                for (int i = 0; i < childCount; i++) {
                    GroupHeaderView groupHeaderView = (GroupHeaderView) GroupHeaderFragment.this.headersLayout.getChildAt(i);
                    String str = groupHeaderView.getUserHandle().profile.imei;
                    // Stats are looked up by the peer's imei, which is the group key used by the
                    // task manager.
                    DownloadTaskManager.GroupStats groupStats = snapshot.groups.get(str);
                    if (groupStats != null) {
                        if (groupStats.failedCount != 0) {
                            // A peer with failures shows its progress with the last flag false,
                            // and its tasks stay visible.
                            groupHeaderView.showProgress(true, groupStats.getProgress(), false);
                        } else {
                            DownloadTaskManager downloadTaskManager = GroupHeaderFragment.this.transferManager;
                            // For a peer with no failures, every task whose groupKey matches the
                            // peer is marked hidden before the progress is drawn with the flag
                            // true.
                            for (int i2 = 0; i2 < downloadTaskManager.tasks.size(); i2++) {
                                DownloadTaskManager.TaskInfo valueAt = downloadTaskManager.tasks.valueAt(i2);
                                if (TextUtils.equals(str, valueAt.groupKey)) {
                                    valueAt.hidden = true;
                                }
                            }
                            groupHeaderView.showProgress(true, groupStats.getProgress(), true);
                        }
                    } else {
                        // A peer without stats in this snapshot has its progress indicator turned
                        // off.
                        groupHeaderView.showProgress(false, 0, false);
                    }
                }
                // The summary needs an attached activity, and that activity must implement
                // TransferStateListener or the cast below throws.
                if (GroupHeaderFragment.this.getActivity() != null) {
                    if (snapshot.total.failedCount == 0) {
                        Context context = GroupHeaderFragment.this.getContext();
                        String formatFileSize = Formatter.formatFileSize(context, snapshot.total.progressBytes);
                        // split the formatted size into its number and unit parts
                        int i3;
                        // The scan stops at the first character that is neither a digit nor a dot.
                        // For "1.5 MB" it stops at index 3, giving "1.5" and " MB" with the
                        // leading space kept; a string that starts with a letter gives an empty
                        // number part.
                        for (i3 = 0; i3 < formatFileSize.length(); i3++) {
                            char charAt = formatFileSize.charAt(i3);
                            if ((charAt > '9' || charAt < '0') && charAt != '.') {
                                break;
                            }
                        }
                        String str2 = "KB";
                        String str3;
                        try {
                            str3 = formatFileSize.substring(0, i3);
                            str2 = formatFileSize.substring(i3);
                        } catch (Exception e) {
                            str3 = "0";
                        }
                        // Elapsed milliseconds become whole seconds. For example, 125000 ms gives
                        // 125 s, which is 2 minutes and 5 seconds; anything over 300 s sets j to
                        // -1 to pick the long-duration message.
                        long j = snapshot.elapsed / 1000;
                        long j2 = 0;
                        long j3 = 0;
                        if (j <= 300) {
                            j2 = j / 60;
                            j3 = j % 60;
                            // A sub-second transfer, such as 400 ms, rounds to 0 s and is shown as
                            // 1 second, so the text never reads zero.
                            if (j2 == 0 && j3 == 0) {
                                j3 = 1;
                            }
                        } else {
                            j = -1;
                        }
                        Intent intent = new Intent();
                        intent.setAction("transfer.state.act");
                        // With no completed task the broadcast carries a failure result and the
                        // fail string, and no size or time.
                        if (snapshot.total.doneCount == 0) {
                            String string = context.getString(R.string.trans_bar_result_fail);
                            intent.putExtra("result", false);
                            intent.putExtra("res_string", string);
                        } else {
                            // Over 300 s selects succ_3, one minute or more selects succ_2, and
                            // otherwise succ; each template then has its placeholders filled
                            // below.
                            String string2 = j == -1 ? context.getString(R.string.trans_bar_result_succ_3) : j2 > 0 ? context.getString(R.string.trans_bar_result_succ_2) : context.getString(R.string.trans_bar_result_succ);
                            // {cnt} takes extraCount, not doneCount; {size} and {unit} come from
                            // the split formatted size.
                            String replace = string2.replace("{cnt}", String.valueOf(snapshot.total.extraCount));
                            String replace2 = replace.replace("{size}", str3).replace("{unit}", str2).replace("{sec}", String.valueOf(j3)).replace("{min}", String.valueOf(j2));
                            intent.putExtra("result", true);
                            intent.putExtra("res_string", replace2);
                        }
                        // The broadcast goes out through the application context with action
                        // "transfer.state.act"; the host is then told state 1 and the method
                        // returns, while a snapshot with failures reports state 0 instead.
                        AppContext.app.sendBroadcast(intent);
                        ((TransferStateListener) GroupHeaderFragment.this.getActivity()).setTransferState(1);
                        return;
                    }
                    ((TransferStateListener) GroupHeaderFragment.this.getActivity()).setTransferState(0);
                }
            }
        });
        // Observed with the fragment as lifecycle owner: true shows the animated GIF, and null or
        // false shows the static chat icon.
        ChatStore.INSTANCE.getShowEmpty().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object obj) {
                Boolean bool = (Boolean) obj;
                if (bool == null || !bool.booleanValue()) {
                    GroupHeaderFragment.this.chatEntryImage.setImageResource(R.drawable.navbar_icon_chat);
                } else {
                    GroupHeaderFragment.this.chatEntryImage.setImageDrawable(GroupHeaderFragment.this.chatIconGif);
                }
            }
        });
    }

    @Override
    public void initRefreshHandler() {
        super.initRefreshHandler();
        // Replaces the base refresh handler with one that rebuilds the avatar strip; 500 is passed
        // on to ThrottledHandler.
        this.mRefreshHandler = new GroupHeaderRefreshHandler(this, 500);
    }

    @Override
    public void initView() {
        super.initView();
        View view = getView();
        // Without a root view nothing is bound and the listeners are not set.
        if (view == null) {
            return;
        }
        this.selfHeader = (GroupHeaderView) view.findViewById(R.id.groupheader_self);
        this.selfHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group details screen opens in display mode only while the SDK is started and
                // not in a WLAN join or WLAN start state.
                if (SdkCore.isStarted() && SdkCore.getState() != DmConnectionState.STATE_WLAN_JOIN
                        && SdkCore.getState() != DmConnectionState.STATE_WLAN_START) {
                    Intent intent = new Intent(GroupHeaderFragment.this.getActivity(), GroupStartActivity.class);
                    intent.putExtra("forDisplay", true);
                    GroupHeaderFragment.this.startActivity(intent);
                }
            }
        });
        // Avatar height is matched to the title bar height; peer avatars get the same sizing in
        // the refresh handler.
        setGroupHeaderViewSize(this.selfHeader);
        this.linkImage = (ImageView) view.findViewById(R.id.imageview_link);
        this.waitTipView = (DmTextView) view.findViewById(R.id.textview_waittip);
        this.headerScrollView = (HorizontalScrollView) view.findViewById(R.id.scrollview_groupheaders);
        this.headersLayout = (LinearLayout) view.findViewById(R.id.layout_groupheaders);
        ((DmButton) view.findViewById(R.id.button_breaklink)).setOnClickListener(this);
        this.chatEntryImage = (ImageView) view.findViewById(R.id.group_chat_entry);
        this.chatEntryImage.setOnClickListener(this);
        try {
            if (getActivity() != null) {
                // The animated chat icon is read from the app assets; an IOException is only
                // printed, and chatIconGif stays null.
                this.chatIconGif = new GifDrawable(getActivity().getAssets(), "navbar_icon_chat.gif");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_breaklink) {
            showBreakLinkDialog();
        } else if (id == R.id.group_chat_entry) {
            Intent intent = new Intent(getActivity(), GroupChatActivity.class);
            // Opening the chat also resets the show-empty flag to false, which the observer turns
            // back into the static icon.
            IntentManager.getInstance().launch(getActivity(), intent, 14, 1000L);
            ChatStore.INSTANCE.getShowEmpty().setValue(Boolean.FALSE);
        }
    }

    /**
     * Holds the fragment through ThrottledHandler and rebuilds the avatar strip from the
     * connection manager's current peers.
     */
    public static class GroupHeaderRefreshHandler extends ThrottledHandler<GroupHeaderFragment> {
        public GroupHeaderFragment fragmentRef;

        public GroupHeaderRefreshHandler(GroupHeaderFragment groupHeaderFragment, int i) {
            super(groupHeaderFragment, i);
        }

        @Override
        public void onThrottled() {
            GroupHeaderFragment groupHeaderFragment = (GroupHeaderFragment) get();
            this.fragmentRef = groupHeaderFragment;
            // Nothing is done once the fragment has been collected or marked destroyed.
            if (groupHeaderFragment != null && !groupHeaderFragment.mIsDestroyed) {
                // The strip is cleared and rebuilt from scratch on every pass, not updated in
                // place.
                groupHeaderFragment.headersLayout.removeAllViews();
                ArrayList<Peer> peers = (ArrayList<Peer>) this.fragmentRef.connectionManager.getPeers();
                // With no peers, the group is left if the SDK has stopped or is in WLAN_START;
                // otherwise the wait tip is shown. In both cases the chat entry is hidden and chat
                // state cleared.
                if (peers.size() == 0) {
                    if (SdkCore.isStarted()) {
                        this.fragmentRef.linkImage.setVisibility(8);
                        this.fragmentRef.headerScrollView.setVisibility(8);
                        if (SdkCore.getState() == DmConnectionState.STATE_WLAN_START) {
                            GroupHeaderFragment.exitGroup(this.fragmentRef);
                        } else {
                            this.fragmentRef.waitTipView.setVisibility(0);
                        }
                    } else {
                        GroupHeaderFragment.exitGroup(this.fragmentRef);
                    }
                    this.fragmentRef.chatEntryImage.setVisibility(8);
                    ChatStore.clear();
                    return;
                }
                this.fragmentRef.linkImage.setVisibility(0);
                this.fragmentRef.headerScrollView.setVisibility(0);
                this.fragmentRef.waitTipView.setVisibility(8);
                // One new avatar view is created per peer and sized like the self header.
                for (Peer peer : peers) {
                    GroupHeaderView groupHeaderView = new GroupHeaderView(this.fragmentRef.getActivity());
                    groupHeaderView.setDmUserHandle(peer);
                    GroupHeaderFragment.applyHeaderViewSize(this.fragmentRef, groupHeaderView);
                    this.fragmentRef.headersLayout.addView(groupHeaderView);
                }
                this.fragmentRef.chatEntryImage.setVisibility(0);
            }
        }
    }

    /**
     * Runs at most once because finished is set first. It refreshes the connection manager, flags
     * LocalFileActivity to clear its selection, and opens TransActivity only after a transfer on
     * the matching channel. It finishes the activity unless linkShutdown is set. An exception in
     * any step is printed and swallowed, and finished stays true.
     */
    public static void exitGroup(GroupHeaderFragment fragment) {
        try {
            if (!fragment.finished) {
                fragment.finished = true;
                fragment.connectionManager.refresh();
                LocalFileActivity.needClearSelect = true;
                Logger.debug("pcm", "isTransfered:" + fragment.transfered + ", channel:" + AppHelper.isMsChannel());
                if (fragment.transfered && AppHelper.isMsChannel()) {
                    Logger.debug("pcm", "enter transActivity");
                    Intent intent = new Intent(fragment.getActivity(), TransActivity.class);
                    intent.putExtra("key_extra_need_load_ad", true);
                    fragment.startActivity(intent);
                }
                if (!fragment.linkShutdown && fragment.getActivity() != null) {
                    fragment.getActivity().finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel only closes the dialog; confirm leaves the group through exitGroup, and the dialog
     * can also be dismissed.
     */
    public void showBreakLinkDialog() {
        MessageDialog.MessageBuilder messageBuilder = new MessageDialog.MessageBuilder(getActivity());
        messageBuilder.setTitle(R.string.groupheader_break);
        messageBuilder.setMessageResource(R.string.groupheader_break_tip);
        messageBuilder.setLeftButton(R.string.comm_cancel, null);
        messageBuilder.setRightButton(R.string.comm_sure, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupHeaderFragment.exitGroup(GroupHeaderFragment.this);
            }
        });
        messageBuilder.cancelable = true;
        messageBuilder.create().show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_groupheader;
    }

    private void setGroupHeaderViewSize(GroupHeaderView groupHeaderView) {
        // Uses the title bar height in pixels so the avatars line up with the title bar.
        groupHeaderView.setHeight(TitleView.getHeightInPx());
    }

    /**
     * Applies the same sizing as the self header, for avatars created inside the static refresh
     * handler.
     */
    public static void applyHeaderViewSize(GroupHeaderFragment groupHeaderFragment, GroupHeaderView groupHeaderView) {
        groupHeaderFragment.setGroupHeaderViewSize(groupHeaderView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in initData, on both the local transfer manager and the
        // session holder's manager.
        this.connectionManager.removeListener(this.connectionListener);
        this.transferManager.unregisterListener();
        // Avatar bitmaps are dropped, the session's tasks are cleared, and the transfer log upload
        // is started.
        ImageCaches.getAvatarCache().clear();
        TransSessionHolder sessionHolder = TransSessionHolder.getInstance();
        sessionHolder.transferManager.unregisterListener();
        sessionHolder.transferManager.clearTasks();
        TransferLogReader.getInstance().startUpload();
        // Calls onCancel on every listener currently held by the EventDispatcher singleton.
        for (EventListener eventListener : EventDispatcher.getInstance().listeners) {
            eventListener.onCancel();
        }
    }

    /**
     * Implemented by the host activity: it receives 1 after a snapshot with no failures has been
     * broadcast, and 0 when failures remain.
     */
    public interface TransferStateListener {
        void setTransferState(int i);
    }
}
