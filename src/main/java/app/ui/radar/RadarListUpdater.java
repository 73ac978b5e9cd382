/*
 * Turns the title loading indicator on, shows the user list (0 is View.VISIBLE), and passes the
 * given list to the adapter.
 */
package app.ui.radar;

import com.zenbezo.minishare.ui.activity.radar.RadarFragment;

import java.util.List;

public class RadarListUpdater implements Runnable {
    public final RadarFragment fragment;
    public final List list;

    public RadarListUpdater(RadarFragment radarFragment, List list2) {
        fragment = radarFragment;
        list = list2;
    }

    @Override
    public void run() {
        fragment.titleView.setLoading(true);
        fragment.userListContainer.setVisibility(0);
        fragment.userAdapter.update(list);
    }
}
