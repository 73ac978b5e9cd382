/*
 * Marks one permission item as granted on click, then asks the activity's handler to refresh.
 */
package app.permission.click;

import android.view.View;

import com.zenbezo.minishare.permission.GroupPermissionActivity;
import com.zenbezo.minishare.permission.PermissionGroup;

public class PermissionItemClickListener implements View.OnClickListener {

    public final GroupPermissionActivity activity;
    public final PermissionGroup.PermissionItem item;

    public PermissionItemClickListener(GroupPermissionActivity activity, PermissionGroup.PermissionItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        this.item.granted = true;

        // ask the activity to refresh right away
        activity.handler.removeMessages(0);
        // Removing pending what=0 messages before sending keeps rapid clicks to a single queued
        // refresh.
        activity.handler.sendEmptyMessage(0);
    }
}
