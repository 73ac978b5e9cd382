/*
 * Handles the end of a language-pack download. On success or failure it first removes the key from
 * the shared static selectedLanguages collection. Then, only if the activity is not destroyed, it
 * switches to the UI thread to either select the language or refresh the list and show the
 * download-failure dialog.
 */
package app.ui.language.download;

import app.langpack.task.LangPackDownloader;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.preference.setlanguage.SetLanguageActivity;

public class LanguageDownloadListener implements LangPackDownloader.DownloadListener {
    public final SetLanguageActivity activity;
    public final String key;

    public LanguageDownloadListener(SetLanguageActivity activity, String str) {
        this.activity = activity;
        key = str;
    }

    @Override
    public void onSuccess() {
        // The removal happens before the destroyed check, so the key is dropped even when there is
        // no screen left to update.
        SetLanguageActivity.selectedLanguages.remove(key);
        if (!activity.mIsDestroyed) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SetLanguageActivity.selectLanguage(activity, key);
                }
            });
        }
    }

    @Override
    public void onFailure() {
        SetLanguageActivity.selectedLanguages.remove(key);
        if (!activity.mIsDestroyed) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.adapter.notifyDataSetChanged();
                    activity.showErrorDialog(R.string.setlanguage_download_fail);
                }
            });
        }
    }
}
