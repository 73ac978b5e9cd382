/*
 * Runnable that finishes the activity hosting the profile setting fragment when it runs.
 */
package app.preference.profile;

import com.zenbezo.minishare.ui.activity.preference.profile.ProfileSettingFragment;

public class ProfileSettingFinishRunnable implements Runnable {
    public final ProfileSettingFragment owner;

    public ProfileSettingFinishRunnable(ProfileSettingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.getActivity().finish();
    }
}
