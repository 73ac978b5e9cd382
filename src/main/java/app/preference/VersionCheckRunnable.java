/*
 * Handles the outcome of a version check on the dashboard. It dismisses any progress dialog, shows
 * the "newest" toast when no newer version exists, and then refreshes the update badge.
 */
package app.preference;

import app.permission.ApkInstaller;
import app.update.AppVersionInfo;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.util.comm.VersionUtil;

public class VersionCheckRunnable implements Runnable {
    public final DashboardVersionCallback owner;
    public final AppVersionInfo result;

    public VersionCheckRunnable(DashboardVersionCallback owner, AppVersionInfo result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        if (owner.fragment.progressDialog != null) {
            owner.fragment.progressDialog.dismiss();
        }
        // No result or nothing newer than the installed version
        if (result == null) {
            VersionUtil.showToast(R.string.preference_checking_newest);
        } else if (result.versionCode <= ApkInstaller.getCurrentVersionCode()) {
            VersionUtil.showToast(R.string.preference_checking_newest);
        }
        // Runs in every case, including a null result.
        owner.fragment.showUpdateBadgeIfNeeded();
    }
}
