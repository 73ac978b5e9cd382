/*
 * Connects a permission result to the camera path of ProfilePhotoPicker. A grant starts a photo
 * capture. A denial passes the denied permissions to the picker's host with code 1.
 */
package app.ui.profile.photo;

import com.zenbezo.minishare.ui.activity.preference.profile.ProfileSettingFragment;

import java.util.List;

public class CameraPermissionCallback implements ProfilePhotoPicker.PhotoPickerCallback {
    public final ProfilePhotoPicker picker;

    public CameraPermissionCallback(ProfilePhotoPicker profilePhotoPicker) {
        picker = profilePhotoPicker;
    }

    @Override
    public void onPermissionGranted() {
        picker.takePhoto();
    }

    @Override
    public void onPermissionDenied(List<String> list) {
        ProfilePhotoPicker.PhotoPickerHost photoPickerHost = picker.host;
        // The host is optional; when none is set, the denial is dropped without any callback.
        if (photoPickerHost != null) {
            ((ProfileSettingFragment.PickerHost) photoPickerHost).onPickerResult(1, list);
        }
    }
}
