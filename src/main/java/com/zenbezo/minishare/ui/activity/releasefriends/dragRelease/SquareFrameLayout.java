/*
 * Measures its height under the same constraint as its width, which makes it square when the width
 * is fixed.
 */
package com.zenbezo.minishare.ui.activity.releasefriends.dragRelease;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        this(context, null);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions; with an exact width of 300 pixels the
        // frame is also measured 300 pixels tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
