package common.app.main.ui.screens.records.entity;

import com.zenbezo.minishare.ui.activity.trans.history.TransRecordsFragment;

/**
 * Redraws the records list on the UI thread after the presenter refilled it.
 */
public class RecordsRefresh implements Runnable {
    public final TransRecordsFragment.RecordAdapter adapter;

    public RecordsRefresh(TransRecordsFragment.RecordAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        synchronized (adapter) {
            adapter.notifyDataSetChanged();
        }
    }
}
