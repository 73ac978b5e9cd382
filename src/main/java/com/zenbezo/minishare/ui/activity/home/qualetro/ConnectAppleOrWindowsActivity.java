/*
 * Shows the credentials another device needs to join this one: the hotspot name, the password, the
 * user's display name and, in isConnectApple mode, a QR code built from them. initData registers
 * connectionListener on the shared SdkCore and, 300 ms later, submits either a hotspot send
 * command or a P2P connect command. The listener keeps the display current. When the connection
 * reaches P2P or Wi-Fi start, it re-reads the session and refreshes the views. It opens a manual
 * dialog when an error matches the submitted command. When a type 1 peer update arrives, it moves
 * on to LocalFileActivity. onDestroy unregisters the listener, drops all pending handler work and
 * refreshes the core unless that hand-off happened.
 */
package com.zenbezo.minishare.ui.activity.home.qualetro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.text.StringUtils2;
import app.file2.FileUtils2;
import app.util.SsidEncoder;
import app.util.WifiUtils;
import app.transfer.ControlCommand;
import app.transfer.Peer;
import app.transfer.SdkCore;
import app.transfer.ConnectionListener;
import app.transfer.SendOptions;
import app.transfer.Session;
import app.event.report.EventReporter;
import app.boot.AppContext;
import app.prefs.DownloadPrefs;
import app.event.job.AppHelper;
import device.identity.CipherHelper;
import user.account.UserAccount;
import user.account.UserSession;
import trans.records.HistoryCache;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.ui.activity.group.DmApManualAlertDialog;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ConnectAppleOrWindowsActivity extends BaseActivity {

    /**
     * Read in initView from the extra_is_connect_apple intent extra, which defaults to true; when
     * false, no QR code is shown or rebuilt.
     */
    public boolean isConnectApple;
    public static final int defaultIndex = 0;
    public TextView userInfoView;
    public ImageView qrCodeView;
    public TextView hotspotView;
    public TextView passwordView;

    public SdkCore connectionManager;
    /**
     * Cleared only by a type 1 peer update that hands off to LocalFileActivity; onDestroy then
     * skips refreshing the shared SdkCore.
     */
    public boolean shouldReleaseOnDestroy = true;

    /**
     * Created in initData and used for the delayed start check, the state-change refreshes and the
     * delayed finish; onDestroy removes all pending callbacks from it.
     */
    public Handler handler;


    @Override
    public void initData() {
        super.initData();

        handler = new Handler();
        connectionManager = SdkCore.getInstance();
        connectionManager.addListener(connectionListener);
        // The start check runs 300 ms after the listener is attached, so state changes caused by
        // the submitted command reach connectionListener.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkStartConnection();
            }
        }, 300);
    }

    /**
     * Uses the stored preferences to decide between hosting a hotspot to send and joining over
     * P2P, then submits the matching command to SdkCore.
     */
    private void checkStartConnection() {
        int type = DownloadPrefs.getInstance().prefs.getInt("dm_pref_wifi_hotpot_type", -1);
        boolean direct = DownloadPrefs.getInstance().prefs.getBoolean("dm_pref_wifi_direct", false);
        // p2p mode when wifi direct is enabled, the hotspot type is 1, or no type is set and the check passes
        boolean shouldUseP2p = direct || type == 1 || (type == -1 && FileUtils2.prefersWifiDirect(AppContext.app));
        boolean channel5G = DownloadPrefs.getInstance().prefs.getBoolean("dm_pref_frequency_channel", false);
        // On the hotspot path, the command carries the link password and network-name flag from
        // SettingManager. Its serial is kept in dialogId so onErrorCode can recognise this
        // command's failures. For example, with type -1 and no direct flag, this branch runs
        // whenever prefersWifiDirect returns false.
        if (!shouldUseP2p) {
            SettingManager mgr = SettingManager.INSTANCE;
            String password = mgr.getLinkPassword();
            boolean addPrefix = mgr.isNetworkNameEnabled();
            SdkCore core = connectionManager;
            SendOptions options = new SendOptions();
            options.setVisible(channel5G);
            options.secure = FileUtils2.prefersWifiDirect(this);
            ControlCommand command = core.createSendCommand(password, addPrefix, options);
            dialogId = command.serial;
            connectionManager.submitCommand(command);
        } else {
            // On the P2P path, a connect command is sent only while the core reports running;
            // otherwise nothing is submitted and dialogId stays -1.
            if (connectionManager.isRunning()) {
                SdkCore core = connectionManager;
                SendOptions options = new SendOptions();
                options.setVisible(channel5G);
                ControlCommand command = core.createConnectCommand(options);
                connectionManager.submitCommand(command);
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        Intent intent = getIntent();
        this.isConnectApple = intent.getBooleanExtra("extra_is_connect_apple", true);

        TitleView titleView = (TitleView) findViewById(R.id.titleview);
        titleView.setOnTitleViewListener(this);

        DmTextView textViewScanQr = (DmTextView) findViewById(R.id.textview_scanqr_or_setwifi);
        qrCodeView = (ImageView) findViewById(R.id.imageview_qrcode);
        ImageView imageViewArrowDown1 = (ImageView) findViewById(R.id.imageview_arrowdown_1);
        DmTextView textViewJoin = (DmTextView) findViewById(R.id.textview_join);
        hotspotView = (TextView) findViewById(R.id.textview_hotspot);
        passwordView = (TextView) findViewById(R.id.textview_password);
        DmTextView textViewBack = (DmTextView) findViewById(R.id.textview_back_to_zapya_and_link);
        userInfoView = (TextView) findViewById(R.id.textview_userinfo);

        // In non-apple mode, the QR prompt, the code and its arrow are hidden, and the title and
        // instruction texts are swapped.
        if (!isConnectApple) {
            titleView.setLeftTitle(R.string.qualetro_link_windows);
            textViewScanQr.setVisibility(View.GONE);
            qrCodeView.setVisibility(View.GONE);
            imageViewArrowDown1.setVisibility(View.GONE);
            textViewJoin.setDmText(R.string.connectwindows_join_wifi);
            textViewBack.setDmText(R.string.connectwindows_back_to_zapya_and_link);
        }

        final String xp = UserSession.getInstance().getUserInfo().displayName;
        SettingManager settingManager = SettingManager.INSTANCE;
        // The network name is built from the display name and the network-name flag; the same
        // value is shown as the hotspot name and passed to showQrCode as the fallback SSID.
        String address = SsidEncoder.buildCredentials(defaultIndex, xp, settingManager.isNetworkNameEnabled());
        if (isConnectApple) {//显示二维码的步骤
            showQrCode(2, "hello", address);
        }
        //显示我的热点ssid
        hotspotView.setText(address);
        //显示wifi密码
        showPassword(settingManager.getLinkPassword());
        //显示用户xp
        userInfoView.setText(UserSession.getInstance().getUserInfo().displayName);
    }

    /**
     * Builds a query string from the user id, the network name, optional session details, the type
     * and a short check value, then renders it as a square QR bitmap into qrCodeView. The SSID and
     * label come from the current session when there is one. Otherwise the label is the link
     * password, and the SSID is tried in turn from overrideSsid, the hotspot configuration and a
     * non-host session, ending as an empty string.
     */
    public final void showQrCode(int type, String localePeer, String overrideSsid) {
        EventReporter.reportEvent7(AppContext.app, "3");
        StringBuilder sb = new StringBuilder();
        UserAccount acc = UserSession.getInstance().getAccount();
        String encodePassword = "";
        String userid;
        if (acc != null) {
            userid = acc.userId;
        } else {
            userid = "";
        }
        // A missing account and an account without a user id both leave userid empty, so no user
        // id part is appended.
        if (userid == null) {
            userid = "";
        }
        boolean addUserId = !TextUtils.isEmpty(userid);
        boolean addPassword = true;

        Session host = SdkCore.getInstance().engine.p2pNetwork;
        String label;
        String ssid;
        if (host != null) {
            label = host.label;
            ssid = host.address;
        } else {
            label = SettingManager.INSTANCE.getLinkPassword();
            ssid = overrideSsid;
            // Only a null overrideSsid triggers the hotspot configuration lookup; an empty but
            // non-null value is used as it is.
            if (overrideSsid == null) {
                WifiConfiguration con = WifiUtils.getWifiApConfiguration();
                ssid = null;
                if (con != null && con.SSID != null) {
                    ssid = new String(con.SSID);
                    // A quoted name longer than two characters is passed to stripEnds with one
                    // character for each end, matching the surrounding quote marks.
                    if (ssid.startsWith("\"") && ssid.length() > 2) {
                        ssid = StringUtils2.stripEnds(ssid, 1, 1);
                    }
                }
                // without a configured hotspot name, fall back to the current non-host session
                if (TextUtils.isEmpty(ssid)) {
                    SdkCore core = SdkCore.instance;
                    if (core == null) {
                        ssid = "";
                    } else {
                        Session localPeer2 = core.engine.p2pNetwork;
                        if (localPeer2 != null && !localPeer2.isHost()) {
                            ssid = localPeer2.address;
                        } else {
                            ssid = "";
                        }
                    }
                }
            }
        }

        String encodeLabel = null;
        boolean addLabel = false;
        // The label is encrypted and appended only when it is non-empty.
        if (!TextUtils.isEmpty(label)) {
            addLabel = true;
            encodeLabel = CipherHelper.encryptToBase64(label);
        }

        if (!TextUtils.isEmpty("")) {
            encodePassword = CipherHelper.encryptToBase64("");
        } else {
            addPassword = false;
        }

        String header = "http://share.example/q?";

        if (!AppHelper.isMsChannel()) {
            sb.append(header);
        } else {
            sb.append(header);
        }
        if (addUserId) {
            StringUtils2.appendAll(sb, "", userid, "&");
        }
        if (addUserId) {
            StringUtils2.appendAll(sb, "", userid, "&");
        }
        try {
            sb.append("");
            // The SSID is URL-encoded as UTF-8; the catch falls back to the one-argument encode,
            // which uses the platform default charset.
            sb.append(URLEncoder.encode(ssid, "utf-8"));
        } catch (UnsupportedEncodingException ee) {
            sb.append("");
            sb.append(URLEncoder.encode(ssid));
        }
        // Session details are optional, each after an ampersand: the frequency only when status is
        // positive, the token only when non-empty, the priority only when nonzero.
        if (host != null && host.status > 0) {
            sb.append("&");
            sb.append("freq=" + host.status);
        }
        String token = host != null ? host.getToken() : null;
        if (!TextUtils.isEmpty(token)) {
            sb.append("&");
            sb.append(("") + token);
        }
        if (host != null && host.priority != 0) {
            sb.append("&");
            sb.append(("") + host.priority);
        }


        if (addPassword) {
            sb.append("");
            sb.append(encodePassword);
        }
        if (addLabel) {
            sb.append("");
            sb.append(encodeLabel);
        }
        sb.append("");
        sb.append(type);
        sb.append("");

        // every eighth character of the digest forms a short check value
        String sudokey = CipherHelper.md5Hex(ssid + ":" + userid + ":" + encodePassword);
        StringBuilder sbSudo = new StringBuilder(4);
        for (int i = 0; i < sudokey.length(); i += 8) {
            sbSudo.append(sudokey.charAt(i));
        }
        sb.append(sbSudo.toString());

        // localePeer goes through the one-argument URLEncoder.encode, so the platform default
        // charset applies.
        if (!TextUtils.isEmpty(localePeer)) {
            sb.append("");
            sb.append(URLEncoder.encode(localePeer));
        }


        // Width and height come from the same dimension, so the bitmap is square.
        int res = this.getResources().getDimensionPixelSize(R.dimen.qualetro_apple_qr_width);
        Bitmap btmQr = VersionUtil.createQrBitmap(sb.toString(), res, res, null);
        qrCodeView.setImageBitmap(btmQr);

    }

    /**
     * Hides the password line for a null or empty password. Otherwise it formats the password into
     * the string resource and colours the text from just after the template's last colon to the
     * end.
     */
    public final void showPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            passwordView.setVisibility(View.GONE);
            return;
        }
        String str = getString(R.string.connectapple_passwd);
        String style = str;
        String convertedStr = String.format(style, password);
        // Example: for the template "Password: %s", the last colon is at index 8, so the span
        // starts at 9 and covers the space and the password.
        int startIndex = str.lastIndexOf(":") + 1;
        if (startIndex < 2) {
            startIndex = str.lastIndexOf("") + 1;
        }
        final int endIndex = convertedStr.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(convertedStr);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor(""));
        // Flag 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
        builder.setSpan(blackSpan, startIndex, endIndex, 34);
        passwordView.setText(builder);
        passwordView.setVisibility(View.VISIBLE);
    }

    /**
     * Stays -1 until checkStartConnection submits a send command, then holds that command's serial
     * for comparison with incoming error codes.
     */
    public int dialogId = -1;
    public ConnectionListener connectionListener = new ConnectionListener() {

        @Override
        public void onStateChanged(DmConnectionState fromState, DmConnectionState toState) {
            // At P2P start, the session is shown only when this device is its host; otherwise null
            // is passed and showConnectionInfo leaves the views unchanged.
            if (toState == DmConnectionState.STATE_P2P_START) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Session host = SdkCore.getInstance().engine.p2pNetwork;
                        if (host == null || !host.isHost()) {
                            host = null;
                        }
                        showConnectionInfo(ConnectAppleOrWindowsActivity.this, host);
                    }
                }, 500);
            } else if (toState == DmConnectionState.STATE_WIFI_START) {
                // At Wi-Fi start, the current session is shown whether or not this device hosts
                // it, after the same 500 ms delay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Session host = SdkCore.getInstance().engine.p2pNetwork;
                        showConnectionInfo(ConnectAppleOrWindowsActivity.this, host);
                    }
                }, 500);
            }
        }
        @Override
        public void onErrorCode(int error) {
            // Only an error equal to the stored serial opens the manual hotspot dialog.
            if (error == dialogId) {
                DmApManualAlertDialog.ApManualManager man = DmApManualAlertDialog.getInstance();
                man.showDialog(ConnectAppleOrWindowsActivity.this, dialogId);
            }
        }

        @Override
        public void onPeerUpdated(Peer peer, int type) {
            HistoryCache cache = HistoryCache.getInstance();
            // Every peer update, whatever its type, is saved in HistoryCache by IMEI, avatar URL,
            // cache key and display name.
            cache.save(peer.profile.imei, peer.getAvatarUrl(), peer.getCacheKey(), peer.profile.displayName);
            boolean finish = type == 1;
            // Type 1 ends this screen. The release flag is cleared first so onDestroy keeps the
            // SdkCore state. LocalFileActivity is then started on the UI thread, and this activity
            // finishes 250 ms later.
            if (finish) {
                shouldReleaseOnDestroy = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ConnectAppleOrWindowsActivity.this, LocalFileActivity.class);
                        startActivity(intent);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ConnectAppleOrWindowsActivity.this.finish();
                            }
                        }, 250);
                    }
                });
            }
        }
    };

    /**
     * Writes a session's address and label into the hotspot and password views and, in
     * isConnectApple mode, rebuilds the QR code; a null session changes nothing. showQrCode
     * re-reads the current session itself, so the SSID passed here is used only when that session
     * is null.
     */
    public static void showConnectionInfo(ConnectAppleOrWindowsActivity activity, Session host) {
        if (host != null) {
            String ssid = host.address;
            String password = host.label;
            if (activity.isConnectApple) {
                activity.showQrCode(2, "hello", ssid);
            }
            activity.hotspotView.setText(ssid);
            activity.showPassword(password);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (connectionManager != null) {
            // The listener is removed first, so it cannot post new delayed refreshes after the
            // handler is cleared.
            connectionManager.removeListener(connectionListener);
        }
        if (handler != null) {
            // Passing null removes every pending runnable and message, including the 300 ms start
            // check, the 500 ms refreshes and the 250 ms finish.
            handler.removeCallbacksAndMessages(null);
        }

        // refresh runs unless a type 1 peer update cleared shouldReleaseOnDestroy.
        if (shouldReleaseOnDestroy) {
            SdkCore core = connectionManager;
            if (core != null) {
                core.refresh();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect_apple_or_windows;
    }
}
