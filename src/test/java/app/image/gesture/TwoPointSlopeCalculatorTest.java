package app.image.gesture;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The slope between the two fingers of a pinch, which a picture's rotate and zoom follow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TwoPointSlopeCalculatorTest {
    private static MotionEvent twoFingers(float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void slopeRunsFromTheFirstFingerToTheSecond() {
        TwoPointSlopeCalculator calc = new TwoPointSlopeCalculator(new GestureCallback() { });
        assertEquals(2f, calc.computeSlope(twoFingers(10, 20, 30, 60)), 0.0001f);
        assertEquals(-0.5f, calc.computeSlope(twoFingers(0, 10, 40, -10)), 0.0001f);
        assertEquals(40f, calc.x1, 0f);
        assertEquals(-10f, calc.y1, 0f);
    }
}
