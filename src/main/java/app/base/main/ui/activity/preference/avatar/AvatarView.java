package app.base.main.ui.activity.preference.avatar;

import android.graphics.Bitmap;

import app.mvp.PresentableView;

/**
 * Avatar view contract: shows the avatar that the presenter has saved.
 */
public interface AvatarView extends PresentableView<AvatarPresenter> {
    void showAvatar(Bitmap bitmap);
}
