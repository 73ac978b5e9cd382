/*
 * Upload callback for the profile setting screen. On success it saves the typed name together with
 * the upload result, and on error it only closes the progress dialog.
 */
package app.preference.profile;

import app.upload2.QiniuUploader;

import com.zenbezo.minishare.ui.activity.preference.profile.ProfileSettingFragment;

public class ProfileNameInputCallback implements QiniuUploader.UploadCallback {
    public final ProfileSettingFragment fragment;

    public ProfileNameInputCallback(ProfileSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object resource, int type) {
        // The resource is cast to String and passed as the second argument, so any other type
        // throws ClassCastException.
        fragment.updateProfile(fragment.nameView.getText().toString(), (String) resource);
    }

    @Override
    public void onError(int code) {
        fragment.progressDialog.dismiss();
    }
}
