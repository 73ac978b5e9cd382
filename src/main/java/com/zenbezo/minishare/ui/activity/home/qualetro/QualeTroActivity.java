/*
 * Shows a menu of five connection options and routes each tap to its target. The activity
 * registers itself as the click listener for every button. onClick records a general event and
 * then a per-button event with ids 1 to 5 and index 0. The apple and windows buttons both set the
 * host role and open ConnectAppleOrWindowsActivity, differing only in the extra they pass. The
 * webshare button launches the installed app, or else offers to download it.
 */
package com.zenbezo.minishare.ui.activity.home.qualetro;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import app.event.report.EventQueue;
import app.event.report.EventReporter;
import app.boot.AppContext;
import app.prompt.RoleState;
import app.permission.ApkInstaller;
import app.qualetro.AppDownloadClickListener;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.view.stringsview.DmButton;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

public class QualeTroActivity extends BaseActivity {
    public static final int defaultIndex = 0;


    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        TitleView titleView = (TitleView) findViewById(R.id.titleview);
        titleView.setOnTitleViewListener(this);

        DmButton buttonLinkAndroid = (DmButton) findViewById(R.id.button_link_android);
        // Each button uses this activity as its listener, so all taps arrive in the single onClick
        // switch on the view id.
        buttonLinkAndroid.setOnClickListener(this);
        DmButton buttonLinkApple = (DmButton) findViewById(R.id.button_link_apple);
        buttonLinkApple.setOnClickListener(this);
        DmButton buttonLinkPc = (DmButton) findViewById(R.id.button_link_pc);
        buttonLinkPc.setOnClickListener(this);
        DmButton buttonLinkWindows = (DmButton) findViewById(R.id.button_link_windows);
        buttonLinkWindows.setOnClickListener(this);

        DmButton buttonOpenWebshare = (DmButton) findViewById(R.id.button_open_webshare);
        buttonOpenWebshare.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // This general event is recorded for every tap, including ids that fall through to
        // default.
        EventQueue.recordEvent(getApplicationContext(), "");
        String eventId = "";
        long index = 0;
        switch (v.getId()) {
            case R.id.button_link_android:
                eventId = "1";
                EventQueue.addEvent(this, "", eventId, index);
                Intent intent = new Intent(this, ConnectAndroidActivity.class);
                startActivity(intent);
                break;
            case R.id.button_link_apple:
                eventId = "2";
                EventQueue.addEvent(this, "", eventId, index);
                // No extra is passed here, so ConnectAppleOrWindowsActivity uses its default of
                // true and shows the QR code.
                RoleState.getInstance().setHostRole();
                Intent intentConnectApple = new Intent(this, ConnectAppleOrWindowsActivity.class);
                startActivity(intentConnectApple);
                EventReporter.recordEvent(AppContext.app, "");
                break;

            case R.id.button_link_pc:
                eventId = "3";
                EventQueue.addEvent(this, "", eventId, index);
                Intent intentConnectPC = new Intent(this, ConnectPCActivity.class);
                startActivity(intentConnectPC);
                break;

            case R.id.button_link_windows:
                eventId = "4";
                EventQueue.addEvent(this, "", eventId, index);
                RoleState.getInstance().setHostRole();
                Intent intentConnectWindows = new Intent(this, ConnectAppleOrWindowsActivity.class);
                // Passing false selects the mode without the QR code, with the other title and
                // instruction texts.
                intentConnectWindows.putExtra("extra_is_connect_apple", false);
                startActivity(intentConnectWindows);
                break;

            case R.id.button_open_webshare:
                eventId = "5";
                EventQueue.addEvent(this, "", eventId, index);
                // When the package is installed, its launch intent is started in a new task; a
                // null launch intent results in no action at all.
                if (ApkInstaller.isInstalled("")) {
                    PackageManager pm = this.getPackageManager();
                    Intent iTent = pm.getLaunchIntentForPackage("");
                    if (iTent != null) {
                        iTent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityWithNoAnim(iTent);
                    }
                    // This return skips the download dialog whether or not the launch succeeded.
                    return;
                }
                MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(this);
                builder.setTitle(R.string.comm_tip);
                builder.setMessageResource(R.string.qualetro_download_webshare);
                builder.setLeftButton(R.string.comm_cancel, null);
                // Only the confirm button acts, through AppDownloadClickListener; cancel has no
                // listener and the dialog can be dismissed.
                builder.setRightButton(R.string.comm_sure, new AppDownloadClickListener(this));
                builder.cancelable = true;
                MessageDialog dialog = builder.create();
                dialog.show();
                break;

            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qualetro;
    }
}
