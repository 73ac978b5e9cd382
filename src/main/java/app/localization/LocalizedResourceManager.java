/*
 * Keeps one lazily created shared manager whose resources field initResources replaces with a
 * LocalizedResources. That object is built from the given Resources' assets, display metrics and a
 * copy of their configuration. When the language setting is non-empty, the copy's locale is
 * overridden from it; otherwise the original locale is kept.
 */
package app.localization;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.zenbezo.minishare.manager.setting.SettingManager;

import app.util.common.AppUtil;

import java.util.Locale;

public class LocalizedResourceManager {
    public static final String TAG = "f";
    public static LocalizedResourceManager instance;

    public LocalizedResources resources;

    public static LocalizedResourceManager getInstance() {
        if (instance == null) {
            synchronized (LocalizedResourceManager.class) {
                if (instance == null) {
                    instance = new LocalizedResourceManager();
                }
            }
        }
        return instance;
    }

    public final void initResources(final Resources resources) {
        final String type = SettingManager.INSTANCE.getLanguageType();
        Configuration config;
        // Both branches copy the configuration, so setting the locale below leaves the caller's
        // Resources unchanged.
        if (type.equals("")) {
            config = new Configuration(resources.getConfiguration());
        } else {
            config = new Configuration(resources.getConfiguration());
            config.locale = new Locale(AppUtil.toLanguageCode(type), AppUtil.getCountryCode(type));
        }
        this.resources = new LocalizedResources(resources.getAssets(), resources.getDisplayMetrics(), config);
    }
}
