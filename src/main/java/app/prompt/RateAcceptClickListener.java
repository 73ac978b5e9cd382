/*
 * Positive button of the rating dialog. It sets rate9 so later checks return 0, then opens the app
 * market.
 */
package app.prompt;

import android.view.View;

import app.prefs.DownloadPrefs;
import app.util.common.AppUtil;

/**
 * @ClassName: RateAcceptClickListener
 * @PackageName: app.prompt
 */
public class RateAcceptClickListener implements View.OnClickListener {
    public RateAcceptClickListener(RatePrompt.RateCheckTask task) {
    }

    @Override
    public void onClick(View view) {
        DownloadPrefs.getInstance().editor.putBoolean("rate9", true).apply();
        AppUtil.openAppMarket();
    }
}
