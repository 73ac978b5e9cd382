// Stand-in for PhotoView's OnPhotoTapListener: told where the photo was tapped (0 to 1 across it).
// onPhotoTap has an empty default body here (PhotoPagerAdapter's listener overrides nothing).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    default void onPhotoTap(ImageView view, float x, float y) {
    }
}
