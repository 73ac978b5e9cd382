/*
 * Callbacks from BitmapLoadTask: onLoadStarted in onPreExecute, and onBitmapLoaded only for a
 * non-null, uncancelled result.
 */
package image.loader;

import android.graphics.Bitmap;

public interface LoadListener {
	void onLoadStarted();
	void onBitmapLoaded(Bitmap bitmap);
}
