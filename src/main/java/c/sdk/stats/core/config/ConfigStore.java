package c.sdk.stats.core.config;

import android.content.Context;

/**
 * Settings of the stats reporter: its context, whether debug output is on, where reports go, and
 * the stored app key and channel ("z_plus_common_config").
 */
public class ConfigStore {
    public static boolean enabled;
    public static Context context;
    /** The stats endpoint that reports are posted to (system property minishare.stats). */
    public static String serverUrl = System.getProperty("minishare.stats", "https://stats.example/v1/report");

    /** A value stored under z_plus_common_config (appkey, channel), or "". */
    public static String get(String key) {
        if (context == null) {
            return "";
        }
        return context.getApplicationContext().getSharedPreferences("z_plus_common_config", 0).getString(key, "");
    }
}
