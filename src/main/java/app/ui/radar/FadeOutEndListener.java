/*
 * Runs the given action when the animation ends, which also happens after a cancel, because
 * Animator calls onAnimationEnd then. The fragment argument is ignored.
 */
package app.ui.radar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.zenbezo.minishare.ui.activity.radar.RadarFragment;

public class FadeOutEndListener extends AnimatorListenerAdapter {
    public final Runnable endAction;

    public FadeOutEndListener(RadarFragment radarFragment, Runnable runnable) {
        endAction = runnable;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        endAction.run();
    }
}
