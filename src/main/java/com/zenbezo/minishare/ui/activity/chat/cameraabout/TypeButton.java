/*
 * Draws a fixed-size round button whose glyph depends on type. Type 1 paints a filled light disc,
 * then a stroked U-turn line ending in a filled arrowhead. Type 2 paints a white disc with a green
 * stroked tick-like outline, and any other type draws nothing. The three-argument constructor
 * derives every measure from size, onDraw reuses one Paint and one Path, and onMeasure pins the
 * view to size by size pixels.
 */
package com.zenbezo.minishare.ui.activity.chat.cameraabout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class TypeButton extends View {

    public int size;
    public RectF bounds;
    public Path path;
    public float centerX;
    public float centerY;
    public float radius;
    public Paint paint;
    public float unit;
    public float strokeWidth;
    public int type;

    /**
     * Leaves paint, path and bounds null and size 0, so this view measures 0 by 0 and, with type
     * 0, draws nothing.
     */
    public TypeButton(Context context) {
        super(context);
    }

    /**
     * All geometry scales with size. For size 240, radius is 120, strokeWidth 4.8 and unit 20, and
     * bounds spans (120,100)-(160,140): a 2-unit square whose left edge sits on the centre line.
     */
    public TypeButton(Context context, int type, int size) {
        super(context);
        this.type = type;
        this.size = size;
        centerX = size / 2.0f;
        centerY = size / 2.0f;
        radius = size / 2.0f;
        paint = new Paint();
        path = new Path();
        strokeWidth = size / 50f;
        unit = this.size / 12f;
        bounds = new RectF(centerX, centerY - unit, centerX + 2 * unit, centerY + unit);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (type == 1) {
            paint.setAntiAlias(true);//抗锯齿
            paint.setColor(0xEEDCDCDC);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, radius, paint);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);//空心，只画边框
            paint.setStrokeWidth(strokeWidth);
            path.moveTo(centerX - unit / 7f, centerY + unit);
            path.lineTo(centerX + unit, centerY + unit);
            // The arc starts at the bottom of bounds, exactly where the previous line ended, and
            // sweeps 180 degrees through the right side to its top; with size 240 it runs from
            // (140,140) to (140,100).
            path.arcTo(bounds, 90, -180);
            path.lineTo(centerX - unit, centerY - unit);
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);//实心, 填充
            // reset drops the stroked outline so the arrowhead triangle at the left end of the top
            // line is filled as a separate shape.
            path.reset();
            path.moveTo(centerX - unit, (float) (centerY - unit * 1.5));
            path.lineTo(centerX - unit, (float) (centerY - unit / 2.3));
            path.lineTo((float) (centerX - unit * 1.6), centerY - unit);
            path.close();
            canvas.drawPath(path, paint);
        }

        if (type == 2) {
            paint.setAntiAlias(true);//抗锯齿
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, radius, paint);

            paint.setAntiAlias(true);//抗锯齿
            paint.setStyle(Paint.Style.STROKE);//空心
            paint.setColor(0xff00CC00);
            paint.setStrokeWidth(strokeWidth);

            path.moveTo(centerX - size / 6f, centerY);
            path.lineTo(centerX - size / 21.2f, centerY + size / 7.7f);
            path.lineTo(centerX + size / 4f, centerY - size / 8.5f);
            path.lineTo(centerX - size / 21.2f, centerY + size / 9.4f);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses size in both axes, whatever the parent's measure specs ask for.
        setMeasuredDimension(size, size);

    }
}
