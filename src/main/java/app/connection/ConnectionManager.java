/*
 * Watches system broadcasts for the connection whose id was last registered, and asks the owning
 * manager to stop that group when the link drops. connectP2p subscribes to event 5, which the
 * receiver treats as an access-point state change. connectHotspot subscribes to event 2, which the
 * receiver treats as a peer-to-peer group report. A broadcast acts only while the stored id still
 * equals the state machine's current code, so reports for an older connection are ignored.
 */
package app.connection;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.transfer.SdkCore;
import app.util.Logger;
import app.util.WifiUtils;
import app.wifi.BroadcastHub;
import app.wifi.broadcast.BroadcastListener;
import app.file2.FileUtils2;

public class ConnectionManager implements Handler.Callback {
    public Host dispatcher;

    public ConnectionManager(Context context, Host dispatcher, Looper looper) {
        this.connectionId = -1;
        this.dispatcher = dispatcher;
        // The handler is not kept, and its callback consumes every message without doing anything.
        new Handler(looper, this);
    }

    public synchronized void connectP2p(int connectionId) {
        this.connectionId = connectionId;
        // Dropping the earlier receiver first keeps only one subscription live, for the latest id.
        if (this.receiver != null) {
            BroadcastHub.getInstance().unregister(this.receiver);
        }
        this.receiver = new ReceiverListener();
        BroadcastHub.EventRequest request = new BroadcastHub.EventRequest();
        request.addEvent(5);
        BroadcastHub.getInstance().register(this.receiver, request);
    }

    public synchronized void connectHotspot(int connectionId) {
        this.connectionId = connectionId;
        if (this.receiver != null) {
            BroadcastHub.getInstance().unregister(this.receiver);
        }
        this.receiver = new ReceiverListener();
        BroadcastHub.EventRequest request = new BroadcastHub.EventRequest();
        request.addEvent(2);
        BroadcastHub.getInstance().register(this.receiver, request);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    public interface Host {}

    public class ReceiverListener implements BroadcastListener {

        @Override
        public void onBroadcast(int event, Intent intent) {
            if (event == 2) {
                WifiP2pInfo info;
                // A missing intent, a missing WifiP2pInfo extra or a group not yet formed all
                // count as disconnected.
                boolean join = intent != null && (info = intent.getParcelableExtra("wifiP2pInfo")) != null && info.groupFormed;
                if (!join) {
                    ConnectionManager manager = ConnectionManager.this;
                    Host host = manager.dispatcher;
                    int cid = manager.connectionId;
                    // The host passed to the constructor must be a DmConnectionManager, or this
                    // cast throws.
                    DmConnectionManager cm = (DmConnectionManager) host;
                    boolean active = cid == cm.stateMachine.code;
                    if (active) {
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("DmConnectionManager", "p2p disconnect");
                        }
                        cm.stopGroup(cid, 502);
                    }
                }
            } else if (event == 5) {
                int state = FileUtils2.getApState(intent);
                // Only the failed and disabling access-point states stop the group; any other
                // state is ignored.
                if (state == WifiUtils.apStateFailed || state == WifiUtils.apStateDisabling) {
                    ConnectionManager manager = ConnectionManager.this;
                    Host host = manager.dispatcher;
                    int cid = manager.connectionId;
                    DmConnectionManager cm = (DmConnectionManager) host;
                    boolean active = cid == cm.stateMachine.code;
                    if (active) {
                        cm.stopGroup(cid, 201);
                    }
                }
            }
        }
    }

    public int connectionId;
    public ReceiverListener receiver;
}
