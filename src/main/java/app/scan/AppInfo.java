/*
 * Builds a flat snapshot of one installed package from a PackageInfo, forcing every string field
 * to a non-null value, and treats snapshots as equal by package name alone. The static factory is
 * the only place the fields are filled. equals and hashCode both read only packageName, so two
 * snapshots of the same package with different versions or sizes count as one in sets and as equal
 * in lists.
 */
package app.scan;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import app.boot.AppContext;

import java.io.File;

public class AppInfo {
    public String packageName = "";
    public String versionName = "";
    public String appLabel = "";
    public String sourceDir = "";
    public boolean hasSplits = false;
    public long size;

    public static synchronized AppInfo fromPackageInfo(PackageInfo packageInfo) {
        AppInfo appInfo = new AppInfo();
        appInfo.packageName = packageInfo.packageName;
        appInfo.packageName = TextUtils.isEmpty(appInfo.packageName) ? "" : appInfo.packageName;
        appInfo.versionName = packageInfo.versionName;
        appInfo.versionName = TextUtils.isEmpty(appInfo.versionName) ? "" : appInfo.versionName;
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        // The label is resolved through the app-wide PackageManager, so AppContext must be ready
        // before this factory runs.
        appInfo.appLabel = applicationInfo.loadLabel(AppContext.getPackageManager()).toString();
        appInfo.appLabel = TextUtils.isEmpty(appInfo.appLabel) ? "" : appInfo.appLabel;
        appInfo.sourceDir = TextUtils.isEmpty(applicationInfo.publicSourceDir) ? applicationInfo.sourceDir : applicationInfo.publicSourceDir;
        appInfo.sourceDir = TextUtils.isEmpty(appInfo.sourceDir) ? "" : appInfo.sourceDir;
        // size stays 0 when no path is known, and File.length also yields 0 for a path that does
        // not exist.
        if (!TextUtils.isEmpty(appInfo.sourceDir))
            appInfo.size = new File(appInfo.sourceDir).length();
        // Only a non-empty splitNames array sets the flag; null and an empty array both leave it
        // false.
        if (packageInfo.splitNames != null && packageInfo.splitNames.length > 0)
            appInfo.hasSplits = true;
        return appInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) o;
            return this.packageName.equals(appInfo.packageName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
