/*
 * Opens a store page for one fixed package when clicked. On the channel AppHelper.isMsChannel
 * reports, it goes through AppUtil.openPlayStoreLink. Otherwise it uses a market intent, falling
 * back to a website when nothing handles that intent.
 */
package app.qualetro;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import app.boot.AppContext;
import app.event.job.AppHelper;
import app.util.common.AppUtil;

import com.zenbezo.minishare.ui.activity.home.qualetro.QualeTroActivity;

import java.util.List;

public class AppDownloadClickListener implements View.OnClickListener{
    /**
     * The activity argument is not kept.
     */
    public AppDownloadClickListener(QualeTroActivity qualeTroActivity) {

    }

    @Override
    public void onClick(View v) {
        if (AppHelper.isMsChannel()) {
            AppUtil.openPlayStoreLink("com.brivanix.kuaiya.web");
            return;
        }

        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.brivanix.kuaiya.web"));
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(268435456);
        List<ResolveInfo> queryIntentActivities = AppContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A null or empty match list means no installed app can open market links, so the website
        // opens instead.
        if (queryIntentActivities == null || queryIntentActivities.size() <= 0) {
            AppUtil.openUrl("http://www.izapya.com", true);
        } else {
            AppContext.currentActivity.startActivityWithNoAnim(intent);
        }
    }
}
