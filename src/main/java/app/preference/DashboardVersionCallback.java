/*
 * Update listener that only carries the dashboard fragment. VersionCheckRunnable reads the
 * fragment through it.
 */
package app.preference;

import app.update.UpdateListener;

import com.zenbezo.minishare.ui.activity.preference.DashboardFragment;

public class DashboardVersionCallback implements UpdateListener {
    public final DashboardFragment fragment;

    public DashboardVersionCallback(DashboardFragment fragment) {
        this.fragment = fragment;
    }
}
