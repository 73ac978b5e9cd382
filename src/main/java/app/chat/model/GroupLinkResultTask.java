/*
 * Completes a successful group link for an SdkListener, working through its fragment. The link is
 * logged first. If the fragment is alive, the peer goes into HistoryCache and its imei into
 * RoleState. The next screen then depends on the role: P2PTransActivity for a sender, receiver or
 * responder, and LocalFileActivity for a client. Event codes also depend on whether the link came
 * from a scan. Finally, the host activity is finished if the fragment is still alive and attached.
 */
package app.chat.model;

import android.content.Intent;

import com.zenbezo.minishare.ui.activity.group.GroupLinkFragment;
import com.zenbezo.minishare.ui.activity.group.GroupLinkFragment.SdkListener;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.trans.P2PTransActivity;

import app.transfer.Peer;
import app.boot.AppContext;
import app.prompt.RoleState;
import trans.records.HistoryCache;
import app.event.report.EventQueue;

public final class GroupLinkResultTask implements Runnable {
    public final SdkListener owner;
    public final Peer info;

    public GroupLinkResultTask(SdkListener owner, Peer info) {
        super();
        this.owner = owner;
        this.info = info;
    }

    @Override
    public final void run() {
        SdkListener owner = this.owner;
        Peer info = this.info;
        GroupLinkFragment fragment = owner.fragment;
        EventQueue.recordEvent(AppContext.app, "ZG-100-0009");
        // If the fragment is already destroyed, its listener leaves the SDK manager and nothing is
        // saved or started.
        if (fragment.mIsDestroyed) {
            fragment.sdkManager.removeListener(owner);
        } else {
            HistoryCache historyCache = HistoryCache.getInstance();
            // The peer's imei keys both the history entry and RoleState; HistoryCache also gets
            // the avatar URL, cache key and OS type.
            String str = info.profile.imei;
            historyCache.save(str,
                    info.getAvatarUrl(),
                    info.getCacheKey(),
                    info.profile.osType);
            RoleState.getInstance().setImei(info.profile.imei);

            // Roles are tested in order: sender or receiver, then client, then responder. If none
            // matches, no screen starts, but the activity is still finished below.
            if (RoleState.getInstance().isSenderOrReceiver()) {
                // fromScan picks the event code: MS-100-0014 for a scanned link, MS-100-0015
                // otherwise.
                if (fragment.fromScan) {
                    EventQueue.addEvent(fragment.getActivity(), "MS-100-0014",
                            info.peerId, 0L);
                } else {
                    EventQueue.addEvent(fragment.getActivity(), "MS-100-0015",
                            info.peerId, 0L);
                }
                fragment.startActivity(new Intent(fragment.getActivity(), P2PTransActivity.class));
            } else if (RoleState.getInstance().isClient()) {
                // Client links use MS-100-0012 when scanned and MS-100-0013 otherwise.
                if (fragment.fromScan) {
                    EventQueue.addEvent(fragment.getActivity(), "MS-100-0012",
                            info.peerId, 0L);
                } else {
                    EventQueue.addEvent(fragment.getActivity(), "MS-100-0013",
                            info.peerId, 0L);
                }
                // Destroyed state is checked again here; on that path the listener leaves the SDK manager
                // instead of starting LocalFileActivity.
                if (fragment.mIsDestroyed) {
                    fragment.sdkManager.removeListener(owner);
                } else {
                    Intent intent = new Intent(fragment.getActivity(), LocalFileActivity.class);
                    intent.putExtra("intent_need_push", false);
                    fragment.startActivity(intent);
                }
            } else if (RoleState.getInstance().isResponder()) {
                fragment.startActivity(new Intent(fragment.getActivity(), P2PTransActivity.class));
            }
            // Finishing the host after startActivity leaves only the new screen on top;
            // getActivity() is null once the fragment is detached, so it is checked first.
            if (!fragment.mIsDestroyed && fragment.getActivity() != null) {
                fragment.getActivity().finish();
            }
        }
    }
}
