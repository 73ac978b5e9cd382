/*
 * Shows the about screen, wiring the title bar, logo, rate, terms and privacy entries to this
 * activity's click handler and showing the installed version name. onClick routes by view id. Logo
 * taps are counted to show build info and to turn on debug logging, the two declaration entries
 * open web pages, and the rate entry opens a store listing. Rating first tries a market intent and
 * falls back to a store link when no activity can handle it, while one channel goes straight to
 * the app market helper instead.
 */
package com.zenbezo.minishare.ui.activity.preference.aboutus;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.transfer.SdkCore;
import app.boot.AppContext;
import app.permission.ApkInstaller;
import app.crash.Logger;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;
import app.prefs.DownloadPrefs;
import app.event.job.AppHelper;
import app.util.common.AppUtil;

import java.util.List;

public class AboutUsActivity extends BaseActivity {

    /**
     * Counts logo taps for the lifetime of this activity instance and is never reset, so the
     * thresholds in onClick fire again every 5 and every 10 taps.
     */
    public int clickCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_aboutus;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        ((TitleView) this.findViewById(R.id.titleview)).setOnTitleViewListener(this);
        View logo = this.findViewById(R.id.imageview_applogo);
        logo.setOnClickListener(this);
        ((DmTextView) this.findViewById(R.id.textview_rate)).setOnClickListener(this);
        ((DmTextView) this.findViewById(R.id.textview_use_declaration)).setOnClickListener(this);
        ((DmTextView) this.findViewById(R.id.textview_privacy_declaration)).setOnClickListener(this);
        final DmTextView view = ((DmTextView) this.findViewById(R.id.textview_version_num));
        // The label is the installed package's versionName with a leading v.
        view.setText("v" + ApkInstaller.getPackageInfo().versionName);
        view.setOnClickListener(new View.OnClickListener() {
            // Holds the time of the last accepted tap. A tap more than two seconds later becomes
            // the new reference, and closer taps leave it unchanged.
            public long lastClickTime;

            @Override
            public void onClick(View v) {
                long time = System.currentTimeMillis();
                // 2 * 1000 is two seconds in milliseconds, the unit System.currentTimeMillis uses.
                if (time - lastClickTime > 2 * 1000) {
                    lastClickTime = time;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageview_applogo:
                clickCount++;
                // Taps 10, 20 and so on show build info. Those counts are also multiples of 5, so
                // the logging block below runs on the same tap, and tap 10 shows both toasts.
                if (clickCount % 10 == 0) {
                    VersionUtil.showToast(AppHelper.getBuildInfo());
                }
                // every fifth tap on the logo turns on file logging
                if (clickCount % 5 == 0) {
                    VersionUtil.showToast("show log");
                    SdkCore.setDebug(true);
                    // The logger level is raised, logs go to a directory under the app's external
                    // files area, and the enabled flag is written to preferences so the setting
                    // outlasts this screen.
                    Logger.config.level = 3;
                    Logger.setLogDir(view.getContext().getExternalFilesDir("../Log/v2.7"));
                    DownloadPrefs.getInstance().editor.putBoolean("key_log_enabled", true).apply();
                }
                break;
            case R.id.textview_privacy_declaration:
                AppUtil.openUrl("http://www.fileshare.example/app_policy_en.html", true);
                break;
            case R.id.textview_rate:
                if (!AppHelper.isMsChannel()) {
                    String pkg = ApkInstaller.getPackageName();
                    // A market: URI lets any installed store app handle the request, keyed by this
                    // app's package name.
                    Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + pkg));
                    // FLAG_ACTIVITY_NEW_TASK is added to the intent before it is started.
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    List<ResolveInfo> resolveInfoList = AppContext.app.getPackageManager().queryIntentActivities(marketIntent, 0);
                    // queryIntentActivities with no flags lists the activities able to handle the
                    // intent. An empty list means no store app is installed, so the store link is
                    // opened instead of starting an intent nothing can receive.
                    if (resolveInfoList.size() > 0) {
                        AppContext.currentActivity.startActivityWithNoAnim(marketIntent);
                    } else {
                        AppUtil.openPlayStoreLink(ApkInstaller.getPackageName());
                    }
                } else {
                    // The ms channels rate through the app market helper instead.
                    AppUtil.openAppMarket();
                }
                break;
            case R.id.textview_use_declaration:
                AppUtil.openUrl("http://www.fileshare.example/App_Terms_of_Service.html", true);
                break;
            default:
                break;
        }
    }
}
