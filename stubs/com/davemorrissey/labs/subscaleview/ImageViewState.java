// Stand-in for subsampling-scale-image-view's ImageViewState: the scale and the image point at the view's centre.
package com.davemorrissey.labs.subscaleview;

import android.graphics.PointF;

public class ImageViewState {
    final float scale;
    final PointF center;
    final int orientation;

    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        this.center = center;
        this.orientation = orientation;
    }
}
