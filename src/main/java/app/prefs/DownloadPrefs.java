package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbezo.minishare.util.comm.VersionUtil;

/**
 * The app's main preferences ("dm_prefs"): callers read through prefs (or its other name
 * preferences) and write through editor.
 */
public class DownloadPrefs {
    public static final String NAME = "dm_prefs";
    public static final String KEY_DEFAULT_DISK = "pref_key_setting_def_disc";
    public static final String KEY_MINISHARE_MODE = "dm_pref_minishare_mode";
    public static final String KEY_ZERO_SHARE_TIMES = "dm_pref_zero_share_times";

    private static DownloadPrefs instance;
    private static Context instanceContext;

    public final SharedPreferences prefs;
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    private DownloadPrefs(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        preferences = prefs;
        editor = prefs.edit();
    }

    public static synchronized DownloadPrefs getInstance() {
        Context context = VersionUtil.appContext();
        // A new application (a new process) gets its own instance.
        if (instance == null || instanceContext != context) {
            instance = new DownloadPrefs(context);
            instanceContext = context;
        }
        return instance;
    }

    /**
     * The storage root the user chose, or "" for the default one: SelectDefDiskDialog keeps it in
     * the settings file (SettingManager's "DmSettingPref").
     */
    public String getDefaultDisk() {
        return VersionUtil.appContext().getSharedPreferences("DmSettingPref", Context.MODE_PRIVATE)
                .getString(KEY_DEFAULT_DISK, "");
    }

    public void setMinishareMode(int mode) {
        editor.putInt(KEY_MINISHARE_MODE, mode).apply();
    }

    /** How many times the user has shared so far; -1 while unknown. */
    public int getPrefZeroShareTimes() {
        return prefs.getInt(KEY_ZERO_SHARE_TIMES, -1);
    }
}
