package app.base.main.ui.activity.preference.avatar;

import android.app.Activity;
import android.content.Intent;

import app.mvp.Presenter;

/**
 * Presenter of the avatar screen: takes the crop result and makes it the user's avatar.
 */
public interface AvatarPresenter extends Presenter {
    void onCropResult(Activity activity, Intent data);
}
