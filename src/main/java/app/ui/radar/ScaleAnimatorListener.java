/*
 * When the animation ends, cancels any running animation on the fragment's content view and
 * animates it back to scale 1 over 300 ms. It resets the interpolator and clears the listener so
 * this listener does not fire again.
 */
package app.ui.radar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.zenbezo.minishare.ui.activity.radar.RadarFragment;

public class ScaleAnimatorListener extends AnimatorListenerAdapter {
    public final RadarFragment fragment;

    public ScaleAnimatorListener(RadarFragment radarFragment) {
        fragment = radarFragment;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        fragment.contentView.animate().cancel();
        fragment.contentView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).setInterpolator(null).setListener(null).start();
    }
}
