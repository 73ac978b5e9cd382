/*
 * A runnable pushes the manager's sending list to one device. It uses the batch call with a
 * formatted current timestamp when sendTimed is set, and the plain push otherwise. Both fields are
 * read under the manager's own monitor, the same one PushManager's send thread locks.
 */
package trans.records;

import app.transfer.Peer;
import app.transfer.model.TransferManager;
import app.util.common.AppUtil;

import com.brivanix.transfer.api.DmPushMessage;

import java.util.ArrayList;

public class PushSendTask implements Runnable {
    public final PushManager manager;
    public final TransferManager sender;
    public final Peer device;
    
    public PushSendTask(PushManager manager, TransferManager sender, Peer device) {
        this.manager = manager;
        this.sender = sender;
        this.device = device;
    }
    
    @Override
    public void run() {
        ArrayList<DmPushMessage> messages;
        synchronized (manager) {
            messages = manager.sendingMessages;
        }
        boolean sendTimed;
        synchronized (manager) {
            sendTimed = manager.sendTimed;
        }
        if (sendTimed) {
            // The timestamp is formatted at the moment this task runs, not when it was created.
            sender.handleBatchPush(messages, device.profile.imei, AppUtil.formatTimestamp(System.currentTimeMillis()));
        } else {
            sender.handlePush(messages, device.profile.imei);
        }
    }
}
