/*
 * Finishes binding a transfer record row once a user profile loads: a non-null profile is passed
 * with the record's direct value to the binder's bindFromLine for the captured view holder, while
 * a null profile and onFailed leave the holder untouched.
 */
package app.transfer.ui;

import app.transfer.db.TransferRecord;

import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.p2p.ui.RtcTransferRecordAdapter;

import user.account.UserProfile;

public class ProfileLoadListener implements ProfileManager.ProfileListener {
    public final RtcTransferRecordAdapter.RecordBinder adapter;
    public final RtcTransferRecordAdapter.RecordViewHolder holder;
    public final TransferRecord record;

    public ProfileLoadListener(RtcTransferRecordAdapter.RecordBinder adapter, RtcTransferRecordAdapter.RecordViewHolder holder, TransferRecord record) {
        this.adapter = adapter;
        this.holder = holder;
        this.record = record;
    }

    @Override
    public void onLoaded(UserProfile profile, String uid) {
        if(profile != null) {
            adapter.bindFromLine(holder, record.direct, profile);
        }
    }

    @Override
    public void onFailed(String uid) {

    }
}
