/*
 * Runs the screen shown while joining a group over the SDK: it shows the user's avatar and name,
 * animates progress, and submits one connect command chosen by the "cmd" argument. Mode 1 joins a
 * network from a DmNetworkInfo with an optional password; mode 2 answers a DmWlanUser. The
 * command's serial goes into the shared ProgressAnimator's tick so SDK callbacks can be matched to
 * this attempt. SdkListener then moves linkState from 1 to 2 on a peer update, or freezes progress
 * and posts a failure task when the SDK stops for the same tick; onDestroy unregisters both
 * listeners.
 */
package com.zenbezo.minishare.ui.activity.group;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.transfer.ConnectionListener;
import app.transfer.ControlCommand;
import app.transfer.NetworkConfig;
import app.transfer.Peer;
import app.transfer.SdkCore;
import app.prompt.RoleState;
import app.chat.model.GroupLinkResultTask;
import app.chat.model.ProgressAnimator;
import app.chat.model.LinkFailedRunnable;
import app.message.ResultMessage;
import user.account.UserSession;
import device.identity.CipherHelper;

import com.brivanix.sdk.api.DmNetworkInfo;
import com.brivanix.sdk.api.DmSDKState;
import com.brivanix.sdk.api.DmWlanUser;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.view.customview.CircleProgressBar;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import org.json.JSONObject;

public class GroupLinkFragment extends BaseFragment implements ProgressAnimator.ProgressListener {
    /**
     * The value onDestroy puts back into linkState.
     */
    public static final int STATE_NONE = 0;

    public View rootView;
    public LinearLayout failedLayout;
    public CircleProgressBar progressBar;
    public TextView tipsText;
    public DmCircularImageView headImage;
    public TextView nameText;

    /**
     * Shared ProgressAnimator singleton; this fragment registers as a progress listener and stores
     * the current command serial in its tick.
     */
    public ProgressAnimator linkManager;
    public SdkCore sdkManager;

    /**
     * Read from the "cmd" argument: 1 joins a network, 2 handles a WLAN user, and other values
     * submit nothing.
     */
    public int mode;
    public Object user = null;
    public String pwd = "";
    public boolean fromScan = false;
    public Handler handler;
    // 0: idle, 1: linking, 2: connected
    public int linkState = 0;


    @Override
    public int getLayoutId() {
        return R.layout.group_link_layout;
    }

    @Override
    public void onEvent(int what) {

    }

    @Override
    public void onProgress(float v) {
        // Scales v to the bar's max of 1000; for example v 0.5 gives 500.
        progressBar.setProgress((int) (v * 1000f));
    }

    @Override
    public void initView() {
        rootView = getView();
        if (rootView == null) {
            return;
        }
        failedLayout = rootView.findViewById(R.id.link_failed_qr_scan);
        failedLayout.setVisibility(View.GONE);
        TitleView titleView = rootView.findViewById(R.id.titleview);
        String title = getString(RoleState.getInstance().getTitleResId());
        titleView.setLeftTitle(title);
        titleView.setOnTitleViewListener(this);
        tipsText = rootView.findViewById(R.id.top_tips_tv);
        tipsText.setText(getString(R.string.group_linking));

        TextView qrTextView = rootView.findViewById(R.id.link_qr_scan_tv);
        qrTextView.setText(getString(R.string.comm_scan_qrcode));
        TextView otherWay = rootView.findViewById(R.id.other_way);
        otherWay.setText(getString(R.string.group_other_way));
        progressBar = rootView.findViewById(R.id.circle_progress);
        progressBar.setMax(1000);
        // Starts the bar at 100 of 1000, a tenth full.
        progressBar.setProgress(1 * 100);

        headImage = rootView.findViewById(R.id.head_circle_view);
        nameText = rootView.findViewById(R.id.head_name);

        Bitmap avatar = UserSession.getInstance().getAvatar();
        if (avatar == null) {
            avatar = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.zapya_sidebar_head_default);
        }
        headImage.setImageBitmap(avatar);

        nameText.setText(UserSession.getInstance().getUserInfo().displayName);


