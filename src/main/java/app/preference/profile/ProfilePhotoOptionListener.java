/*
 * Handles the choice in the profile photo popup. Index 0 takes a photo and index 1 picks from the
 * gallery, both through the fragment's photo picker. From SDK 23 on, the same three permissions
 * are requested first, and the camera or gallery step is left to the permission callback.
 */
package app.preference.profile;

import android.os.Build;

import app.ui.profile.photo.CameraPermissionCallback;
import app.ui.profile.photo.GalleryPermissionCallback;
import app.ui.profile.photo.ProfilePhotoPicker;

import com.zenbezo.minishare.ui.activity.preference.profile.ProfileSettingFragment;
import com.zenbezo.minishare.ui.view.popviewbottom.BottomPopupOption;

public class ProfilePhotoOptionListener implements BottomPopupOption.OptionSelectListener {
    public final BottomPopupOption option;
    public final ProfileSettingFragment fragment;

    public ProfilePhotoOptionListener(ProfileSettingFragment fragment, BottomPopupOption option) {
        this.fragment = fragment;
        this.option = option;
    }

    @Override
    public void onOptionSelected(int index) {
        // Indexes other than 0 and 1 reach the empty default, so the popup stays open.
        switch (index) {
            case 0: {
                ProfilePhotoPicker picker = this.fragment.photoPicker;
                // Runtime permissions are only needed from Android 6.0 on
                if (Build.VERSION.SDK_INT >= 23) {
                    // The CameraPermissionCallback decides whether takePhoto runs. This method
                    // does not wait for the permission result.
                    picker.requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"}, new CameraPermissionCallback(picker));
                } else {
                    picker.takePhoto();
                }
                // The popup is dismissed at once, whether or not the permissions end up granted.
                option.dismissPopup();
                break;
            }
            case 1: {
                ProfilePhotoPicker picker = this.fragment.photoPicker;
                if (Build.VERSION.SDK_INT >= 23) {
                    // Same permission set as the camera option, with GalleryPermissionCallback
                    // deciding whether the gallery opens.
                    picker.requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"}, new GalleryPermissionCallback(picker));
                } else {
                    picker.pickFromGallery();
                }
                option.dismissPopup();
            }
            default:
        }
    }
}
