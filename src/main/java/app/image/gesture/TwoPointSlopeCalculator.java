/*
 * Computes the slope between the first two pointers of a touch event, keeping their coordinates in
 * fields.
 */
package app.image.gesture;

import android.view.MotionEvent;

public class TwoPointSlopeCalculator {
    public GestureCallback listener;
    public float slope;
    public float x0, y0, x1, y1;

    public TwoPointSlopeCalculator(GestureCallback callback) {
        this.listener = callback;
    }

    public final float computeSlope(MotionEvent event) {
        x0 = event.getX(0);
        y0 = event.getY(0);
        x1 = event.getX(1);
        y1 = event.getY(1);
        // For example, (10,20) and (14,28) give 8/4 = 2; equal x values give infinity or NaN.
        return (y1 - y0) / (x1 - x0);
    }
}
