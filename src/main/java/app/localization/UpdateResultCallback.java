/*
 * Starts a background download of a fetched pack whenever its version equals the current SDK
 * level, whatever its level, and otherwise reports failure straight to the optional listener. The
 * listener is passed on to SaveRecordCallback, so the caller also learns whether the download
 * succeeded or failed.
 */
package app.localization;

import app.langpack.storage.LangPackInfo;
import app.langpack.task.LangPackDownloader;
import app.langpack.task.LangPackFetcher;
import app.permission.ApkInstaller;
import com.zenbezo.minishare.manager.thread.ThreadPoolManager;

public class UpdateResultCallback implements LangPackFetcher.FetchListener {

    public final LocalizedResourceManager manager;
    public final boolean saveEnabled;
    public final LangPackDownloader.DownloadListener callback;

    public UpdateResultCallback(final LocalizedResourceManager manager, final boolean saveEnabled, final LangPackDownloader.DownloadListener callback) {
        this.manager = manager;
        this.saveEnabled = saveEnabled;
        this.callback = callback;
    }

    @Override
    public void onFetched(final LangPackInfo info) {
        if (info.versionCode == ApkInstaller.getSdkLevel()) {
            ThreadPoolManager.INSTANCE.execute(new LangPackDownloader(info, new SaveRecordCallback(manager, saveEnabled, info, callback)));
        } else {
            if (UpdateResultCallback.this.callback != null) {
                UpdateResultCallback.this.callback.onFailure();
            }
        }
    }
}
