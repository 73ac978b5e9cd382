/*
 * Starts the language-pack fetch for a locale and chooses how the result is handled by whether a
 * locale directory already exists on disk. When LocalePathResolver finds one, the fetch result
 * goes to an AutoSaveCallback; otherwise it goes to an UpdateResultCallback. Both wrap the
 * LocalizedResourceManager taken from the listener. The LangPackFetcher is handed to the thread
 * pool, so run returns without waiting for the response.
 */
package app.langpack.task;

import android.text.TextUtils;

import app.langpack.storage.LangPackPrefs;
import app.localization.AutoSaveCallback;
import app.localization.LocalizedResourceManager;
import app.localization.ManagerListener;
import app.localization.UpdateResultCallback;
import app.localization.storage.LocalePathResolver;
import app.permission.ApkInstaller;
import app.util.common.AppUtil;

import com.zenbezo.minishare.manager.thread.ThreadPoolManager;

import java.util.Locale;
import java.util.Objects;

/**
 * <h3>本地化加载线程</h3>
 * <p>按语言包目录是否已存在，选择不同的回调拉取语言包配置。</p>
 * <p/>
 */
public class LocaleLoadTask implements Runnable {

    public final String tag = LocaleLoadTask.class.getSimpleName();

    public Locale locale;

    public LocaleLoadTask(Locale locale, LoadCallback listener) {

        this.locale = locale;
        this.listener = listener;
    }

    // may with a listener.
    public LoadCallback listener;

    @Override
    public void run() {
        ThreadPoolManager poolManager = ThreadPoolManager.INSTANCE;

        String localeTag = AppUtil.toLocaleTag(locale);

        int fromMajor = LangPackPrefs.getInstance().getMajorVersion(locale);
        int fromMinor = LangPackPrefs.getInstance().getMinorVersion(locale);
        int thisMajor = ApkInstaller.getVersionCode();

        // first checks file is existed in disk.
        boolean isExistedInDisk = false;

        // A null or empty result from findLocaleDir is treated as no directory on disk.
        if (!TextUtils.isEmpty(LocalePathResolver.findLocaleDir(locale))) {

            isExistedInDisk = true;
        }

        // pick the callback by whether the locale dir exists.
        if (isExistedInDisk) {

            LoadCallback loadCallback = listener;
            if (loadCallback != null) {
                // The listener must be a ManagerListener, or this cast throws ClassCastException.
                // A null listener skips the fetch entirely.
                LocalizedResourceManager localizedResourceManager = ((ManagerListener) loadCallback).manager;
                // Throws NullPointerException here, at once, rather than later inside the
                // callback.
                Objects.requireNonNull(localizedResourceManager);
                AutoSaveCallback saveCallback = new AutoSaveCallback(
                        localizedResourceManager,
                        true);
                // async.
                poolManager.execute2(new LangPackFetcher(locale, saveCallback));
            }
        } else {

            LoadCallback loadCallback = listener;
            if (loadCallback != null) {
                LocalizedResourceManager localizedResourceManager = ((ManagerListener) loadCallback).manager;
                Objects.requireNonNull(localizedResourceManager);
                UpdateResultCallback resultCallback = new UpdateResultCallback(localizedResourceManager, true, null);
                // async.
                poolManager.execute2(new LangPackFetcher(locale, resultCallback));
            }
        }
    }

    /**
     * <h3>语言包更新监听器。</h3>
     * <p/>
     */
    public interface LoadCallback { }
}
