package trans.records;

import android.view.View;

import com.zenbezo.minishare.ui.activity.trans.TransActivity;
import com.zenbezo.minishare.ui.activity.trans.history.TransPagerAdapter;

import java.util.Set;

import trans.records.item.RecordItem;

/**
 * Deletes the selected tasks and files on the page currently shown.
 */
public class ActionClickListener implements View.OnClickListener {
    public final TransActivity activity;
    
    public ActionClickListener(TransActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        TransPagerAdapter adapter = activity.pagerAdapter;
        int currentItem = activity.viewPager.getCurrentItem();

        Set<RecordItem> tasks = activity.selectedTasks;
        Set<RecordItem> files = activity.selectedFiles;
        // Pages 0, 2 and 3 are handled; page 1 or any other index does nothing.
        if (currentItem != 0) {
            if (currentItem != 2) {
                if (currentItem == 3) {
                    adapter.fourthPage.deleteSelected(tasks, files);
                }
            } else {
                adapter.thirdPage.deleteSelected(tasks, files);
            }
        } else {
            adapter.firstPage.deleteSelected(tasks, files);
        }
    }
}
