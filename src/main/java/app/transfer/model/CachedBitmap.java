/*
 * Pairs a bitmap with an owned flag; isAvailable is true only while the bitmap exists and has not
 * been recycled.
 */
package app.transfer.model;

import android.graphics.Bitmap;

public class CachedBitmap {
	public Bitmap bitmap;
	public boolean owned;

	public CachedBitmap(Bitmap b, boolean owned) {
		this.bitmap = b;
		this.owned = owned;
	}
	
	public boolean isAvailable() {
		return bitmap != null && !bitmap.isRecycled();
	}
}
