// Stand-in for the image loader's Transformation under its short name: changes a decoded bitmap.
package c.b.a.n;

import android.graphics.Bitmap;

public interface k {
    /** The transformed bitmap for a target of the given size. */
    Bitmap a(Bitmap source, int outWidth, int outHeight);
}
