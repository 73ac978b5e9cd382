package core.app.main.view.activity.group;

import android.app.Activity;
import android.content.Intent;

import app.prompt.RoleState;
import app.transfer.Peer;
import trans.records.HistoryCache;

import com.zenbezo.minishare.ui.activity.group.GroupLinkFragment;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.trans.P2PTransActivity;

/**
 * Runs after this device joined a group: the peer is kept in the history, the transfer screen
 * for the role opens and the link screen closes.
 */
public class PeerUpdateTask implements Runnable {

    public final GroupLinkFragment fragment;
    public final Peer peer;

    public PeerUpdateTask(GroupLinkFragment fragment, Peer peer) {
        this.fragment = fragment;
        this.peer = peer;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (fragment.mIsDestroyed || activity == null) {
            return;
        }
        fragment.progressBar.setProgress(1000);
        HistoryCache.getInstance().save(peer.profile.imei, peer.getAvatarUrl(), peer.getCacheKey(), peer.profile.displayName);
        RoleState.getInstance().setImei(peer.profile.imei);
        if (RoleState.getInstance().isSenderOrReceiver()) {
            activity.startActivity(new Intent(activity, P2PTransActivity.class));
        } else {
            Intent intent = new Intent(activity, LocalFileActivity.class);
            intent.putExtra("intent_need_push", false);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
