package app.permission;

import android.app.Activity;
import android.view.View;

/**
 * Cancel button of the permission refusal dialog; closes the screen too when asked to.
 */
public class CancelListener implements View.OnClickListener {
    public final boolean isFinishActivity;
    public final Activity activity;

    public CancelListener(boolean isFinishActivity, Activity activity) {
        this.isFinishActivity = isFinishActivity;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (isFinishActivity) {
            activity.finish();
        }
    }
}
