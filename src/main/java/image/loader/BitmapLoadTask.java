/*
 * Loads a thumbnail off the main thread and shows it in an ImageView only if that view still
 * belongs to this task. onPreExecute installs a WeakBitmapDrawable that holds the default
 * thumbnail and a weak link back to this task. doInBackground asks the ThumbnailCache for the real
 * bitmap. onPostExecute checks that the view's drawable still points to this task before setting
 * the bitmap.
 */
package image.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import app.thumbnail.cache.ThumbnailCache;
import app.util.common.AppUtil;

import java.lang.ref.WeakReference;

public class BitmapLoadTask<T> extends AsyncTask<Void, Bitmap, Bitmap> {
	final public WeakReference<ImageView> imageViewRef;
	public ThumbnailCache<T> fetcher;
	public LoadListener listener;
	public T data;

	public BitmapLoadTask(final ImageView imageView, T data, ThumbnailCache<T> fetcher, LoadListener listener) {
		this.imageViewRef = new WeakReference<ImageView>(imageView);
		this.data = data;
		this.fetcher = fetcher;
		this.listener = listener;
	}

	@Override
	public Bitmap doInBackground(Void... params) {
		return fetcher.getThumbnail(data);
	}

	@Override
	public void onPostExecute(Bitmap bitmap) {
		// A cancelled task drops its result, so neither the listener nor the view is updated.
		if (isCancelled()) {
			bitmap = null;
		}
		if (bitmap != null) {
			if (listener != null) {
				// The listener receives the bitmap even if the view is gone or now belongs to
				// another task.
				listener.onBitmapLoaded(bitmap);
			}
			final ImageView imageView = imageViewRef.get();
			if (imageView != null) {
				final BitmapLoadTask thisTask = this;
				BitmapLoadTask olderTask = null;
				Drawable drawable = imageView.getDrawable();
				// Only the exact class matches, so a subclass drawable counts as having no owner
				// and the bitmap is not set.
				if (drawable != null && drawable.getClass() == WeakBitmapDrawable.class) {
					olderTask = (BitmapLoadTask) ((WeakBitmapDrawable) drawable).taskRef.get();
				}
				// only the task still attached to the view may set its bitmap
				if (thisTask == olderTask) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	public void onPreExecute() {
		if (listener != null) {
			listener.onLoadStarted();
		}
		WeakBitmapDrawable<T> weakDrawable = new WeakBitmapDrawable<T>(
				AppUtil.getAppResources(),
				fetcher.getDefaultThumbnail(data),
				this);
		ImageView imageView = imageViewRef.get();
		imageView.setImageDrawable(weakDrawable);
	}
}
