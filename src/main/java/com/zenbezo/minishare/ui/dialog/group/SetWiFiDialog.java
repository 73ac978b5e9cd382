/*
 * A dialog for choosing a connection mode (wifiMode 0 or 1) and a band (band 0 or 1), with a
 * link-password toggle, that stores the choice in DownloadPrefs. WiFiBuilder supplies the content
 * layout that BaseDialog inflates. onCreate then wires the rows, picks the starting mode from
 * SdkCore state and stored prefs, and loads the band from a stored boolean. Row clicks reach
 * onClick, which updates wifiMode or band and calls the matching refresh method to redraw the
 * checkboxes. The right and left buttons get their own listeners: the right one saves and logs the
 * choice, and the left one cancels.
 */
package com.zenbezo.minishare.ui.dialog.group;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.file2.FileUtils2;
import app.transfer.SdkCore;
import app.util.common.AppUtil;
import app.boot.AppContext;
import app.dialog.wifi.WifiDialogCallback;
import app.prefs.DownloadPrefs;
import app.event.report.EventQueue;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.ui.dialog.base.BaseDialog;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;
import com.zenbezo.minishare.util.comm.VersionUtil;

public class SetWiFiDialog extends BaseDialog implements View.OnClickListener {
    public static final int DEFAULT_MODE = 0;
    /**
     * Same object as the inherited builder, kept with the WiFiBuilder type.
     */
    public WiFiBuilder builder2;
    public ImageView wifiDirectCheckbox;
    public ImageView wifiApCheckbox;
    public ImageView passwordCheckbox;
    public DmTextView passwordText;
    public ImageView fiveGCheckbox;
    public ImageView twoFourGCheckbox;
    public DmTextView tipsText;
    // 0：WiFi Direct，1：WiFi热点
    public int wifiMode = DEFAULT_MODE;
    // 0：5G，1：2.4G
    public int band = 0;

    public SetWiFiDialog(WiFiBuilder builder, CancelClickListener cancelClickListener) {
        super(builder);
        this.builder2 = builder;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_wifi_direct: {
                wifiMode = 0;

                refreshModeViews();
                break;
            }
            case R.id.layout_wifi_ap: {
                wifiMode = 1;

                // wifiMode is already 1 before this check, so an unsupported device only gets a
                // notice dialog while the selection stays on mode 1.
                if (!FileUtils2.isSoftApSupported(builder2.getActivity())) {
                    MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(builder2.getActivity());
                    builder.setMessageResource(R.string.softap_disable);
                    builder.setTitle(R.string.comm_tip);
                    builder.setMiddleButton(R.string.comm_sure, null);
                    builder.create().show();
                }

                refreshModeViews();
                break;
            }
            case R.id.layout_link_use_password: {
                // The password row reacts only in mode 1. In mode 0 a click does nothing.
                if (wifiMode == 1) {
                    SettingManager settingManager = SettingManager.INSTANCE;
                    // Turning the password off takes effect immediately. Turning it on goes
                    // through the set-password dialog, whose sure-click callback is built around
                    // this dialog.
                    if (settingManager.isLinkPasswordEnabled()) {
                        settingManager.setLinkPasswordEnabled(false);
                        refreshPasswordCheckbox();
                    }
                    else {
                        // 启动设置密码的对话框
                        AppUtil.showSetLinkPasswordDialog(builder2.getActivity())
                                .setOnSureClickListener(new WifiDialogCallback(this));
                    }
                }

                break;
            }
            case R.id.layout_5g: {
                // 开启5G频段
                band = 0;

                refreshBandViews();
                break;
            }
            case R.id.layout_2_4g: {
                // 开启2.4G频段
                band = 1;

                refreshBandViews();
                break;
            }
        } // switch
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout wifiDirectLayout = (LinearLayout) findViewById(R.id.layout_wifi_direct);
        wifiDirectLayout.setOnClickListener(this);
        wifiDirectCheckbox = (ImageView) findViewById(R.id.checkbox_wifi_direct);
        DmTextView wifiDirectText = (DmTextView) findViewById(R.id.textview_wifi_direct);

        LinearLayout wifiApLayout = (LinearLayout) findViewById(R.id.layout_wifi_ap);
        wifiApLayout.setOnClickListener(this);
        wifiApCheckbox = (ImageView) findViewById(R.id.checkbox_wifi_ap);
        DmTextView wifiApText = (DmTextView) findViewById(R.id.textview_wifi_ap);

        LinearLayout passwordLayout = (LinearLayout) findViewById(R.id.layout_link_use_password);
        passwordLayout.setOnClickListener(this);
        passwordCheckbox = (ImageView) findViewById(R.id.imageview_link_use_password);
        passwordText = (DmTextView) findViewById(R.id.textview_link_use_password);
        if (VersionUtil.hasAutoApPassword()) {
            passwordText.setDmText(R.string.setwifi_dialog_auto_password);
            passwordText.setTextColor(AppUtil.getColor2(R.color.black_300));
            // This has to come after setOnClickListener, which makes the view clickable again.
            passwordLayout.setClickable(false);

            // 密码由系统自动设置，这里需要清空密码值
            SettingManager settingManager = SettingManager.INSTANCE;
            if (settingManager.isLinkPasswordEnabled()) {
                settingManager.setLinkPassword("");
                settingManager.setLinkPasswordEnabled(false);
            }
        }

