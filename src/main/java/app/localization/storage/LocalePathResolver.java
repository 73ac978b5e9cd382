/*
 * Builds paths to downloaded strings.xml files under the storage strings directory and returns a
 * path only when that file exists, or an empty string otherwise. findLocaleDir checks only the
 * version and level stored for the locale, and only when that version equals the SDK level. It
 * tries the full locale tag first and then the bare language.
 */
package app.localization.storage;

import android.text.TextUtils;

import app.storage.StorageManager2;
import app.langpack.storage.LangPackPrefs;
import app.permission.ApkInstaller;
import app.util.common.AppUtil;

import java.io.File;
import java.util.Locale;

public class LocalePathResolver {
    /**
     * Absolute strings directory, looked up once and reused by every later path build.
     */
    public static String cachedDir;

    public static String findLocaleDir(final Locale locale) {
        final int v = LangPackPrefs.getInstance().getMajorVersion(locale);
        final int l = LangPackPrefs.getInstance().getMinorVersion(locale);
        String res = "";
        if (v == ApkInstaller.getSdkLevel()) {
            res = buildStringsPath(AppUtil.toLocaleTag(locale), v, l);
            if (TextUtils.isEmpty(res)) {
                res = buildStringsPath(locale.getLanguage(), v, l);
            }
        }
        return res;
    }

    public static String buildStringsPath(final String fileName, final int var, final int level) {
        final StringBuilder sb = new StringBuilder();
        if (cachedDir == null) {
            synchronized (LocalePathResolver.class) {
                if (cachedDir == null) {
                    cachedDir = StorageManager2.getInstance().stringsDir.getAbsolutePath();
                }
            }
        }
        sb.append(cachedDir);
        sb.append(File.separator);
        sb.append(var);
        sb.append("_");
        sb.append(level);
        sb.append(File.separator);
        sb.append("values-");
        sb.append(fileName);
        sb.append(File.separator);
        sb.append("strings.xml");
        // Example: directory /d, version 12, level 4 and name fr give
        // /d/12_4/values-fr/strings.xml.
        final String path = sb.toString();
        return new File(path).exists() ? path : "";
    }
}
