// Stand-in for PhotoView's OnPhotoTapListener under its short name: told where the photo was tapped (0 to 1 across it).
package c.d.a.a;

import android.widget.ImageView;

public interface e_2 {
    default void a(ImageView view, float x, float y) {
    }
}
