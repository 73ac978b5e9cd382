/*
 * Handles a tap on a game banner in the material list. The click is logged to both reporters with
 * the banner's transferId, and then a route is picked. With no package name, the banner URL is
 * opened directly. With an installed package, ApkInstaller.install is called. Otherwise a store
 * URL is rewritten into a market details link and sent to the Play Store app. If that does not
 * succeed, the URL is opened with the second flag set to true. The holder supplies the store URL
 * patterns that are matched.
 */
package app.chat.model;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.zenbezo.minishare.ui.activity.group.BaseMaterialViewHolder;
import com.zenbezo.minishare.util.comm.VersionUtil;

import app.boot.AppContext;
import app.util.common.AppUtil;
import app.permission.ApkInstaller;
import app.event.report.EventQueue;
import app.event.report.EventReporter;

import java.util.List;

public final class BannerClickListener implements View.OnClickListener {
    public final ChatMessage.ShareMessage banner;
    public final BaseMaterialViewHolder.GameBannerMaterialViewHolder bannerHolder;

    public BannerClickListener(BaseMaterialViewHolder.GameBannerMaterialViewHolder bannerHolder, ChatMessage.ShareMessage ownMaterialMessage) {
        this.bannerHolder = bannerHolder;
        this.banner = ownMaterialMessage;
    }

    @Override
    public final void onClick(View v) {
        EventQueue.addEvent(bannerHolder.itemView.getContext(), "ZG-100-0017",
                String.valueOf(banner.transferId), 0L);
        EventReporter.recordEventWithLabel(bannerHolder.itemView.getContext().getApplicationContext(), "ZAPYA_BANNER", String.valueOf(banner.transferId));

        // An empty or null pkg means the banner is a plain link, with no app behind it.
        if (TextUtils.isEmpty(banner.pkg)) {
            AppUtil.openUrl(banner.url, false);
        } else {
            if (ApkInstaller.isInstalled(banner.pkg)) {
                ApkInstaller.install(banner.pkg);
            } else {
                boolean success = false;
                String url = banner.url;
                // The URL counts as a store link if it matches any one of the holder's three
                // patterns; each check passes the same false and 2 arguments.
                final boolean isPlayStoreUrl =
                        VersionUtil.matchUrl(url, bannerHolder.playStoreHttpsUrl, false, 2) ||
                                VersionUtil.matchUrl(url, bannerHolder.playStoreHttpUrl, false, 2) ||
                                VersionUtil.matchUrl(url, bannerHolder.marketUrl, false, 2);
                if (isPlayStoreUrl) {
                    Uri uri = Uri.parse(url);
                    // The package comes from the URL's id parameter, with banner.pkg as fallback;
                    // this branch is only reached with a non-empty banner.pkg, so the test below
                    // holds even when the URL has no id.
                    String pkg = uri.getQueryParameter("id");
                    if (!TextUtils.isEmpty(pkg) || !TextUtils.isEmpty(banner.pkg)) {
                        String referrer = uri.getQueryParameter("referrer");
                        String mUri = "market://details?id=" + (TextUtils.isEmpty(pkg) ? banner.pkg : pkg);
                        if (!TextUtils.isEmpty(referrer)) {
                            mUri += "&referrer=" + referrer;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUri));
                        List<ResolveInfo> resolves = AppContext.currentActivity.getPackageManager().queryIntentActivities(intent, 0);
                        // Only an activity from the com.android.vending package is used; the
                        // intent is pinned to that component so it opens there directly.
                        for (ResolveInfo info : resolves) {
                            if (java.util.Objects.equals(info.activityInfo.applicationInfo.packageName,
                                    "com.android.vending")) {
                                ComponentName comp = new ComponentName(info.activityInfo.applicationInfo.packageName,
                                        info.activityInfo.name);
                                // NEW_TASK is required because the activity is started from the
                                // application context, not from an activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                intent.setComponent(comp);
                                AppContext.app.startActivity(intent);
                                success = true;
                                break;
                            }
                        }
                    }
                }
                // success stays false when the URL is not a store link or no Play Store activity
                // resolves; the URL is then opened with the second argument true.
                if(!success) {
                    AppUtil.openUrl(banner.url, true);
                }
            }
        }
    }
}
