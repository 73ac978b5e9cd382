/*
 * Placeholder drawable that records which BitmapLoadTask owns its ImageView, so the task can later
 * check that it is still current. The weak reference does not keep the task alive.
 */
package image.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class WeakBitmapDrawable<T> extends BitmapDrawable {
	public final WeakReference<BitmapLoadTask<T>> taskRef;

	public WeakBitmapDrawable(final Resources resources, final Bitmap bitmap, final BitmapLoadTask<T> decodeTask) {
		super(resources, bitmap);
		taskRef = new WeakReference<BitmapLoadTask<T>>(decodeTask);
	}
}
