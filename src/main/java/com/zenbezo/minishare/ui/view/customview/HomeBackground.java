/*
 * Fills the view with the lower arc of a large anti-aliased circle in one fixed colour, centred
 * horizontally. Both constructors call initPaint, so the paint exists before any onDraw.
 */
package com.zenbezo.minishare.ui.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.screen.ScreenMetrics;

public class HomeBackground extends View {
    public Paint paint;

    public HomeBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public HomeBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(44, 173, 199));
    }

    @Override
    public void onDraw(Canvas canvas) {
        int h = canvas.getHeight();

        // The centre sits 600dp above the top edge and the radius is 600dp plus the height, so the
        // lowest point lands exactly on the bottom edge: -600dp + (600dp + h) = h.
        canvas.drawCircle(canvas.getWidth() / 2, -ScreenMetrics.dpToPx(600.0F), ScreenMetrics.dpToPx(600.0F) + h, paint);
    }
}
