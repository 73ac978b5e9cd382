/*
 * Lists installed apps as AppInfo snapshots, dropping any package named in a JSON blacklist kept
 * in shared preferences and any system app that has not been updated. The blacklist is the JSON
 * text that BlacklistCallback stores under pref_key_black_app, and this loader only reads it.
 */
package app.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.boot.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AppListLoader {
    public static synchronized ArrayList<AppInfo> listApps() {
        ArrayList<AppInfo> appInfoList = new ArrayList<>();
        try {
            PackageManager packageManager = AppContext.getPackageManager();
            if (packageManager != null) {
                List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
                //<editor-fold desc="从SharedPreferences里面获取黑名单数据">
                ArrayList<String> blackApps = new ArrayList<>();
                SharedPreferences preferences = AppContext.app.getSharedPreferences("DmAppPref", Context.MODE_PRIVATE);
                String pref_key_ingore_app = preferences.getString("pref_key_black_app", "");
                if (!TextUtils.isEmpty(pref_key_ingore_app)) {
                    JSONArray jsonArray = new JSONArray(pref_key_ingore_app);
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++)
                        blackApps.add(jsonArray.optString(i));
                }
                // Lets the loop skip the linear search through the list when nothing is
                // blacklisted.
                boolean ignoreExist = !blackApps.isEmpty();
                //</editor-fold>
                //跳过黑名单中的应用和未更新过的系统应用
                for (PackageInfo packageInfo : installedPackages) {
                    if (ignoreExist && blackApps.contains(packageInfo.packageName))
                        continue;
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    // Example: a user-installed app has no FLAG_SYSTEM and passes; a preinstalled
                    // app passes only once an update has set FLAG_UPDATED_SYSTEM_APP.
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        appInfoList.add(AppInfo.fromPackageInfo(packageInfo));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as malformed JSON in the stored blacklist, is only logged, and
            // whatever list was built so far, possibly empty, is still returned.
            e.printStackTrace();
        }
        return appInfoList;
    }
}
