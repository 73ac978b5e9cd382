package app.sdk.transfer.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "apkinfo" column of a received APK: package name, version name and version code as JSON.
 */
public class ApkInfoUtils {

    public static String encode(String packageName, String versionName, int versionCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("pkg", packageName);
            json.put("vn", versionName);
            json.put("vc", versionCode);
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    public static String getPackageName(String apkInfo) {
        try {
            return new JSONObject(apkInfo).optString("pkg", null);
        } catch (JSONException e) {
            return null;
        }
    }

    public static int getVersion(String apkInfo) {
        try {
            return new JSONObject(apkInfo).optInt("vc", 0);
        } catch (JSONException e) {
            return 0;
        }
    }
}
