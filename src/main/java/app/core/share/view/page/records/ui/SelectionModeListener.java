package app.core.share.view.page.records.ui;

import android.view.View;

import com.zenbezo.minishare.ui.activity.trans.history.TransRecordsFragment;
import com.zenbezo.minishare.ui.activity.trans.transbar.TransBarFragment;

/**
 * The right title of the records header: cycles the selection mode 1 -> 2 -> 3 -> 2, as the
 * transfer bar's clear button does, and reports the new mode to the activity.
 */
public class SelectionModeListener implements View.OnClickListener {
    public final TransRecordsFragment fragment;

    public SelectionModeListener(TransRecordsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int mode = fragment.selectionMode == 2 ? 3 : 2;
        fragment.presenter.setMode(mode);
        if (fragment.getActivity() instanceof TransBarFragment.TransBarListener) {
            ((TransBarFragment.TransBarListener) fragment.getActivity()).onSelectModeChanged(mode);
        }
    }
}
