/*
 * Entry screen that either opens the splash at once or first asks for permissions. On API levels
 * below M, or when group 1 is already held, openSplash boots the app, starts SplashActivity and
 * finishes this screen 500 ms later. Otherwise it requests group 1 and waits for
 * onRequestPermissionsResult. A result with code 2320 and at least one grant opens the splash; any
 * other result leaves the screen as it is.
 */
package com.zenbezo.minishare.ui.activity.splash;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.boot.AppContext;
import app.boot.Bootstrap;
import app.permission.PermissionsKt;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

import java.util.Arrays;

public class LaunchActivity extends BaseActivity {

    public Handler delayHandler;

    @Override
    public int getLayoutId() {
        // Returns -1 as the layout id; nothing is shown here beyond the window.
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mStatusBarDrawableRes = R.color.white;
        super.onCreate(savedInstanceState);

        int build_version = Build.VERSION.SDK_INT;
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        delayHandler = new Handler();

        // hasPermissions is always evaluated first; the version check only matters when it returns
        // false.
        if (PermissionsKt.hasPermissions(AppContext.app, 1) || build_version < Build.VERSION_CODES.M) {
            openSplash();
        } else {
            // 运行时申请权限
            PermissionsKt.requestPermissions(this, 1);
        }
    }

    /**
     * 跳转到splash 页面
     */
    public final void openSplash() {
        // Bootstrap.init runs before SplashActivity starts.
        Bootstrap.init(AppContext.app);
        startActivity(new Intent(this, SplashActivity.class));
        // This screen finishes 500 ms after SplashActivity is started rather than at once.
        delayHandler.postDelayed(this::finish, 500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("morgan", "request code : " + requestCode
                + "  permissions : "
                + Arrays.toString(permissions)
                + "   grantResult : "
                + Arrays.toString(grantResults));
        switch (requestCode) {
            case 2320:
                // A single granted entry is enough. If nothing is granted, or the arrays are
                // empty, no navigation happens.
                if (permissions.length > 0 && grantResults.length > 0) {
                    boolean anyGranted = false;
                    for (int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            anyGranted = true;
                            break;
                        }
                    }
                    if (anyGranted) {
                        openSplash();
                    }
                }
                break;
        }
    }
}
