/*
 * Static holder for process-wide references: the current activity, the application under several
 * fields, and the device id. setDeviceId keeps the id in memory and also saves it under
 * "dm_device_id", which Bootstrap.init reads back at startup.
 */
package app.boot;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.prefs.DownloadPrefs;

import com.zenbezo.minishare.application.DmApplication;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

/**
 * AppContext 类
 */
public class AppContext {
    public static BaseActivity currentActivity;
    public static String appName = null;
    public static String serialCode = null;
    public static DmApplication app = null;
    /** The application, set first thing in its onCreate. */
    public static DmApplication context = null;
    public static android.content.Context appContext = null;
    public static String deviceId = null;

    public AppContext() {
    }

    public static PackageManager getPackageManager() {
        // Needs AppContext.app to be set first; while it is null this call throws
        // NullPointerException.
        return app.getPackageManager();
    }

    public static void setDeviceId(String str) {
        deviceId = str;
        // A null or empty id is kept in memory only, so the saved id stays as it was.
        if (!TextUtils.isEmpty(str)) {
            DownloadPrefs.getInstance().editor.putString("dm_device_id", deviceId).apply();
        }
    }
}
