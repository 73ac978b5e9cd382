/*
 * Confirm-button handler for the delete dialog. It deletes the activity's selected tasks and files
 * through the presenter of the pager page currently shown.
 */
package trans.records;

import android.view.View;

import com.zenbezo.minishare.ui.activity.trans.TransActivity;
import com.zenbezo.minishare.ui.activity.trans.history.TransPagerAdapter;

import java.util.Set;

import common.app.main.ui.screens.records.entity.TransRecord;

public class ActionClickListener implements View.OnClickListener {
    public final TransActivity activity;
    
    public ActionClickListener(TransActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        TransPagerAdapter adapter = activity.mPagerAdapter;
        int currentItem = activity.mViewPager.getCurrentItem();

        Set<TransRecord> tasks = activity.mSelectedTasks;
        Set<TransRecord> files = activity.mSelectedFiles;
        // Page 0 uses the all-records presenter, page 2 the devices fragment's presenter and page
        // 3 the sent-records presenter. Any other page, such as 1, deletes nothing.
        if (currentItem != 0) {
            if (currentItem != 2) {
                if (currentItem == 3) {
                    adapter.sentRecordsPresenter.deleteRecords(tasks, files);
                }
            } else {
                adapter.devicesFragment.recordsPresenter.deleteRecords(tasks, files);
            }
        } else {
            adapter.allRecordsPresenter.deleteRecords(tasks, files);
        }
    }
}
