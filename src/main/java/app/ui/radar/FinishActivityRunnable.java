/*
 * Finishes the activity hosting the radar fragment. If the fragment is detached, getActivity
 * returns null and nothing happens.
 */
package app.ui.radar;

import android.app.Activity;

import com.zenbezo.minishare.ui.activity.radar.RadarFragment;

public class FinishActivityRunnable implements Runnable {
    public final RadarFragment fragment;

    public FinishActivityRunnable(RadarFragment radarFragment) {
        fragment = radarFragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
