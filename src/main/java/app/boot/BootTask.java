/*
 * Startup work that Bootstrap.init hands to the shared thread pool. It first syncs local identity
 * into SdkCore, then requests /v4/user/boot with an "ol" query value. After that it logs a start
 * event, registers ConnectCallback for storage state changes, and starts the transfer-log upload.
 */
package app.boot;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.event.job.AppHelper;
import app.event.job.UserBootCallback;
import app.permission.ApkInstaller;
import app.prefs.DownloadPrefs;
import app.stats.EventLogger;
import app.storage.StorageManager2;
import app.transfer3.TransferLogReader;

import java.util.Locale;

/**
 * @ClassName: BootTask
 * @PackageName: app.boot
 */
public final class BootTask implements Runnable {
    public static final BootTask INSTANCE = new BootTask();

    @Override
    public final void run() {
        int mode = Bootstrap.MODE_DEFAULT;
        // Runs the identity sync inline, so SdkCore fields are filled in before the boot request
        // is built.
        Runnable syncTask = new Bootstrap.UserSyncTask(null);
        syncTask.run();
        SharedPreferences sharedPreferences = AppContext.app.getSharedPreferences("BootParam", 0);
        String str = "last_ol_version";
        // The saved ol value is sent back as is, but drops to 0 when the saved app version differs
        // from the installed version code.
        int i = sharedPreferences.getInt(str, 0);
        if (sharedPreferences.getInt("last_app_version", 0) != ApkInstaller.getVersionCode()) {
            i = 0;
        }
        String str2 = "";
        String string = sharedPreferences.getString("last_request_lan", str2);
        Locale locale = Locale.getDefault();
        if (locale != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(locale.getLanguage());
            String str3 = "_";
            sb.append(str3);
            sb.append(locale.getCountry());
            String str4 = sb.toString();
            // A locale change also resets the value. For example, stored "fr_FR" against current
            // "en_US" saves "en_US" and sends ol=0.
            if (!TextUtils.equals(str4, string)) {
                sharedPreferences.edit().putString("last_request_lan", str4).apply();
                i = 0;
            }
        }
        String path = "/v4/user/boot";
        String j = AppHelper.buildUrl(path);
        StringBuilder sb2 = new StringBuilder();
        sb2.append(j);
        String u = "?ol=%d";
        sb2.append(u);
        String format = sb2.toString();
        Integer valueOf = Integer.valueOf(i);
        // Locale.US keeps %d as ASCII digits, giving for example ".../v4/user/boot?ol=0".
        String format2 = String.format(Locale.US, format, valueOf);
        // A failed request is printed and swallowed, so the event log, storage listener and upload
        // still start.
        try {
            AppHelper.getRequest(format2, new UserBootCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventLogger.onEvent(AppContext.app, "Start", "SplashActivity");
        StorageManager2.getInstance().addListener(ConnectCallback.INSTANCE);
        DownloadPrefs.getInstance();
        TransferLogReader.getInstance().startUpload();
    }
}
