/*
 * Hosts SplashFragment and turns files shared through SEND or SEND_MULTIPLE intents into paths in
 * LocationFileManager. It also coordinates a boot handshake with the fragment, tracked by the
 * booted and pendingStart flags. initView creates the presenter and marks the app booted when the
 * fragment's needsPermission() is true; onResume, run once after each start or stop, boots on that
 * condition if not yet booted, schedules navigation if already booted, or asks the fragment to
 * request permission otherwise. scheduleNavigation does nothing while pendingStart is set.
 */
package com.zenbezo.minishare.ui.activity.splash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.boot.AppContext;
import splash.SplashPresenterImpl;
import splash.SplashToHomeTask;
import app.file2.FileUtils2;
import app.event.report.EventQueue;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.localfile.locationfile.LocationFileManager;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.File;
import java.util.ArrayList;

public class SplashActivity extends BaseActivity {

    public SplashFragment fragment;

    /**
     * True when another activity was recorded as current at creation; it is passed to the fragment
     * as arg_is_running.
     */
    public boolean isRunning;

    /**
     * Set by initView and by every onStop, and consumed by the next onResume. While it is set,
     * scheduleNavigation posts nothing.
     */
    public boolean pendingStart = false;
    public boolean adLinkOpened;

    // Set once storage access has booted the app: at start, or by a granted request.
    private boolean booted;

    @Override
    public void finish() {
        // Clearing the current activity here is what onCreate reads on a later launch to compute
        // isRunning.
        AppContext.currentActivity = null;
        super.finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public boolean needDrawStatusBar() {return false;}

    @Override
    public void initView() {
        pendingStart = true;
        Bundle args = new Bundle();
        args.putBoolean("arg_is_running", isRunning);
        SplashFragment splashFragment = new SplashFragment();
        splashFragment.setArguments(args);
        fragment = splashFragment;

        // The code treats true as storage access being available: it boots here, and onResume asks
        // for permission only when this is false.
        if (splashFragment.needsPermission()) {
            // Constructed only for its effect; the reference is not kept here.
            new SplashPresenterImpl(fragment);
            booted = true;
        }

        getSupportFragmentManager().beginTransaction()
                .add(R.id.splash_container, fragment)
                .commit();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate runs.
        isRunning = AppContext.currentActivity != null;
        mStatusBarDrawableRes = -1;
        mStatusBarColorRes = R.color.white;
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setTheme(R.style.AppTheme);

        EventQueue.firstEventTime = System.currentTimeMillis();

        // 解析分享进来的文件
        LocationFileManager manager = LocationFileManager.INSTANCE;
        Intent intent = getIntent();
        try {
            // Reset runs on every launch, before any new paths are added.
            manager.reset();
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && (action.equals("android.intent.action.SEND")
                    || action.equals("android.intent.action.SEND_MULTIPLE"))) {
                ArrayList<Uri> list = new ArrayList<>();
                // On high versions the stream is read through getExtras().get, otherwise through
                // the typed Parcelable getters. A SEND intent without a stream adds a null entry.
                if (VersionUtil.isHighVersion()) {
                    if (action.equals("android.intent.action.SEND")) {
                        if (intent.getExtras() != null) {
                            list.add((Uri) intent.getExtras().get("android.intent.extra.STREAM"));
                        }
                    } else if (action.equals("android.intent.action.SEND_MULTIPLE") && intent.getExtras() != null) {
                        list = (ArrayList<Uri>) intent.getExtras().get("android.intent.extra.STREAM");
                    }
                } else if (action.equals("android.intent.action.SEND")) {
                    list.add((Uri) intent.getParcelableExtra("android.intent.extra.STREAM"));
                } else if (action.equals("android.intent.action.SEND_MULTIPLE")) {
                    list = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                }
                // A null list, from missing extras, is skipped. Each URI becomes a path, which is
                // kept only if a file exists at it.
                if (list != null) {
                    for (Uri uri : list) {
                        String path = FileUtils2.getPathFromUri(uri);
                        if (new File(path).exists()) {
                            manager.filePaths.add(path);
                        }
                    }
                }
                // A non-empty list selects all the shared files automatically; an empty one shows
                // a toast instead.
                if (manager.filePaths.size() > 0) {
                    manager.autoSelectAll = true;
                } else {
                    VersionUtil.toast(R.string.localfile_location_no_file);
                }
            } else {
                manager.autoSelectAll = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        pendingStart = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check runs at most once per start or stop cycle, since the flag is cleared right
        // away.
        if (pendingStart) {
            pendingStart = false;
            if (fragment.needsPermission()) {
                if (!booted) {
                    // Granted in the system settings, not through the request: boot and register
                    // the storage receivers as a granted request does, which schedules navigation.
                    booted = true;
                    // booted is set first, then a granted result for READ_EXTERNAL_STORAGE with
                    // code 2320 is fed to the fragment, as if the request had succeeded.
                    fragment.onRequestPermissionsResult(2320, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                            new int[] {PackageManager.PERMISSION_GRANTED});
                } else {
                    // pendingStart was just cleared, so this schedules the navigation task.
                    scheduleNavigation();
                }
            } else {
                fragment.requestPermission();
            }
        }
    }

    @Override
    public int getFinishAnimationType() {
        return 21;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // booted is recomputed from the fragment after each forwarded result.
            booted = fragment.needsPermission();
        }
    }

    public void scheduleNavigation() {
        // Skips while pendingStart is set, that is, before the first onResume or between an onStop
        // and the next onResume.
        if (pendingStart) {
            return;
        }
        // Posts SplashToHomeTask after 900 ms on a Handler for the calling thread's looper. Each
        // call posts another task.
        new Handler().postDelayed(new SplashToHomeTask(this), 900);
    }
}
