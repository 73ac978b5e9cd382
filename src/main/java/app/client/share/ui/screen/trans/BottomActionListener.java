package app.client.share.ui.screen.trans;

import android.view.View;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.trans.TransActivity;
import com.zenbezo.minishare.ui.activity.trans.history.TransPagerAdapter;
import com.zenbezo.minishare.ui.activity.trans.history.TransRecordContract;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;

/**
 * The transfer history's bottom bar: action 1 deletes the selected records of the page shown
 * after asking to confirm, action 4 selects all of them.
 */
public class BottomActionListener implements app.popup.callback.BottomActionListener {
    public final TransActivity activity;

    public BottomActionListener(TransActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBottomAction(int action) {
        final TransRecordContract.Presenter presenter = currentPresenter();
        if (presenter == null) {
            return;
        }
        if (action == 1) {
            int count = activity.mSelectedFiles.size() + activity.mSelectedTasks.size();
            if (count < 1) {
                return;
            }
            MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(activity);
            builder.setTitle(R.string.trans_records_item_delete_dialog_title);
            builder.message = activity.getString(R.string.trans_records_item_delete_dialog_content, count);
            builder.setLeftButton(R.string.trans_records_item_delete_dialog_neg, null);
            builder.setRightButton(R.string.trans_records_item_delete_dialog_pos, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.deleteRecords(activity.mSelectedTasks, activity.mSelectedFiles);
                }
            });
            builder.cancelable = true;
            builder.create().show();
        } else if (action == 4) {
            presenter.setMode(3);
            activity.onSelectModeChanged(3);
        }
    }

    /**
     * The records presenter of the page shown: all records (0), the open device's records (2) or
     * the incomplete ones (3).
     */
    public TransRecordContract.Presenter currentPresenter() {
        TransPagerAdapter adapter = activity.mPagerAdapter;
        switch (activity.mViewPager.getCurrentItem()) {
            case 0:
                return adapter.allRecordsPresenter;
            case 2:
                return adapter.devicesFragment != null ? adapter.devicesFragment.recordsPresenter : null;
            case 3:
                return adapter.sentRecordsPresenter;
            default:
                return null;
        }
    }
}
