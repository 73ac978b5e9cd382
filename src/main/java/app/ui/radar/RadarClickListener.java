/*
 * Forwards a click on a radar peer to RadarFragment.handleUserClick. holder.info is read at click
 * time, so the call gets null once AvatarUpdater has cleared it.
 */
package app.ui.radar;

import android.view.View;

import com.zenbezo.minishare.ui.activity.radar.RadarFragment;
import com.zenbezo.minishare.ui.activity.radar.RadarView;

public class RadarClickListener implements View.OnClickListener {
    public final RadarFragment fragment;
    public final RadarView.RadarPeer holder;

    public RadarClickListener(RadarFragment radarFragment, RadarView.RadarPeer peer) {
        fragment = radarFragment;
        holder = peer;
    }

    @Override
    public void onClick(View view) {
        RadarFragment.handleUserClick(fragment, holder.info);
    }
}
