// Stand-in for subsampling-scale-image-view: decodes the image into a bitmap (sampled down when large) and draws it at the state's scale.
package com.davemorrissey.labs.subscaleview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class SubsamplingScaleImageView extends View {
    /** Longest side of the decoded bitmap. */
    private static final int MAX_SIDE = 4096;

    private float maxScale = 2f;
    private Bitmap bitmap;
    private int sample = 1;
    private ImageViewState state;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public boolean hasImage() {
        return bitmap != null;
    }

    /** Loads the image (off the main thread) and shows it at the state's scale and centre. */
    public void setImage(ImageSource source, ImageViewState state) {
        this.state = state;
        this.bitmap = null;
        invalidate();
        new Thread(() -> {
            Bitmap decoded = decode(source);
            post(() -> {
                bitmap = decoded;
                invalidate();
            });
        }, "subsampling-decode").start();
    }

    private InputStream open(ImageSource source) throws IOException {
        ContentResolver resolver = getContext().getContentResolver();
        InputStream in = resolver.openInputStream(source.uri);
        if (in == null) {
            throw new IOException("Cannot open " + source.uri);
        }
        return in;
    }

    private Bitmap decode(ImageSource source) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = open(source)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int s = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / s > MAX_SIDE) {
                s *= 2;
            }
            sample = s;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = s;
            try (InputStream in = open(source)) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap b = bitmap;
        if (b == null) {
            return;
        }
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = state != null ? Math.min(state.scale, maxScale) : Math.min(vw / (float) (b.getWidth() * sample),
                vh / (float) (b.getHeight() * sample));
        float drawScale = scale * sample;
        float w = b.getWidth() * drawScale;
        float h = b.getHeight() * drawScale;
        float cx = state != null && state.center != null ? state.center.x * scale : w / 2f;
        float cy = state != null && state.center != null ? state.center.y * scale : h / 2f;
        float dx = clamp(vw / 2f - cx, vw, w);
        float dy = clamp(vh / 2f - cy, vh, h);
        matrix.setScale(drawScale, drawScale);
        matrix.postTranslate(getPaddingLeft() + dx, getPaddingTop() + dy);
        canvas.drawBitmap(b, matrix, paint);
    }

    /** Keeps the image over the view: centred when smaller, no empty edge when larger. */
    private static float clamp(float offset, float view, float image) {
        if (image <= view) {
            return (view - image) / 2f;
        }
        return Math.max(view - image, Math.min(0f, offset));
    }
}
