/*
 * Drives the screen where a device starts a hotspot or Wi-Fi Direct group and waits for a peer to
 * join. On resume it reads preferences and arguments, checks permissions, and posts message 0 to
 * StartHandler, which submits a send or connect command to SdkCore and records the command's
 * serial in the shared ProgressAnimator. The connection listener reports results only for that
 * serial, as messages 1 (failed) or 2 (started); message 2 then schedules message 3, which shows a
 * QR code built from the live session. When a peer joins, the listener routes to the next screen
 * based on RoleState, and startState tracks each stage across these callbacks.
 */
package com.zenbezo.minishare.ui.activity.group;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.transfer.ConnectionListener;
import app.transfer.ControlCommand;
import app.transfer.Peer;
import app.transfer.SdkCore;
import app.transfer.SendOptions;
import app.transfer.Session;
import app.util.SsidEncoder;
import app.transfer.model.TransferManager;
import app.prompt.RoleState;
import core.share.app.base.res.text.ResUtil;
import app.ui.weak.WeakHandler;
import app.boot.AppContext;
import app.chat.model.ProgressAnimator;
import core.share.app.chat.group.listener.RetryClickListener;
import app.chat.model.SettingsClickListener;
import app.chat.model.ShareNetworkClickListener;
import app.chat.model.ToggleClickListener;
import app.chat.model.WifiDetailClickListener;
import trans.records.HistoryCache;
import trans.records.PushManager;
import trans.records.PushSendTask;
import app.util.FileUtils;
import app.file2.FileUtils2;
import app.network.NetChecker;
import app.permission.PermissionsKt;
import user.account.UserAccount;
import user.account.UserSession;
import device.identity.CipherHelper;
import app.event.job.AppHelper;
import app.event.report.EventReporter;
import app.prefs.DownloadPrefs;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.sdk.api.DmSDKState;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.trans.P2PTransActivity;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.dialog.group.GroupFailDialog;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.view.customview.CircleProgressBar;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GroupStartFragment extends BaseFragment implements ProgressAnimator.ProgressListener {
    public static final int DEFAULT_ROLE_CODE = 0;
    public GroupFailDialog failDialog;
    public String descText = "";
    /**
     * When true, the screen is shown in host role, the 5 GHz controls are hidden, and joining
     * peers do not trigger navigation or history saving.
     */
    public boolean forDisplay = false;
    /**
     * Recreated on every onResume, so messages posted before a pause go through an older handler
     * that still checks the same fragment.
     */
    public StartHandler handler;
    public TextView groupInfo;
    public ImageView qrImg;
    public TextView speedTitle;
    public TextView speedModeWifi;
    public View qrCodeWrapper;//二维码、提示图片和文字的总布局
    public RelativeLayout hostCreatingLayout;//创建分享中的view
    public CircleProgressBar progressBar;
    public View rootView;
    public SdkCore groupManager;
    public ProgressAnimator stateManager;//动画管理者
    /**
     * Besides 0, 1 and 2, the peer callback sets 4 once a peer has joined; stopHotspot and the
     * receiver branch of onPeerUpdated both test for 4.
     */
    public int startState = 0;  // 启动状态 0-未知 1-启动中 2-已启动
    /**
     * 0 makes message 0 submit a send command; 1 makes it submit a connect command, and that
     * happens only while the SDK reports running.
     */
    public int hotspotType = 0;
    /**
     * Mirrors the dm_pref_frequency_channel preference read in onResume; onClick uses it to pick
     * the direction of the toggle.
     */
    public boolean use5GHz = false;
    public int fileCount;
    public long size;
    public int folderCount;
    public String title;

    // Takes every eighth character of the given string
    public static String pickEveryEighthChar(String source) {
        // For a 32-character input, indices 0, 8, 16 and 24 are taken, giving four characters; an
        // empty input gives an empty result.
        StringBuilder sb = new StringBuilder(4);
        for (int i = 0; i < source.length(); i += 8) {
            sb.append(source.charAt(i));
        }
        return sb.toString();
    }

    @Override
    public void onProgress(float progress) {
        // The animator reports a fraction, and the bar's max is set to 1000 in initView, so 0.5
        // becomes 500 out of 1000.
        progressBar.setProgress((int) (progress * 1000));
    }

    @Override
    public void onEvent(int eventId) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.group_start_whole_layout;
    }

    @Override
    public void initView() {
        rootView = getView();
        // getView is null before the layout is inflated; in that case no field is bound and the
        // later handler steps would fail on null views.
        if (rootView == null) {
            return;
        }
        TitleView titleView = rootView.findViewById(R.id.titleview);
        titleView.setLeftTitle(getString(RoleState.getInstance().getTitleResId()));
        titleView.setOnTitleViewListener(this);
        hostCreatingLayout = rootView.findViewById(R.id.host_creating_layout);

        progressBar = ((CircleProgressBar) rootView.findViewById(R.id.circle_progress));
        // A scale of 1000 matches the multiplier in onProgress.
        progressBar.setMax(1000);
        progressBar.setProgress(0);
        DmCircularImageView headCircleView = rootView.findViewById(R.id.head_circle_view);
        TextView headName = rootView.findViewById(R.id.head_name);
        Bitmap imageBitmap = UserSession.getInstance().getAvatar();
        // Falls back to the bundled default head image when the session has no avatar bitmap.
        if (imageBitmap == null) {
            imageBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.zapya_sidebar_head_default);
        }
        headCircleView.setImageBitmap(imageBitmap);
        headName.setText(UserSession.getInstance().getUserInfo().displayName);

        RelativeLayout qrCodeLayout = rootView.findViewById(R.id.qr_code_layout);
        qrCodeWrapper = rootView.findViewById(R.id.qr_code_layout_wrapper);
        qrImg = rootView.findViewById(R.id.qr_img);
        groupInfo = rootView.findViewById(R.id.group_info);
        speedTitle = (DmTextView) rootView.findViewById(R.id.speed_title);
        speedModeWifi = rootView.findViewById(R.id.speed_mode_wifi);
        speedModeWifi.setOnClickListener(this);
        speedModeWifi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        groupManager = SdkCore.getInstance();
        // Listener registration happens here and is undone in onDestroy and in the peer handoff;
        // results of the commands this fragment submits arrive through it.
        groupManager.addListener(connectionListener);
        stateManager = ProgressAnimator.getInstance();
        // ProgressAnimator is a shared instance, so the contains check stops repeated initView
        // calls from adding this fragment twice.
        if (!stateManager.listeners.contains(this)) {
            stateManager.listeners.add(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.speed_mode_wifi:
                // Both branches stop the running hotspot, flip the stored channel preference, and
                // relaunch the screen, so the next onResume starts a fresh group on the new band.
                if (use5GHz){
                    stopHotspot();
                    DownloadPrefs.getInstance().editor.putBoolean("dm_pref_frequency_channel", false).apply();
                    fadeOutAndOpen();
                } else {
                    // Turning 5 GHz on needs confirmation through a dialog; turning it off happens
                    // at once.
                    MessageDialog.MessageBuilder mb = new MessageDialog.MessageBuilder(getActivity());
                    mb.setTitle(R.string.wifi_5ghz_speed_title0);
                    mb.setLeftButton(R.string.comm_cancel, null);
                    mb.setRightButton(R.string.wifi_5ghz_open, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopHotspot();
                            DownloadPrefs.getInstance().editor.putBoolean("dm_pref_frequency_channel", true).apply();
                            fadeOutAndOpen();
                        }
                    });
                    if (getActivity() != null) {
                        // With no activity attached, the builder is left unshown and nothing
                        // changes.
                        mb.message = Html.fromHtml(getActivity().getResources().getString(R.string.wifi_5ghz_tips), new Html.ImageGetter() {

                            @Override
                            public Drawable getDrawable(String source) {
                                Drawable drawable = null;
                                // Only the 5gIcon image source in the tip text gets a drawable,
                                // sized to its intrinsic bounds; any other image source gets null.
                                if ("5gIcon".equals(source)) {
                                    drawable = ContextCompat.getDrawable(getContext(), R.drawable.wifi_5g_icon);
                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                    return drawable;
                                }
                                return drawable;
                            }
                        }, null);
                        mb.cancelable = true;
                        mb.create().show();
                    }
                }
                break;
        }
    }

    /**
     * Callbacks are filtered against stateManager.tick, the serial of the last submitted command,
     * so results from commands this screen did not issue are ignored.
     */
    public ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onStateChanged(DmConnectionState previousState, DmConnectionState newState) {
            // Watches for the group going from starting back to idle, meaning the group that was
            // up has gone away.
            if ((previousState == DmConnectionState.STATE_WIFI_START || previousState == DmConnectionState.STATE_P2P_START)
                    && newState == DmConnectionState.STATE_IDLE) {
                // Only a fully started screen closes itself; during startup, failures go through
                // onSdkStateChanged and the retry dialog instead. The finish is posted so it runs
                // on the handler's thread.
                if(startState == 2) {
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            if(getActivity() != null){
                                getActivity().finish();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onErrorCode(int code) {
            // Only an error for this screen's current command opens the manual hotspot dialog.
            if (code == stateManager.tick) {
                DmApManualAlertDialog.getInstance().showDialog(getActivity(), stateManager.tick);
            }
        }

        @Override
        public void onSdkStateChanged(int command, DmSDKState state, int errorCode) {
            String curState = "curState:" + state;
            // Cancel and stop both map to message 1, where the failure dialog appears only if
            // startState is still 1. Either started state maps to message 2.
            if (command == stateManager.tick) {
                if (state == DmSDKState.STATE_CANCEL) {
                    handler.sendEmptyMessage(1);
                } else if (state == DmSDKState.STATE_STOPPED) {
                    handler.sendEmptyMessage(1);
                    // Error code 601 also shows the R.string.hotspot_no_coarse_permission toast on
                    // top of the normal failure handling.
                    if (errorCode == 601) {
                        VersionUtil.showErrorToast(R.string.hotspot_no_coarse_permission);
                    }
                } else if (state == DmSDKState.STATE_P2P_STARTED || state == DmSDKState.STATE_WIFI_STARTED) {
                    handler.sendEmptyMessage(2);
                }
            }
        }

        @Override
        public void onPeerUpdated(final Peer peer, int update) {
            // Only update value 1 is acted on; every other update kind is ignored.
            if (update == 1) {
                // A receiver that has already handed off (state 4) and still has a running SDK
                // answers a later peer with message 1002 instead of navigating again.
                if (RoleState.getInstance().isReceiver() && startState == 4 && SdkCore.isStarted()) {
                    groupManager.sendMessage(VersionUtil.createMessage(1002), peer.profile.imei);
                } else {
                    // Set before the delay so a second peer update within the 500 ms takes the
                    // branch above rather than scheduling a second handoff.
                    startState = 4;
                    // The 500 ms delay runs the handoff on the handler; by then the fragment may
                    // be paused, which is why activity presence is checked before each navigation.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Display mode skips the whole handoff, so no history entry, peer id
                            // or navigation results from a join.
                            if (!forDisplay) {
                                HistoryCache.getInstance().save(peer.profile.imei, peer.getAvatarUrl(), peer.getCacheKey(), peer.profile.displayName);
                                RoleState.getInstance().setImei(peer.profile.imei);

                                // Sender and receiver go to the transfer screen; client, host and
                                // responder go to the local file picker without pushing. The
                                // initiator stays here and sends the prepared files in a
                                // background PushSendTask thread.
                                if (RoleState.getInstance().isSenderOrReceiver()) {
                                    if (getActivity() != null) {
                                        startActivity(new Intent(getActivity(), P2PTransActivity.class));
                                    }
                                } else if (RoleState.getInstance().isClient() || RoleState.getInstance().isHost() || RoleState.getInstance().isResponder()) {
                                    if (getActivity() != null) {
                                        Intent intent = new Intent(getActivity(), LocalFileActivity.class);
                                        intent.putExtra("intent_need_push", false);
                                        startActivity(intent);
                                    }
                                } else if (RoleState.getInstance().isInitiator()) {
                                    // The push runs on its own thread, and the listener stays
                                    // registered so further peer events still reach this screen.
                                    PushManager pushManager = PushManager.getInstance();
                                    VersionUtil.showToast(R.string.comm_sending);
                                    TransferManager transferManager = TransferManager.getInstance();
                                    new Thread(new PushSendTask(pushManager, transferManager, peer)).start();
                                }

                                // Every role except the initiator detaches the listener and closes
                                // this screen after navigating.
                                if (!RoleState.getInstance().isInitiator()) {
                                    if (groupManager != null) {
                                        groupManager.removeListener(connectionListener);
                                    }
                                    if (!mIsDestroyed && getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            }

                        }
                    }, 500);
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2320 with NEARBY_WIFI_DEVICES granted as the first result restarts the
        // group using the same 300 ms delayed message 0 that onResume posts.
        if (requestCode == 2320) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Manifest.permission.NEARBY_WIFI_DEVICES.equals(permissions[0])) {
                    handler.sendEmptyMessageDelayed(0, 300);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the role saved in onSaveInstanceState so RoleState is correct again after the
        // process is recreated.
        if (savedInstanceState != null) {
            String roleSaved = savedInstanceState.getString("role_saved");
            RoleState.getInstance().setRole(roleSaved);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handler = new StartHandler(this);
        // A screen that had fully started but whose connection is no longer in a starting state
        // has nothing left to show, so it closes instead of starting another group.
        if(startState == 2 && SdkCore.getState() != DmConnectionState.STATE_WIFI_START && SdkCore.getState() != DmConnectionState.STATE_P2P_START) {
            if(getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        int defWifiType = DownloadPrefs.getInstance().prefs.getInt("dm_pref_wifi_hotpot_type", -1);
        boolean defWifiMode = DownloadPrefs.getInstance().prefs.getBoolean("dm_pref_wifi_direct", false);
        // Because && binds tighter than ||, Wi-Fi Direct (1) is chosen when the direct-mode flag
        // is on, when the stored type is 1, or when no type is stored (-1) and FileUtils2 prefers
        // Wi-Fi Direct. For example, type 0 with the flag off gives 0.
        hotspotType = (defWifiMode || defWifiType == 1 || defWifiType == -1 && FileUtils2.prefersWifiDirect(AppContext.app)) ? 1 : 0;
        use5GHz = DownloadPrefs.getInstance().prefs.getBoolean("dm_pref_frequency_channel", false);

        DmSDKState curState = DmSDKState.STATE_STOPPED;
        if(getArguments() != null){
            fileCount = getArguments().getInt("fileCount");
            size = getArguments().getLong("size");
            folderCount = getArguments().getInt("folderCount");
            title = getArguments().getString("title");
            forDisplay = getArguments().getBoolean("forDisplay", false);
        }
        // Display mode forces the host role whatever role was set before.
        if(forDisplay){
            RoleState.getInstance().setHostRole();
        }
        if(title == null){
            title = "";
        }
        // Example: "averyveryverylongname.jpeg" has its last dot at 21, so format is the stem and
        // name is ".jpeg". The stem is cut to 15 - 5 = 10 characters, giving "averyveryv.jpeg",
        // exactly 15 long.
        if(title.length() > 15){
            // Cut the file format, if not return directly to the first 15 characters
            int index = title.lastIndexOf('.');
            // A dot at index 0 or 1, or no dot at all, gives a plain 15-character cut.
            if(index > 1){
                String format = title.substring(0, index);
                String name = title.substring(index);
                // An extension of 15 or more characters leaves no room for the stem, so the title
                // is cut plainly instead.
                if(15 > name.length()){
                    title = format.substring(0, 15 - name.length()) + name;
                }else {
                    title = title.substring(0, 15);
                }
            }else {
                title = title.substring(0, 15);
            }
        }
        // Files only, folders only, or both each choose a different description string. The size
        // is shown only when files are present, and the title carries the file count only when
        // more than one file is shared.
        if(folderCount == 0){
            String dscRes = getString(R.string.group_select_file_desc1);
            if(fileCount > 1) {
                title = getString(R.string.share_title, title, fileCount);
            }
            descText = String.format(dscRes, fileCount, FileUtils2.formatSizeShort(size));
        }else if(fileCount == 0){
            descText = String.format(getString(R.string.group_select_file_desc2), folderCount);
        }else {
            descText = String.format(getString(R.string.group_select_file_desc3), fileCount, folderCount, FileUtils2.formatSizeShort(size));
        }
        // A failure dialog left from before the pause is dropped, since the start attempt below
        // decides the new state.
        if(failDialog != null && failDialog.isShowing()) {
            failDialog.dismiss();
            failDialog = null;
        }

        // curState keeps STATE_STOPPED when SdkCore.instance is null. If the SDK already reports a
        // started Wi-Fi or P2P state, the QR code is shown directly without starting again.
        if ((curState = SdkCore.instance  != null ? SdkCore.instance.engine.stateMachine.sdkState : curState) == DmSDKState.STATE_WIFI_STARTED
                || (curState = SdkCore.instance  != null ? SdkCore.instance.engine.stateMachine.sdkState : curState) == DmSDKState.STATE_P2P_STARTED) {
            showWaitingState();
        } else if (VersionUtil.isAndroid6OrLater()) {
            // If permissions are missing, nothing starts here. The start resumes from
            // onRequestPermissionsResult or from the next onResume.
            if (!PermissionsKt.hasPermissions(getActivity(), 16)) {
                PermissionsKt.requestPermissions(getActivity(), 16);
            } else {
                handler.sendEmptyMessageDelayed(0, 300);
            }
        } else {
            handler.sendEmptyMessageDelayed(0, 300);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onCreate, which reads the same key back into RoleState.
        outState.putString("role_saved", RoleState.getInstance().role);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // startState is reset and both listeners are removed, so a destroyed fragment gets no more
        // SDK or progress callbacks.
        startState = 0;
        if(groupManager != null){
            groupManager.removeListener(connectionListener);
        }
        stateManager.listeners.remove(this);
    }

    /**
     * Holds the fragment weakly and handles the start flow: 0 starts, 1 failed, 2 started, 3 shows
     * the waiting view.
     */
    public static class StartHandler extends WeakHandler<GroupStartFragment> {

        public StartHandler(GroupStartFragment outer) {
            super(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupStartFragment host = get2();
            // Messages are dropped when get2 gives null or the fragment has been destroyed, which
            // covers delayed messages that arrive after teardown.
            if (host != null && !host.mIsDestroyed) {
                switch (msg.what) {

                    // Moves to the starting state, starts the progress animation, reports events
                    // by role, and submits the command that matches hotspotType.
                    case 0:
                        host.startState = 1;
                        host.stateManager.start();
                        int hotspotType = host.hotspotType;
                        if (RoleState.getInstance().isConnected()) {
                            EventReporter.reportEvent6(AppContext.app, "");
                        }
                        if (RoleState.getInstance().isSenderOrReceiver()) {
                            EventReporter.reportEvent6(AppContext.app, "");
                        }
                        if (RoleState.getInstance().isInitiatorOrResponder()) {
                            EventReporter.reportEvent6(AppContext.app, "");
                        }
                        // Re-read from preferences here rather than taken from the fragment field,
                        // so the command uses the value stored at the moment of sending.
                        boolean use5GHz = DownloadPrefs.getInstance().prefs.getBoolean("dm_pref_frequency_channel", false);
                        if (use5GHz) {
                            EventReporter.reportEvent6(AppContext.app, "");
                        }

                        if (hotspotType == 0) {
                            String password = SettingManager.INSTANCE.getLinkPassword();
                            boolean prependOmni = SettingManager.INSTANCE.isNetworkNameEnabled();
                            SendOptions options = new SendOptions();
                            options.setVisible(use5GHz);
                            options.secure = FileUtils2.prefersWifiDirect(host.getActivity());
                            ControlCommand command = host.groupManager.createSendCommand(password, prependOmni, options);
                            // Stores the serial before submitting, so a callback arriving right
                            // after submitCommand is already matched by the listener.
                            host.stateManager.tick = command.serial;
                            host.groupManager.submitCommand(command);
                        } else if (hotspotType == 1) {
                            // If the SDK is not running, nothing is submitted; startState stays 1
                            // and the animation keeps going with no command outstanding.
                            if (host.groupManager.isRunning()) {
                                SendOptions options = new SendOptions();
                                options.setVisible(use5GHz);
                                ControlCommand command = host.groupManager.createConnectCommand(options);
                                host.stateManager.tick = command.serial;
                                host.groupManager.submitCommand(command);
                            }
                        }
                        break;
                    case 1:
                        // Only a screen that is still starting shows the dialog. Failures that
                        // arrive after start-up or after a reset are ignored.
                        if (host.startState == 1) {
                            host.stateManager.stop();
                            int hsType = host.hotspotType;
                            // The neutral button offers the other mode: hotspot type 0 gets the
                            // Wi-Fi Direct retry text and type 1 gets the Wi-Fi hotspot text.
                            int errorResId = hsType == 0 ? R.string.retry_wifi_direct
                                    : hsType == 1 ? R.string.retry_wifi_hot : 0;


                            GroupFailDialog.FailBuilder fb = new GroupFailDialog.FailBuilder(host.getActivity());
                            fb.message = ResUtil.getString(R.string.start_group_failed);
                            fb.positiveText = ResUtil.getString(R.string.retry);
                            fb.positiveVisible = true;
                            fb.positiveListener = new RetryClickListener(host);
                            fb.neutralText = ResUtil.getString(errorResId);
                            fb.neutralVisible = true;
                            fb.neutralListener = new ToggleClickListener(host);
                            fb.cancelable = true;
                            // The dialog is kept in failDialog so the next onResume can dismiss
                            // it.
                            host.failDialog = new GroupFailDialog(fb, null);
                            host.failDialog.show();
                            // Resetting to 0 makes any repeated failure message for the same
                            // attempt a no-op.
                            host.startState = 0;
                        }
                        break;
                    case 2:
                        // Marks the group as started. The 800 ms delayed message 3 then swaps the
                        // progress ring for the QR view, which gives the progress animation time
                        // to finish.
                        host.stateManager.stop();
                        host.startState = 2;
                        sendEmptyMessageDelayed(3, 800);
                        int type = host.hotspotType;
                        boolean hotspotType1 = type == 1;
                        boolean mobileDataEnabled = VersionUtil.isMobileDataEnabled();
                        boolean shareNetwork = SettingManager.INSTANCE.preferences.getBoolean("pref_key_setting_share_network", false);
                        // The mobile data warning appears only for hotspot type 0 with mobile data
                        // on and network sharing not enabled in settings. This dialog cannot be
                        // cancelled, so the user has to pick one of its buttons.
                        if (mobileDataEnabled && !hotspotType1 && !shareNetwork) {
                            GroupFailDialog.FailBuilder b = new GroupFailDialog.FailBuilder(host.getActivity());
                            b.title = ResUtil.getString(R.string.mobile_data_alert_title);
                            b.message = ResUtil.getString(R.string.mobile_data_alert_tips);
                            b.extraText = ResUtil.getString(R.string.mobile_data_alert_first_button);
                            b.extraVisible = true;
                            b.extraListener = new SettingsClickListener(host);
                            b.positiveText = ResUtil.getString(R.string.use_cell_data_once);
                            b.positiveVisible = true;
                            b.positiveListener = null;
                            b.neutralText = ResUtil.getString(R.string.use_cell_data_always);
                            b.neutralVisible = true;
                            b.neutralListener = new ShareNetworkClickListener(host);
                            b.cancelable = false;
                            new GroupFailDialog(b, null).show();
                        }
                        if (RoleState.getInstance().isConnected()) {
                            EventReporter.reportEvent7(AppContext.app, "1");
                        }
                        if (RoleState.getInstance().isSenderOrReceiver()) {
                            EventReporter.reportEvent7(AppContext.app, "2");
                        }
                        if (RoleState.getInstance().isInitiatorOrResponder()) {
                            EventReporter.reportEvent7(AppContext.app, "5");
                        }
                        break;
                    case 3: // 显示等待页面
                        host.progressBar.setVisibility(View.GONE);
                        host.showWaitingState();
                        break;
                }
            }
        }

    }

    public final void fadeOutAndOpen(){
        // The QR area fades out over 800 ms before the new screen opens, and the current activity
        // is finished in the same callback.
        qrCodeWrapper.animate().alpha(0).setDuration(800).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (getContext() != null) {
                        Intent intent = new Intent(getContext(), GroupStartActivity.class);
                        // Only the initiator passes its counts, size and title along as intent
                        // extras, since it is the only role whose description depends on them.
                        if (RoleState.getInstance().isInitiator()) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("fileCount", fileCount);
                            bundle.putInt("folderCount", folderCount);
                            bundle.putLong("size", size);
                            bundle.putString("title", title);
                            intent.putExtras(bundle);
                        }
                        // Any exception while starting or finishing is printed and swallowed, so
                        // the animation callback never throws.
                        startActivity(intent);
                    }
                    if (getActivity()!= null){
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void stopHotspot(){
        // For the initiator, the group is refreshed whenever the screen is not in display mode.
        // Other roles refresh only if no peer has joined yet (state other than 4) and an activity
        // is attached.
        if(!forDisplay &&(RoleState.getInstance().isInitiator() ||
                (startState != 4) && getActivity() != null)) {
            groupManager.refresh();
            startState = 0;
        }
    }

    // 显示等待状态
    public final void showWaitingState() {
        hostCreatingLayout.setVisibility(View.GONE);
        qrCodeWrapper.setVisibility(View.VISIBLE);
        // The wrapper starts at half scale and fully transparent. The overshoot interpolator then
        // grows it slightly past full size before it settles.
        qrCodeWrapper.setScaleX(0.5f);
        qrCodeWrapper.setScaleY(0.5f);
        qrCodeWrapper.setAlpha(0);
        qrCodeWrapper.animate().scaleX(1).scaleY(1).alpha(1).setDuration(800).setInterpolator(new OvershootInterpolator()).start();
        TextView waitingTipsView = rootView.findViewById(R.id.waiting_text_view);
        TextView qrTipsView = rootView.findViewById(R.id.qr_tips);

        // Receiver and host show QR type 2 with a fixed description. The initiator shows type 1
        // with the shortened title and the file description from onResume. Any other role gets the
        // animation but no text or QR code.
        if (RoleState.getInstance().isReceiver()) {
            waitingTipsView.setText(getString(R.string.waiting_for_sender));
            qrTipsView.setText(getString(R.string.receiver_qr_tips));
            showQrCode(2, "hello");
        } else if (RoleState.getInstance().isHost()) {
            waitingTipsView.setText(getString(R.string.waiting_for_client));
            qrTipsView.setText(getString(R.string.host_qr_tips));
            showQrCode(2, "hello");
        } else if (RoleState.getInstance().isInitiator()) {
            waitingTipsView.setText(descText);
            qrTipsView.setText(getString(R.string.share_way_1));
            showQrCode(1, title);
        }
    }

    public final void showQrCode(int type, String desc) {
        // Returns early when detached, because the resource and string lookups below need an
        // attached fragment.
        if (!isAdded()) {
            return;
        }

        StringBuilder s = new StringBuilder();
        UserAccount userAccount = UserSession.getInstance().getAccount();
        String accountId = userAccount != null ? userAccount.userId : "";
        // A null userId becomes empty, so the account part is left out of the payload instead of
        // writing null.
        if (accountId == null) accountId = "";
        boolean imEnable = !TextUtils.isEmpty(accountId);
        Session session = SdkCore.getInstance().engine.p2pNetwork;
        // With no p2pNetwork session nothing is drawn. The QR code only appears once a call runs
        // after the session exists.
        if (session == null) {
            return;
        }
        String label = session.label;
        boolean encrypt = false;
        // The label is encrypted to Base64 only when it is non-empty, and the encrypt flag
        // controls whether it is added to the payload.
        if (!TextUtils.isEmpty(label)) {
            encrypt = true;
            label = CipherHelper.encryptToBase64(label);
        }
        // Both channels use the same base address.
        if (!AppHelper.isMsChannel()) {
            s.append("http://share.example/q?");
        } else {
            s.append("http://share.example/q?");
        }
        if (RoleState.getInstance().isReceiver()) {
            s.append("").append("&");
        }

        if (imEnable) {
            s.append("").append(accountId).append("&");
        }
        try {
            // The session address is URL-encoded as UTF-8. The platform-default overload is used
            // only if that encoding throws.
            s.append("").append(URLEncoder.encode(session.address, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            s.append("").append(URLEncoder.encode(session.address));
        }
        // The freq parameter is added only for a positive status; the token and a non-zero
        // priority follow under the same skip-when-absent rule.
        if (session.status > 0) {
            s.append("&");
            s.append("freq=" + session.status);
        }
        String pass = session.getToken();
        if (!TextUtils.isEmpty(pass)) {
            s.append("&");
            s.append("" + pass);
        }
        if (session.priority != 0) {
            s.append("&");
            s.append("" + session.priority);
        }
        if (encrypt) {
            s.append("").append(label);
        }
        // The QR type is appended next, followed by four characters picked from the MD5 hex of
        // address and account id, built the same way the pickEveryEighthChar example shows.
        s.append("").append(type);
        // The address and account id are joined with colons before hashing, so the check
        // characters change if either value changes.
        s.append("").append(
                pickEveryEighthChar(CipherHelper.md5Hex(session.address + ":" + accountId + ":")));

        if (!TextUtils.isEmpty(desc)) {
            s.append("").append(URLEncoder.encode(desc));
        }
        // The bitmap is generated square, at the dm_group_qr_width dimension in pixels.
        int size = getResources().getDimensionPixelSize(R.dimen.dm_group_qr_width);
        Bitmap bitmap = VersionUtil.generateQrCode(s.toString(), size, size, null);
        qrImg.setImageBitmap(bitmap);
        // The display name is worked out once and cached on the session. It is the parsed SSID
        // name when SsidEncoder can parse the address, and the raw address when it cannot.
        if (session.path == null) {
            SsidEncoder.ParsedSsid ssidBean = SsidEncoder.parseSsid(session.address);
            if (ssidBean == null) {
                session.path = session.address;
            } else {
                session.path = ssidBean.name;
            }
        }

        String wifiName = session.path;
        String wifiPassword = session.label;
        String ssid = session.address;

        // The network name, with the password if there is one, goes into the group info text, and
        // tapping that text opens the Wi-Fi details.
        if (groupInfo != null) {
            String infoFormat = "";
            if (RoleState.getInstance().isReceiver()) {
                infoFormat = getString(R.string.receiver_name);
            } else if (RoleState.getInstance().isHost()) {
                infoFormat = getString(R.string.host_group_name);
            } else if(RoleState.getInstance().isInitiator()) {
                infoFormat = getString(R.string.share_way_2);
            }
            // The format string is chosen by role. For a role other than receiver, host or
            // initiator it stays empty, and the network name is dropped from the text.
            String infoMsg = String.format(infoFormat, wifiName);
            if (!TextUtils.isEmpty(wifiPassword)) {
                // The initiator gets the password appended as plain text. Other roles get a
                // colored span running from just after the last colon to the end of the combined
                // text.
                if (RoleState.getInstance().isInitiator()) {
                    String pwdFormat = getString(R.string.share_way_2_extra);
                    String pwd = String.format(pwdFormat, wifiPassword);
                    groupInfo.setText(infoMsg + pwd);
                } else {
                    String pwdFormat = getString(R.string.info_pwd);
                    String pwdMsg = String.format(pwdFormat, wifiPassword);
                    String str = infoMsg + pwdMsg;
                    int pwdColonIndex = str.lastIndexOf(":") + 1;//从最后一个冒号后面起设置颜色
                    if(pwdColonIndex < 2) {
                        pwdColonIndex = str.lastIndexOf("") + 1;
                    }
                    int len = str.length();
                    SpannableStringBuilder b = new SpannableStringBuilder(str);
                    b.setSpan(new ForegroundColorSpan(Color.parseColor("")), pwdColonIndex, len, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    groupInfo.setText(b);
                }
            } else {
                groupInfo.setText(infoMsg);
            }

            // The listener gets the display name, the raw SSID and the password, whether or not a
            // password is shown.
            groupInfo.setOnClickListener(new WifiDetailClickListener(this, wifiName, ssid, wifiPassword));
            // Display mode hides the 5 GHz controls. Otherwise they are set only when the device
            // supports 5 GHz; when it does not, they keep their layout visibility.
            if(forDisplay) {
                speedModeWifi.setVisibility(View.GONE);
                speedTitle.setVisibility(View.GONE);
            } else if (NetChecker.isWifi5GhzSupported(this.getActivity().getApplicationContext())) {
                if(!use5GHz){
                    speedModeWifi.setVisibility(View.VISIBLE);
                    speedModeWifi.setText(getString(R.string.wifi_5ghz_speed));
                }else {
                    speedTitle.setVisibility(View.VISIBLE);
                    speedModeWifi.setVisibility(View.VISIBLE);
                    speedModeWifi.setText(getString(R.string.wifi_5ghz_normal));
                }
            }
        }
    }

    @Override
    public void onLeft() {
        // The title bar's back action goes through the activity's normal back handling.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
