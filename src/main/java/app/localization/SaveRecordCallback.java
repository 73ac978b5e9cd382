/*
 * Finishes a language pack download. On success it can discard the manager's current localized
 * resources so they are rebuilt, then records the pack's version and level under its language and
 * notifies an optional chained listener. On failure it only forwards to that listener.
 */
package app.localization;

import android.content.SharedPreferences;

import app.langpack.storage.LangPackInfo;
import app.langpack.storage.LangPackPrefs;
import app.langpack.task.LangPackDownloader;

public class SaveRecordCallback implements LangPackDownloader.DownloadListener {

    public final LocalizedResourceManager manager;
    public final boolean saveEnabled;
    public final LangPackInfo info;
    public final LangPackDownloader.DownloadListener callback;

    public SaveRecordCallback(final LocalizedResourceManager manager, final boolean saveEnabled, final LangPackInfo info, final LangPackDownloader.DownloadListener callback) {
        this.manager = manager;
        this.saveEnabled = saveEnabled;
        this.info = info;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        if (saveEnabled) {
            // Closing the stream and clearing languageDir makes any kept reference to the old
            // object search again for the newly saved file.
            final LocalizedResources previous = manager.resources;
            if (previous != null) {
                previous.closeStream();
                previous.languageDir = null;
            }
            manager.resources = null;
        }
        final LangPackPrefs prefs = LangPackPrefs.getInstance();
        final SharedPreferences.Editor editor = prefs.prefs.edit();
        // Stored as version_level; for example, version 12 and level 4 become "12_4".
        editor.putString(info.lang, info.versionCode + "_" + info.langLevel);
        editor.apply();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onFailure() {
        if (callback != null) {
            callback.onFailure();
        }
    }
}
