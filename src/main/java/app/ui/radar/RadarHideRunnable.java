/*
 * Stops the title loading indicator and hides the user list; 4 is View.INVISIBLE, so the list
 * keeps its layout space.
 */
package app.ui.radar;

import com.zenbezo.minishare.ui.activity.radar.RadarFragment;

public class RadarHideRunnable implements Runnable {
    public final RadarFragment fragment;

    public RadarHideRunnable(RadarFragment radarFragment) {
        fragment = radarFragment;
    }

    @Override
    public void run() {
        fragment.titleView.setLoading(false);
        fragment.userListContainer.setVisibility(4);
    }
}
