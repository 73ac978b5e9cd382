/*
 * Receives a loaded avatar bitmap in b and saves it to the user session. It then posts an
 * AvatarSetRunnable through the dashboard's title view so the image reaches the avatar view.
 */
package app.preference;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.b.a.r.j.g_2;
import c.b.a.r.k.b_2;

import com.zenbezo.minishare.ui.activity.preference.DashboardFragment;

import user.account.UserSession;

public class AvatarBitmapTarget extends g_2 {
    public final DashboardFragment fragment;

    public AvatarBitmapTarget(DashboardFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void b(@NonNull Object bitmap, @Nullable b_2 transition) {
        UserSession.getInstance().saveAvatar((Bitmap)bitmap);
        // View.post runs the runnable on the UI thread, after the bitmap has already been saved to
        // the session.
        fragment.titleView.post(new AvatarSetRunnable(this, (Bitmap) bitmap));
    }
}
