/*
 * Applies each frame's animated value, which must be a Float, as the view's alpha. The fragment
 * argument is ignored.
 */
package app.ui.radar;

import android.animation.ValueAnimator;
import android.view.View;

import com.zenbezo.minishare.ui.activity.radar.RadarFragment;

public class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public AlphaUpdateListener(RadarFragment radarFragment, View view2) {
        view = view2;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        view.setAlpha(floatValue);
    }
}
