/*
 * Finishes the permission activity and returns the fixed value 10 under the "permission" extra.
 */
package app.permission.click;

import android.content.Intent;
import android.view.View;

import com.zenbezo.minishare.permission.GroupPermissionActivity;

public class ReturnPermissionTenListener implements View.OnClickListener {

    public final GroupPermissionActivity activity;

    public ReturnPermissionTenListener(GroupPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("permission", 10);
        // Code 0 equals Activity.RESULT_CANCELED. Calling setResult before finish is what makes
        // the extra reach the caller.
        activity.setResult(0, intent);
        activity.finish();
    }
}
