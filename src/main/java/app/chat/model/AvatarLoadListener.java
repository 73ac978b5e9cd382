/*
 * Receives an avatar from an image-load callback, saves it to the user session, and posts an
 * AvatarBitmapTask to the title view so the fragment is updated there.
 */
package app.chat.model;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import user.account.UserSession;
import com.zenbezo.minishare.ui.activity.group.GroupFirstFragment;

public class AvatarLoadListener extends c.b.a.r.j.g_2 {
    public final GroupFirstFragment fragment;

    public AvatarLoadListener(GroupFirstFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void b(@NonNull Object resource, @Nullable c.b.a.r.k.b_2 transition) {
        // The resource is cast straight to Bitmap, so any other loaded type throws
        // ClassCastException.
        Bitmap bitmap = (Bitmap) resource;
        UserSession.getInstance().saveAvatar(bitmap);
        fragment.titleView.post(new AvatarBitmapTask(this, bitmap));
    }
}
