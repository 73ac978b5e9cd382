// Stand-in for PhotoView: an image view that tells its tap listener where on the photo a tap fell.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import c.d.a.a.e_2;

public class PhotoView extends ImageView {
    private e_2 photoTapListener;
    private boolean zoomable = true;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOnPhotoTapListener(e_2 listener) {
        photoTapListener = listener;
    }

    /** Turns zooming on. */
    public void enable() {
        zoomable = true;
    }

    public boolean isZoomable() {
        return zoomable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && photoTapListener != null) {
            Drawable d = getDrawable();
            if (d != null) {
                RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                getImageMatrix().mapRect(rect);
                rect.offset(getPaddingLeft(), getPaddingTop());
                if (rect.contains(event.getX(), event.getY()) && rect.width() > 0 && rect.height() > 0) {
                    photoTapListener.a(this, (event.getX() - rect.left) / rect.width(),
                            (event.getY() - rect.top) / rect.height());
                }
            }
            return true;
        }
        return handled || photoTapListener != null;
    }
}
