package app.core.main.ui.activity.radar;

import android.view.View;

import com.zenbezo.minishare.ui.activity.radar.RadarFragment;
import com.zenbezo.minishare.ui.activity.radar.RadarView;

/**
 * Runs when a radar slot has faded out: the view is hidden and the slot is free for the next user.
 */
public class RadarPeerRemover implements Runnable {

    public final RadarFragment fragment;
    public final RadarView.RadarPeer peer;

    public RadarPeerRemover(RadarFragment fragment, RadarView.RadarPeer peer) {
        this.fragment = fragment;
        this.peer = peer;
    }

    @Override
    public void run() {
        if (peer.view != null) {
            peer.view.setVisibility(View.INVISIBLE);
        }
        peer.info = null;
    }
}
