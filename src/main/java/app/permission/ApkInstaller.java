package app.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.zenbezo.minishare.util.comm.VersionUtil;

import app.util.common.AppUtil;

import java.io.File;

/**
 * The app's own package and version, and installing, opening and checking other apps and APK
 * files.
 */
public class ApkInstaller {

    private static Context context() {
        return VersionUtil.appContext();
    }

    public static String getPackageName() {
        return context().getPackageName();
    }

    public static String getAppPackageName() {
        return getPackageName();
    }

    /** The base of the app's android.resource URLs: its package name. */
    public static String getResourceBase() {
        return getPackageName();
    }

    public static PackageInfo getPackageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            PackageInfo info = new PackageInfo();
            info.packageName = getPackageName();
            info.versionName = "";
            return info;
        }
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static int getCurrentVersionCode() {
        return getVersionCode();
    }

    /** The level of the app's resources that language packs are made for: its version code. */
    public static int getSdkLevel() {
        return getVersionCode();
    }

    /** The package an APK path holds, or the name itself when it is a package name. */
    private static String packageOf(String nameOrPath) {
        if (nameOrPath == null) {
            return null;
        }
        if (nameOrPath.endsWith(".apk") || nameOrPath.contains(File.separator)) {
            PackageInfo info = context().getPackageManager().getPackageArchiveInfo(nameOrPath, 0);
            return info == null ? null : info.packageName;
        }
        return nameOrPath;
    }

    /** Whether the package (or the package in the APK at that path) is installed. */
    public static boolean isInstalled(String nameOrPath) {
        String pkg = packageOf(nameOrPath);
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isFileReady(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isApkAvailable(String path) {
        return isFileReady(path) && packageOf(path) != null;
    }

    public static boolean deleteApk(String path) {
        return path != null && new File(path).delete();
    }

    /** The file URL of a received APK that is there and not installed, or null. */
    public static String resolve(String path) {
        return !isFileReady(path) || isInstalled(path) ? null : Uri.fromFile(new File(path)).toString();
    }

    public static boolean isInvalid(String url) {
        return TextUtils.isEmpty(url);
    }

    /** Opens the installed app (by package name or by the package of an APK path). */
    public static boolean openApp(String nameOrPath) {
        String pkg = packageOf(nameOrPath);
        if (pkg == null) {
            return false;
        }
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context().startActivity(intent);
        return true;
    }

    public static boolean openInstalledApp(String path) {
        return openApp(path);
    }

    /** Starts the system installer for an APK file, or opens the app when given its package. */
    public static void install(String nameOrPath) {
        if (nameOrPath != null && !new File(nameOrPath).isFile()) {
            openApp(nameOrPath);
            return;
        }
        installApk(nameOrPath);
    }

    public static void install(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context().startActivity(intent);
    }

    public static void installApk(String path) {
        if (isFileReady(path)) {
            install(AppUtil.getFileUri(new File(path)));
        }
    }

    public static void installFile(String path) {
        installApk(path);
    }
}
