/*
 * Drives the splash screen. It lays out the cover image and the skip control, then checks runtime
 * permissions: if they are held, it initialises the app and asks the presenter for an ad,
 * otherwise it requests them first. When a permission result arrives, it checks the stored
 * language and loads a locale pack when that language is not built in. It then initialises the
 * app, registers the storage and USB receivers once, and asks the host SplashActivity to navigate.
 * The presenter is attached through setPresenter, started in onStart and stopped in onStop.
 */
package com.zenbezo.minishare.ui.activity.splash;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import adsdk.data.AdInfo;
import app.boot.AppContext;
import app.boot.Bootstrap;
import app.localization.LocalizedResourceManager;
import app.localization.ManagerListener;
import app.langpack.task.LocaleLoadTask;
import app.util.common.AppUtil;
import splash.AdClickListener;
import splash.SplashPresenter;
import splash.SplashView;
import app.permission.PermissionsKt;
import app.usb.UsbScanTask;
import app.usb.VolumeManager;
import app.transfer.SdkCore;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;

import java.util.Arrays;

public class SplashFragment extends BaseFragment implements SplashView {
    public static final int NONE = 0;
    public SplashPresenter presenter;
    public ImageView coverView;
    public LinearLayout splashLogo;
    public View bottomLogo;
    public View countDownWrapper;
    public TextView countDownText;
    public AdInfo adapterHolder;
    public Handler handler = new Handler();
    /**
     * Copied from the "arg_is_running" argument in initData; when true, the language check after a
     * permission grant is skipped.
     */
    public boolean isRunning;


    @Override
    public void initData() {
        // getArguments() is dereferenced without a check, so the fragment must be created with an
        // arguments bundle.
        this.isRunning = getArguments().getBoolean("arg_is_running", false);
        // needsPermission is true when permissions are already held, so this branch starts the app
        // and the ad load at once. Otherwise the request is made, and the same init runs later in
        // onRequestPermissionsResult.
        if (needsPermission()) {
            Bootstrap.init(AppContext.app);
            presenter.loadAd();
        } else {
            requestPermission();
        }
    }

