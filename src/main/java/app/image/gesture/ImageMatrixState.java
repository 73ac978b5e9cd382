/*
 * Holds a snapshot of an image view's layout. Each rectangle is copied into a RectF owned by this
 * object, so later changes to the caller's rectangles leave the snapshot unchanged; the scale type
 * is kept alongside.
 */
package app.image.gesture;

import android.graphics.RectF;
import android.widget.ImageView;

public class ImageMatrixState {

    public RectF viewRect = new RectF();
    public RectF imageRect = new RectF();
    public RectF cropRect = new RectF();
    public RectF drawRect = new RectF();
    public ImageView.ScaleType scaleType;
    public float scale;

    public ImageMatrixState(RectF viewRect, RectF imageRect, RectF cropRect, RectF drawRect, float width, float height, ImageView.ScaleType scaleType) {
        this.viewRect.set(viewRect);
        this.imageRect.set(imageRect);
        this.cropRect.set(cropRect);
        this.drawRect.set(drawRect);
        this.scaleType = scaleType;
        this.scale = height;
    }
}
