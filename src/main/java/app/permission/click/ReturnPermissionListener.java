/*
 * Finishes the permission activity and returns the fixed value 11 under the "permission" extra.
 */
package app.permission.click;

import android.content.Intent;
import android.view.View;

import com.zenbezo.minishare.permission.GroupPermissionActivity;

public class ReturnPermissionListener implements View.OnClickListener {

    public final GroupPermissionActivity activity;

    public ReturnPermissionListener(GroupPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("permission", 11);
        // Code 0 equals Activity.RESULT_CANCELED. The result is set before finish so that it is
        // delivered when the activity closes.
        activity.setResult(0, intent);
        activity.finish();
    }
}
