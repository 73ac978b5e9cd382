/*
 * Applies a loaded avatar on the UI side: stores the bitmap in the fragment reached through the
 * listener and draws it as the title bar's left circle view.
 */
package app.chat.model;

import android.graphics.Bitmap;

public class AvatarBitmapTask implements Runnable {
    public final AvatarLoadListener target;
    public final Bitmap bitmap;

    public AvatarBitmapTask(AvatarLoadListener target, Bitmap bitmap) {
        this.target = target;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        target.fragment.avatarBitmap = bitmap;
        target.fragment.titleView.setLeftCircleView(bitmap);
    }
}
