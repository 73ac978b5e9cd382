/*
 * A singleton pushes the pending messages to peers on a new thread. When timestampEnabled is set,
 * it uses the batch call with a formatted timestamp; otherwise it uses the plain push. Sending is
 * gated by state: only a call made while state is 1 sends, and that call sets state back to 2
 * first.
 */
package trans.records;

import app.transfer.Peer;
import app.transfer.SdkCore;
import app.transfer.model.TransferManager;
import app.util.common.AppUtil;

import com.brivanix.transfer.api.DmPushMessage;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
    public static PushManager instance;
    public ArrayList<DmPushMessage> pendingMessages = new ArrayList<>();
    public ArrayList<DmPushMessage> sendingMessages = new ArrayList<>();
    
    public boolean timestampEnabled = false;
    public boolean sendTimed = false;
    /**
     * Starts at 2, so sendAll sends nothing until state is set to 1.
     */
    public int state = 2;
    
    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }
    
    public void send(boolean timed) {
        // Targets every peer that SdkCore reports at the moment of the call.
        sendAll(timed, SdkCore.getInstance().getPeers());
    }
    
    public void sendAll(boolean timed, final List<Peer> peers) {
        if (timed) {
            // The sending toast appears on every timed call, even when state blocks the send.
            VersionUtil.showToast(R.string.comm_sending);
        }

        final TransferManager transferManager = TransferManager.getInstance();
        if (state == 1) {
            // State is reset before the thread starts, so a second call made meanwhile sees 2 and
            // sends nothing.
            state = 2;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<DmPushMessage> messages;
                    synchronized (PushManager.this) {
                        // Only the list reference is read under the manager's lock; the list
                        // itself is then passed to the transfer manager.
                        messages = pendingMessages;
                    }
                    boolean stamp;
                    synchronized (PushManager.this) {
                        stamp = timestampEnabled;
                    }
                    
                    if (stamp) {
                        for (Peer peer : peers) {
                            // The timestamp is taken separately for each peer, so peers can
                            // receive different values.
                            transferManager.handleBatchPush(messages, peer.profile.imei, AppUtil.formatTimestamp(System.currentTimeMillis()));
                        }
                    } else {
                        for (Peer peer : peers) {
                            transferManager.handlePush(messages, peer.profile.imei);
                        }
                    }
                }
            }).start();
        }
    }
    
}
