/*
 * Click handler for the update dialog's confirm button. When AppHelper.isMsChannel() is true it
 * opens the app market; otherwise the click has no effect.
 */
package app.update;

import android.view.View;

import app.event.job.AppHelper;
import app.util.common.AppUtil;

public class UpdateClickListener implements View.OnClickListener {

    public final AppVersionInfo info;

    public UpdateClickListener(UpdateCheckTask checkTask, AppVersionInfo info) {
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        if (AppHelper.isMsChannel()) {
            AppUtil.openAppMarket();
        }
    }
}
