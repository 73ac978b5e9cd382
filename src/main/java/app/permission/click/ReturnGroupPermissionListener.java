/*
 * Finishes the permission activity and returns the current item's type under the "permission"
 * extra.
 */
package app.permission.click;

import android.content.Intent;
import android.view.View;

import com.zenbezo.minishare.permission.GroupPermissionActivity;

public class ReturnGroupPermissionListener implements View.OnClickListener {

    public final GroupPermissionActivity activity;

    public ReturnGroupPermissionListener(GroupPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("permission", activity.currentItem.type);
        // Code 0 equals Activity.RESULT_CANCELED. The result is set before finish so that it
        // reaches the caller.
        activity.setResult(0, intent);
        activity.finish();
    }
}
