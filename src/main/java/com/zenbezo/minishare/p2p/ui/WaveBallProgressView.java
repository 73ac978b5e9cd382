/*
 * Draws a round progress ball filled with wavy colour up to the current progress, with the
 * percentage written in the middle. onMeasure forces a square of the smaller allowed side and
 * sizes the wave count to that side. Each onDraw paints the circle into a fresh offscreen bitmap.
 * It then draws the wave path with SRC_IN so the wave shows only inside the circle, adds the text
 * and copies the bitmap to the view's canvas.
 */
package com.zenbezo.minishare.p2p.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.screen.ScreenMetrics;

import com.brivanix.zapyago.R;

public class WaveBallProgressView extends View {

    public int defaultSize;
    public Paint backgroundPaint;
    public Paint wavePaint;
    public Paint textPaint;
    public Path wavePath;
    public Bitmap waveBitmap;
    public Canvas waveCanvas;

    public int progress;
    public int maxProgress;

    public float waveLength;
    public int waveCount;
    public float waveAmplitude;

    public int waveColor;
    public int backgroundColor;
    public int textColor;
    public float textSize;

    public int ballSize;

    public WaveBallProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index: 0 background colour, 1 max progress, 2 text colour, 3 text
        // size, 4 wave colour, 5 amplitude, 6 wave length.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WaveBallProgressView);
        waveLength = array.getDimension(6, ScreenMetrics.dpToPx(25.0F));
        waveAmplitude = array.getDimension(5, ScreenMetrics.dpToPx(5.0F));
        waveColor = array.getColor(4, getResources().getColor(R.color.primary_color));
        backgroundColor = array.getColor(0, Color.WHITE);
        maxProgress = array.getInteger(1, 100);
        textColor = array.getColor(2, Color.WHITE);
        textSize = array.getDimension(3, ScreenMetrics.dpToPx(40.0F));
        array.recycle();

        defaultSize = ScreenMetrics.dpToPx(100.0F);

        // Number of wave pairs, ceil(size / waveLength / 2): 100 dp with 25 dp waves gives 2.
        // onMeasure recomputes it from the real size.
        waveCount = (int) Math.ceil(Double.parseDouble(String.valueOf(defaultSize / waveLength / 2.0f)));

        wavePath = new Path();
        wavePaint = new Paint();
        wavePaint.setColor(waveColor);
        wavePaint.setAntiAlias(true);
        // SRC_IN keeps wave pixels only where the bitmap already has alpha, clipping the wave to
        // the circle drawn first.
        wavePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeWidth(ScreenMetrics.dpToPx(1.0F));
        backgroundPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    /**
     * EXACTLY uses the spec size, AT_MOST caps the default at the spec size, and UNSPECIFIED keeps
     * the default.
     */
    public final int measureDimension(int defaultSize, int measureSpec) {
        int dimension = defaultSize;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            dimension = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            dimension = Math.min(defaultSize, size);
        }
        return dimension;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width EXACTLY 300 and height AT_MOST 200 with a default of 275 give min(300, 200) = 200,
        // a 200 × 200 view.
        int width = Math.min(measureDimension(defaultSize, widthMeasureSpec),
                measureDimension(defaultSize, heightMeasureSpec));
        setMeasuredDimension(width, width);
        ballSize = width;
        waveCount = (int) Math.ceil(Double.parseDouble(String.valueOf(ballSize / waveLength / 2.0f)));
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new bitmap and canvas are made on every draw, so earlier frames never carry over.
        waveBitmap = Bitmap.createBitmap(ballSize, ballSize, Bitmap.Config.ARGB_8888);
        waveCanvas = new Canvas(waveBitmap);

        waveCanvas.drawCircle(ballSize / 2, ballSize / 2, ballSize / 2, backgroundPaint);
        waveCanvas.drawPath(getWavePath(), wavePaint);

        // Truncated to a whole percent: progress 1 of max 3 gives 33.33, shown as "33%".
        String textString = (int) ((float) progress / maxProgress * 100.0F) + "%";
        float textWidth = textPaint.measureText(textString);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // to centre the text vertically.
        float textHeight = fontMetrics.ascent + fontMetrics.descent;
        float textY = ballSize / 2 - textHeight / 2;
        float textX = ballSize / 2 - textWidth / 2;
        waveCanvas.drawText(textString, textX, textY, textPaint);

        canvas.drawBitmap(waveBitmap, 0, 0, null);
    }

    private Path getWavePath() {
        float waveHeight = waveAmplitude;
        wavePath.reset();

        // Measured from the top: progress 25 of 100 on a 200 px ball puts the surface at 0.75 ×
        // 200 = 150 px.
        float waterLevel = (1 - (float) progress / maxProgress) * ballSize;

        // The outline starts at the right edge at water level, runs down and across the bottom,
        // then up the left side to water level before the waves head right.
        wavePath.moveTo(ballSize, waterLevel);
        wavePath.lineTo(ballSize, ballSize);
        wavePath.lineTo(0, ballSize);
        wavePath.lineTo(0, waterLevel);

        // Each pass adds two half-waves of waveLength each, so the crest line spans 4 × waveCount
        // × waveLength. Because waveCount is rounded up, that is at least twice ballSize, and the
        // part past the bitmap edge is not drawn.
        for (int i = 0; i < 2 * waveCount; ++i) {
            wavePath.rQuadTo(waveLength / 2, waveHeight, waveLength, 0);
            wavePath.rQuadTo(waveLength / 2, -waveHeight, waveLength, 0);
        }
        // Closing joins the far end of the waves back to the start point at the right edge.
        wavePath.close();
        return wavePath;
    }
}
