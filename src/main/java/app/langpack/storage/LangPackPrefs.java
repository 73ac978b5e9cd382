/*
 * Reads the stored language-pack version for a locale from the "pref_name_dm_resources"
 * preferences. Values have the form "{major}_{minor}", so "120_3" gives major 120 and minor 3.
 * Each getter tries the full locale tag as the key, falls back to the bare language code, and
 * returns 0 when neither key holds a value.
 */
package app.langpack.storage;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.boot.AppContext;
import app.util.common.AppUtil;

import java.util.Locale;

/**
 * <h3>多语言包预设。</h3>
 * <p/>
 * 格式为 {majorVersionCode}_{minorVersionCode}。
 */
public class LangPackPrefs {

    public SharedPreferences prefs;
    public static LangPackPrefs instance;

    /**
     * Lazily creates one shared instance. The second check inside the class lock stops two threads
     * from both constructing it.
     */
    public static LangPackPrefs getInstance(){

        if (instance == null) {
            synchronized (LangPackPrefs.class){
                if (instance == null) {
                    instance = new LangPackPrefs();
                }
            }
        }
        return instance;
    }

    public LangPackPrefs(){
        prefs = AppContext.appContext.getSharedPreferences("pref_name_dm_resources", 0);
    }

    /**
     * 获取次版本号。
     * @param locale lang-level.
     * @return the minor version, or 0 if none is stored.
     */
    public int getMinorVersion(Locale locale) {
        // A value without "_" throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException. Both are caught and yield 0. A malformed value under the tag key
        // returns 0 without trying the language key.
        try{

            // find by key_path by tag
            String key = AppUtil.toLocaleTag(locale);
            String version = prefs.getString(key, "");
            if (!TextUtils.isEmpty(version)) {
                String[] split = version.split("_");
                return Integer.valueOf(split[1]);
            }

            // find by key_path by region-less.
            key = locale.getLanguage();
            version = prefs.getString(key, "");
            if (!TextUtils.isEmpty(version)) {
                String[] split = version.split("_");
                return Integer.valueOf(split[1]);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 获取主版本号。
     * @param locale  lang-level.
     * @return the major version, or 0 if none is stored.
     */
    public int getMajorVersion(Locale locale) {
        try{
            // find by key_path by tag
            String key = AppUtil.toLocaleTag(locale);
            String version = prefs.getString(key, "");
            if (!TextUtils.isEmpty(version)) {
                String[] split = version.split("_");
                return Integer.valueOf(split[0]);
            }

            // find by key_path by region-less.
            key = locale.getLanguage();
            version = prefs.getString(key, "");
            if (!TextUtils.isEmpty(version)) {
                String[] split = version.split("_");
                return Integer.valueOf(split[0]);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    }
}
