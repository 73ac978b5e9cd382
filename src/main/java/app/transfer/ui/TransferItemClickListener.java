/*
 * Reopens a past transfer when its list item is clicked. direct 0 loads the record into
 * ReceiverSession with the sender's user id as peer and opens the receive screen; any other value
 * loads SenderSession with the receiver's user id as peer and opens the send screen.
 */
package app.transfer.ui;

import android.content.Intent;
import android.view.View;

import app.prompt.RoleState;
import app.scan.IntentManager;
import app.transfer.db.ReceiverSession;
import app.transfer.db.SenderSession;
import app.transfer.db.TransferRecord;

import com.zenbezo.minishare.p2p.ui.RemoteReceiveActivity;
import com.zenbezo.minishare.p2p.ui.RemoteSendActivity;
import com.zenbezo.minishare.p2p.ui.RtcTransferRecordAdapter;

public class TransferItemClickListener implements View.OnClickListener{
    public final RtcTransferRecordAdapter adapter;
    public final TransferRecord record;
    public TransferItemClickListener(RtcTransferRecordAdapter adapter, TransferRecord record) {
        this.adapter = adapter;
        this.record = record;
    }
    @Override
    public void onClick(View v) {
        if(record.direct == 0) {
            ReceiverSession.getInstance().code = record.transferCode;
            ReceiverSession.getInstance().peerId = record.sendUserId;
            ReceiverSession.getInstance().status = record;
            // info comes from toTransferTask, so its offset carries the bytes already transferred.
            ReceiverSession.getInstance().info = record.toTransferTask();
            RoleState roleState;
            // The role is set while holding the RoleState singleton's lock, before the activity is
            // launched.
            synchronized (roleState = RoleState.getInstance()) {
                roleState.role = "role_remote_receiver";
            }
            Intent intent = new Intent(adapter.activity, RemoteReceiveActivity.class);
            IntentManager.getInstance().launch(adapter.activity, intent, 10, 500);
        }
        else {
            // This is the same transferCode that CodeCountdownTimer reports when its countdown
            // finishes.
            SenderSession.getInstance().transferCode = record.transferCode;
            SenderSession.getInstance().peerId = record.receiveUserId;
            SenderSession.getInstance().status = record;
            SenderSession.getInstance().info = record.toTransferTask();
            RoleState roleState;
            synchronized (roleState = RoleState.getInstance()) {
                roleState.role = "role_remote_sender";
            }
            Intent intent = new Intent(adapter.activity, RemoteSendActivity.class);
            IntentManager.getInstance().launch(adapter.activity, intent, 10, 500);
        }

    }
}
