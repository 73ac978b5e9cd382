/*
 * Sets a given bitmap on the dashboard fragment's avatar view. It reaches the fragment through its
 * owning AvatarBitmapTarget.
 */
package app.preference;

import android.graphics.Bitmap;

public class AvatarSetRunnable implements Runnable {
    public final Bitmap bitmap;
    public final AvatarBitmapTarget owner;

    public AvatarSetRunnable(AvatarBitmapTarget owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        owner.fragment.avatarView.setImageBitmap(bitmap);
    }
}
