/*
 * Handles bottom-bar actions on the transfer records screen. Action 1 asks for confirmation before
 * deleting, and action 4 switches the selection state to 3.
 */
package trans.records;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.trans.TransActivity;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;

public final class BottomActionListener implements app.popup.callback.BottomActionListener {
    public final TransActivity activity;
    
    public BottomActionListener(TransActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onBottomAction(int i) {
        if (i == 1) {
            // The dialog appears only when at least one item is selected. Its message shows the
            // combined count: for example, 2 files and 1 task give 3.
            if (activity.mSelectedFiles.size() + activity.mSelectedTasks.size() >= 1) {
                MessageDialog.MessageBuilder messageBuilder = new MessageDialog.MessageBuilder(activity);
                messageBuilder.setTitle(R.string.trans_records_item_delete_dialog_title);
                messageBuilder.message = activity.getString(R.string.trans_records_item_delete_dialog_content, activity.mSelectedFiles.size() + activity.mSelectedTasks.size());
                messageBuilder.setLeftButton(R.string.trans_records_item_delete_dialog_neg, null);
                // Only the right button deletes, through ActionClickListener. The left button has
                // no listener, and the dialog can also be cancelled.
                messageBuilder.setRightButton(R.string.trans_records_item_delete_dialog_pos, new ActionClickListener(activity));
                messageBuilder.cancelable = true;
                messageBuilder.create().show();
            }
        } else if (i == 4) {
            // Applies state 3 to the current page in the adapter and to the activity together, so
            // both stay in step.
            activity.mPagerAdapter.updateActionState(activity.mViewPager.getCurrentItem(), 3);
            activity.onSelectModeChanged(3);
        }
    }
}
