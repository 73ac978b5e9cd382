package app.core.share.view.page.records.ui;

import android.view.View;

import com.zenbezo.minishare.ui.activity.trans.history.TransRecordsFragment;

/**
 * The back button on the header of one device's records: leaves them as the back key does.
 */
public class BackButtonListener implements View.OnClickListener {
    public final TransRecordsFragment fragment;

    public BackButtonListener(TransRecordsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onLeft();
    }
}