        linkManager = ProgressAnimator.getInstance();
        // The contains check keeps a repeated initView from registering this fragment twice.
        if (!linkManager.listeners.contains(this)) {
            linkManager.listeners.add(this);
        }
        handler = new Handler();
        sdkManager = SdkCore.getInstance();
        // The listener is registered before any command below is submitted.
        sdkManager.addListener(sdkListener);
        sdkManager.refresh();
        sdkManager.engine.wifiSettings.wlanEnabled = false;
        sdkManager.engine.postMessage(2015, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getInt("cmd");
            if (mode == 1) {
                user = bundle.get("user");
                pwd = bundle.getString("pwd");
                // fromScan decides below whether pwd passes through CipherHelper.decryptBase64
                // before use.
                fromScan = bundle.getBoolean("fromScan", false);
            } else if (mode == 2) {
                user = bundle.get("user");
            }
            // Linking state and the animation start whenever arguments exist, even when mode is
            // neither 1 nor 2.
            linkState = 1;
            linkManager.start();

            if (mode == 1) {
                DmNetworkInfo info = (DmNetworkInfo) user;
                // Secured with a saved password connects with "" so no password is set; unsaved
                // with a non-empty pwd uses it, decoded first if from a scan; unsaved with empty
                // pwd submits nothing. Open networks always connect with "".
                if (info.secured) {
                    if (info.passwordSaved) {
                        connect(info, "");
                    } else if (!TextUtils.isEmpty(pwd)) {
                        if (fromScan) {
                            connect(info, CipherHelper.decryptBase64(pwd));
                        } else {
                            connect(info, pwd);
                        }
                    }
                } else {
                    connect(info, "");
                }
            } else if (mode == 2) {
                ControlCommand command = null;
                DmWlanUser wlanUser = (DmWlanUser) user;
                if (!TextUtils.isEmpty(wlanUser.ssid)) {
                    // A non-empty ssid switches the app to the client role before any command.
                    RoleState.getInstance().setClientRole();
                }
                // command stays null unless inviteType is 0; nothing is submitted for any other
                // value.
                if (wlanUser.inviteType == 0) {
                    command = new ControlCommand(2);
                    command.payload = wlanUser;
                }
                if (command != null) {
                    linkManager.tick = command.serial;
                    sdkManager.submitCommand(command);
                }
            }
        }
    }

    /**
     * Wraps the network in a NetworkConfig, adds the password only if non-empty, sets ipMode 0 and
     * submits it as command type 1; the serial goes into linkManager.tick before submission, so
     * any callback for it compares against the new value.
     */
    public final void connect(DmNetworkInfo info, String pwd) {
        NetworkConfig config = new NetworkConfig(info);
        if (!TextUtils.isEmpty(pwd)) {
            config.password = pwd;
        }
        config.ipMode = 0;
        ControlCommand command = new ControlCommand(1);
        command.payload = config;
        linkManager.tick = command.serial;
        sdkManager.submitCommand(command);
    }

    public ConnectionListener sdkListener = new SdkListener();

    /** The link screen's SDK listener; the tasks it posts reach the screen through fragment. */
    public class SdkListener extends ConnectionListener {
        public final GroupLinkFragment fragment = GroupLinkFragment.this;

        @Override
        public void onObjectReceived(JSONObject object) {
            ResultMessage message = VersionUtil.parseMessage(object);
            if (message == null) {
                return;
            }
            String tempStr = "GroupLinkFragment message" + object;
            // Result code 1002 shows the kick-out toast and stops scanning.
            if (message.code == 1002) {
                VersionUtil.showToast(R.string.toast_kickout);
                sdkManager.stopScan();
            }
        }

        @Override
        public void onSdkStateChanged(int tick, DmSDKState state, int joinType) {
            String tempStr = "sdkstatechange,groupid" + tick + "state:" + state + ",mpgGroupId:" + linkManager.tick;
            // After the fragment is destroyed a callback only stops the scan.
            if (mIsDestroyed) {
                sdkManager.stopScan();
                return;
            }
            // Only a stop for this attempt's tick counts, and only while still linking; a stop for
            // an older tick or after linkState reached 2 is ignored.
            if (tick == linkManager.tick && state == DmSDKState.STATE_STOPPED) {
                if (linkState != 1) {
                    return;
                }
                // Progress is frozen at 770 of 1000 through handler, made in initView;
                // LinkFailedRunnable runs 800 ms later with this listener and joinType.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(770);
                        linkManager.stop();
                    }
                });

                handler.postDelayed(new LinkFailedRunnable(this, joinType), 800L);
            }
        }

        @Override
        public void onPeerUpdated(final Peer peer, int state) {
            // Only state 1 counts, and the linkState check makes any update after the first
            // connect do nothing.
            if (state == 1) {
                if (linkState == 2) {
                    return;
                }
                if (mIsDestroyed) {
                    sdkManager.stopScan();
                    return;
                }
                linkState = 2;
                linkManager.stop();
                // GroupLinkResultTask runs 800 ms later with this listener and the connected peer.
                handler.postDelayed(new GroupLinkResultTask(this, peer), 800L);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any stop callback still queued returns early, since it needs linkState 1.
        linkState = STATE_NONE;
        if (sdkManager != null) {
            sdkManager.removeListener(sdkListener);
        }
        linkManager.listeners.remove(this);
    }

    @Override
    public void onLeft() {
        // While linking, leaving asks for confirmation, and confirming stops the scan before going
        // back; in any other state it goes back at once.
        if (linkState == 1) {
            MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(getActivity());
            builder.setTitle(R.string.trans_records_disconnect_dialog_title);
            builder.setMessageResource(R.string.exit_on_linking);
            builder.setLeftButton(R.string.comm_cancel, null);
            builder.setRightButton(R.string.comm_sure, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sdkManager.stopScan();
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
            builder.cancelable = true;
            builder.create().show();
        } else {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