    @Override
    public void initView() {
        if (getView() == null) {
            return;
        }

        coverView = getView().findViewById(R.id.cover);
        // Taps on the cover are handed to an AdClickListener built with this view.
        coverView.setOnClickListener(new AdClickListener(this));
        splashLogo = getView().findViewById(R.id.splash_logo);
        bottomLogo = getView().findViewById(R.id.bottom_logo);
        splashLogo.setVisibility(View.GONE);
        bottomLogo.setVisibility(View.VISIBLE);
        coverView.setImageResource(R.drawable.default_splash);
        countDownWrapper = getView().findViewById(R.id.splash_count_down_wrapper);
        TextView nowButton = getView().findViewById(R.id.splash_count_down_btn);
        nowButton.setText(R.string.splash_skip);
        // The skip button asks the host activity to navigate; the cast assumes the host is a
        // SplashActivity.
        nowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((SplashActivity) getActivity()).scheduleNavigation();
                }

            }
        });
        countDownText = getView().findViewById(R.id.splash_count_down_text);
    }

    /**
     * True means no request is needed: either the permission group passed as 1 is held, or the SDK
     * level is below M.
     */
    public boolean needsPermission() {
        // Android M之前自动有选择权限
        return PermissionsKt.hasPermissions(AppContext.app, 1) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M;

    }

    public void requestPermission() {
        // The rationale type is 0 if the permissions are held by now and 1 otherwise; the request
        // is skipped when the fragment is detached.
        int rationaleType = PermissionsKt.hasPermissions(AppContext.app, 1) ? 0 : 1;
        if (getActivity() != null) {
            PermissionsKt.requestPermissions(getActivity(), rationaleType);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // presenter is still null if setPresenter has not been called yet, so start and message
        // loading are guarded.
        if (presenter != null) {
            presenter.start();
            presenter.loadMessages(AppContext.app);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_splash;
    }

    @Override
    public void setPresenter(SplashPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("jdoe", "request code : " + requestCode + "  permissions : " + Arrays.toString(permissions)
                + "   grantResult : " + Arrays.toString(grantResults));
        // Only results for request code 2320 with non-empty arrays are handled. Other codes are
        // ignored, and so are interrupted requests, which return empty arrays.
        if (requestCode == 2320 && permissions.length > 0 && grantResults.length > 0) {
            boolean allGranted = true;
            for (int result : grantResults) {
                // Any entry other than 0 (PackageManager.PERMISSION_GRANTED) marks the request as
                // not fully granted, and the loop stops at the first such entry.
                if (result != 0) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                if (!isRunning) {
                    LocalizedResourceManager resourceManager = LocalizedResourceManager.getInstance();
                    String language = SettingManager.INSTANCE.getLanguageType();
                    boolean supported = false;
                    // Stored names in this list have built-in resources and need nothing loaded;
                    // any other non-empty name counts as unsupported.
                    if (language.equals("English") || language.equals("Farsi") || language.equals("Spanish")
                            || language.equals("Chinese_CN") || language.equals("Chinese") || language.equals("Arabic")
                            || language.equals("Hindi")) {
                        supported = true;
                    } else if (language.equals("")) {
                        // no language chosen yet: fall back to the system language
                        String systemLanguage = AppUtil.getSystemLocale().getLanguage();
                        if (systemLanguage.equals("en") || systemLanguage.equals("fa") || systemLanguage.equals("ar")
                                || systemLanguage.equals("es") || systemLanguage.equals("zh") || systemLanguage.equals("hi")) {
                            supported = true;
                        }
                    }
                    // Example: a stored "German", or an empty name with system language "fr",
                    // leaves supported false. A locale pack for the system locale is then loaded
                    // by calling run() directly on this thread.
                    if (!supported) {
                        new LocaleLoadTask(AppUtil.getSystemLocale(), new ManagerListener(resourceManager)).run();
                    }
                }
                // Same initialisation as in initData, reached here only once every permission is
                // granted.
                Bootstrap.init(AppContext.app);
                VolumeManager volumeManager = VolumeManager.getInstance();
                // The registered flag makes this block run once per VolumeManager instance, so
                // repeated grants do not register the receiver again.
                if (!volumeManager.registered) {
                    volumeManager.registered = true;
                    volumeManager.receiver = volumeManager.new StorageEventReceiver();
                    // Media mount and unmount broadcasts carry file: URIs, so this filter needs
                    // the file data scheme to match them.
                    IntentFilter mountFilter = new IntentFilter("com.github.mjdev.libaums.USB_PERMISSION");
                    mountFilter.addAction("android.intent.action.MEDIA_MOUNTED");
                    mountFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
                    mountFilter.addDataScheme("file");
                    SdkCore.appContext.registerReceiver(volumeManager.receiver, mountFilter);
                    // A second filter without a data scheme covers USB attach and detach
                    // broadcasts, which carry no data URI; both filters feed the same receiver.
                    IntentFilter usbFilter = new IntentFilter("com.github.mjdev.libaums.USB_PERMISSION");
                    usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
                    usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
                    SdkCore.appContext.registerReceiver(volumeManager.receiver, usbFilter);
                    volumeManager.executor.execute(new UsbScanTask(volumeManager));
                }
                SplashActivity activity = (SplashActivity) getActivity();
                if (activity != null) {
                    // Navigation is scheduled only while the fragment is still attached to its
                    // activity.
                    activity.scheduleNavigation();
                }
            } else {
                if (getActivity() != null) {
                    // On any denial, the denied-permissions dialog is shown with the raw arrays,
                    // and no initialisation or navigation happens.
                    PermissionsKt.showDeniedDialog(getActivity(), permissions, grantResults, true);
                }
            }
        }
    }
}
