/*
 * When run, plays the animation built by LocalFileActivity.tipOutAnimationOf on the activity's
 * shareTipView, letting it be posted as a Runnable.
 */
package app.localfile;

import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;

public class StartAnimationRunnable implements Runnable {

    private final LocalFileActivity activity;

    public StartAnimationRunnable(LocalFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.shareTipView.startAnimation(LocalFileActivity.tipOutAnimationOf(activity));
    }
}
