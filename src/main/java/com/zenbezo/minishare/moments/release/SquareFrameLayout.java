/*
 * A FrameLayout that measures as a square: onMeasure passes the width measure spec for both
 * dimensions, so the height follows the width. The one- and two-argument constructors chain to the
 * three-argument one with null attributes and style 0.
 */
package com.zenbezo.minishare.moments.release;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        this(context, (AttributeSet) null);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // height follows width so the layout stays square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
