/*
 * Puts the loaded user's display name in the fragment's centre title.
 */
package app.moments.circle;

import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.moments.show.CircleFragment;
import user.account.UserProfile;

/**
 * 显示用户的名字
 */
public class ProfileTitleCallback implements ProfileManager.ProfileListener {
    public final CircleFragment fragment;

    public ProfileTitleCallback(CircleFragment circleFragment1) {
        fragment = circleFragment1;
    }

    @Override
    public void onLoaded(UserProfile userProfile, String userId) {
        // A null profile leaves the title unchanged; onFailed does the same.
        if (userProfile != null) {
            fragment.titleView.setCenterTitle(userProfile.displayName);
        }
    }

    @Override
    public void onFailed(String userId) {

    }
}
