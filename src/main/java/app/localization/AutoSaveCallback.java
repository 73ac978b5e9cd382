/*
 * Starts a background download of a fetched language pack only when the pack targets the current
 * SDK level and its level is above the minor version stored for the current locale. The download
 * result goes to a SaveRecordCallback that carries this callback's manager and save flag and has
 * no chained listener.
 */
package app.localization;

import app.langpack.storage.LangPackInfo;
import app.langpack.storage.LangPackPrefs;
import app.langpack.task.LangPackDownloader;
import app.langpack.task.LangPackFetcher;
import app.permission.ApkInstaller;
import app.util.common.AppUtil;
import com.zenbezo.minishare.manager.thread.ThreadPoolManager;

public class AutoSaveCallback implements LangPackFetcher.FetchListener {

    public final LocalizedResourceManager manager;
    public final boolean saveEnabled;

    public AutoSaveCallback(final LocalizedResourceManager manager, final boolean saveEnabled) {
        this.manager = manager;
        this.saveEnabled = saveEnabled;
    }

    @Override
    public void onFetched(final LangPackInfo info) {
        final int level = LangPackPrefs.getInstance().getMinorVersion(AppUtil.getCurrentLocale());
        // Example: with a stored minor version of 3, a langLevel of 4 starts a download, while a
        // langLevel of 3 is ignored.
        if (info.versionCode == ApkInstaller.getSdkLevel() && info.langLevel > level) {
            ThreadPoolManager.INSTANCE.execute(new LangPackDownloader(info, new SaveRecordCallback(manager, saveEnabled, info, null)));
        }
    }
}
