/*
 * Negative button of the rating dialog. It sets rate9 so later checks return 0 and the prompt does
 * not show again.
 */
package app.prompt;

import android.view.View;

import app.prefs.DownloadPrefs;

/**
 * @ClassName: RateRejectClickListener
 * @PackageName: app.prompt
 */
public class RateRejectClickListener implements View.OnClickListener {
    public RateRejectClickListener(RatePrompt.RateCheckTask task) {
    }

    @Override
    public void onClick(View view) {
        DownloadPrefs.getInstance().editor.putBoolean("rate9", true).apply();
    }
}