        LinearLayout fiveGLayout = (LinearLayout) findViewById(R.id.layout_5g);
        fiveGLayout.setOnClickListener(this);
        fiveGCheckbox = (ImageView) findViewById(R.id.checkbox_5g);
        LinearLayout twoFourGLayout = (LinearLayout) findViewById(R.id.layout_2_4g);
        twoFourGLayout.setOnClickListener(this);
        twoFourGCheckbox = (ImageView) findViewById(R.id.checkbox_2_4g);
        tipsText = (DmTextView) findViewById(R.id.tips);

        // Without a running SdkCore, the direct row is made unclickable, its label disabled, and
        // mode 1 forced.
        if (!SdkCore.getInstance().isRunning()) {
            wifiDirectLayout.setClickable(false);
            wifiDirectText.setEnabled(false);
            wifiMode = 1;
        }
        else {
            // -1 means no hotspot type has been stored.
            int hotspotType = DownloadPrefs.getInstance().preferences.getInt("dm_pref_wifi_hotpot_type", -1);
            // && binds tighter than ||, so the condition reads: (unset and (prefersWifiDirect or
            // API 25+)), or type 1, or the stored direct flag. For example, stored type 0 with the
            // flag false gives mode 1, while an unset type on API 26 gives mode 0.
            if (hotspotType == -1 && (FileUtils2.prefersWifiDirect(AppContext.app) || Build.VERSION.SDK_INT >= 25)
                    || hotspotType == 1
                    || DownloadPrefs.getInstance().preferences.getBoolean("dm_pref_wifi_direct", false)) {
                wifiMode = 0;
            }
            else {
                wifiMode = 1;
            }
        }
        // The chosen mode is written straight away, so the flag matches what is shown even if the
        // dialog is then cancelled.
        DownloadPrefs.getInstance().editor.putBoolean("dm_pref_wifi_direct", wifiMode == 0).apply();
        refreshModeViews();
        refreshPasswordCheckbox();
        boolean isFreqAuto = DownloadPrefs.getInstance().preferences.getBoolean("dm_pref_frequency_channel", false);
        // A stored true maps to band 0. False or a missing value maps to band 1.
        band = isFreqAuto ? 0 : 1;
        refreshBandViews();

        // These replace the listeners bindButton set in super.onCreate, so the base
        // dismiss-then-call wrapper no longer applies to these two buttons.
        leftButton.setOnClickListener(new CancelClickListener(this));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadPrefs.getInstance().editor.putBoolean("dm_pref_wifi_direct", wifiMode == 0).apply();
                if (wifiMode == 0) {
                    // Mode maps inversely onto the hotspot type: mode 0 stores 1 and mode 1 stores
                    // 0. This matches onCreate, where type 1 selects mode 0.
                    DownloadPrefs.getInstance().editor.putInt("dm_pref_wifi_hotpot_type", 1).apply();
                }
                else if (wifiMode == 1) {
                    DownloadPrefs.getInstance().editor.putInt("dm_pref_wifi_hotpot_type", 0).apply();
                }
                DownloadPrefs.getInstance().editor.putBoolean("dm_pref_frequency_channel", band == 0).apply();
                // The label joins mode and band. For example, mode 1 with band 1 logs "WIFI:2.4G".
                EventQueue.addEvent(getContext(), "MS-100-0018", (wifiMode == 0 ? "WIFI Direct" : "WIFI") + ":"
                                + (band == 0 ? "5G" : "2.4G"),
                        0L);
                dismiss();
            }
        });
    }

    public final void refreshModeViews() {
        wifiDirectCheckbox.setSelected(wifiMode == 0);
        wifiApCheckbox.setSelected(wifiMode == 1);

        // The password text uses black_300 in mode 0 or when the AP password is automatic, and
        // black_700 otherwise.
        passwordText.setTextColor(AppUtil.getColor2(wifiMode == 0 || VersionUtil.hasAutoApPassword() ? R.color.black_300 : R.color.black_700));
    }

    public final void refreshPasswordCheckbox() {
        passwordCheckbox.setSelected(SettingManager.INSTANCE.isLinkPasswordEnabled());
    }

    public final void refreshBandViews() {
        fiveGCheckbox.setSelected(band == 0);
        twoFourGCheckbox.setSelected(band == 1);
        // INVISIBLE rather than GONE keeps the tip's space, so switching bands does not shift the
        // layout.
        tipsText.setVisibility(band == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public static class WiFiBuilder extends BaseDialog.Builder {

        /**
         * Sets layoutId in the constructor so that BaseDialog.onCreate inflates the WiFi settings
         * layout into the middle area.
         */
        public WiFiBuilder(Activity activity) {
            super(activity);
            layoutId = R.layout.dialog_set_wifi;
        }
    }
}
