package app.transfer.axml;

/**
 * What an APK's manifest says about its package.
 */
public class ManifestInfo {
    public String packageName;
    public String versionName;
    public int versionCode;
    public int minSdkVersion;
}
