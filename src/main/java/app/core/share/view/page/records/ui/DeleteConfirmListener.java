package app.core.share.view.page.records.ui;

import android.view.View;

import com.zenbezo.minishare.ui.activity.trans.history.TransRecordContract;
import com.zenbezo.minishare.ui.activity.trans.history.TransRecordsFragment;

import common.app.main.ui.screens.records.entity.TransRecord;

import java.util.Set;

/**
 * The confirm button of the cancel dialog: the record's task is deleted, which stops it.
 */
public class DeleteConfirmListener implements View.OnClickListener {
    public final TransRecordsFragment.Action action;
    public final TransRecordContract.Presenter presenter;
    public final Set<TransRecord> senderSet;
    public final Set<TransRecord> receiverSet;

    public DeleteConfirmListener(TransRecordsFragment.Action action, TransRecordContract.Presenter presenter,
                                 Set<TransRecord> senderSet, Set<TransRecord> receiverSet) {
        this.action = action;
        this.presenter = presenter;
        this.senderSet = senderSet;
        this.receiverSet = receiverSet;
    }

    @Override
    public void onClick(View v) {
        presenter.deleteRecords(senderSet, receiverSet);
    }
}
