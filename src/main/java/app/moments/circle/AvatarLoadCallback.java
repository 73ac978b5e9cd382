/*
 * When a profile finishes loading, shows the user's avatar in a like row. If the profile has a
 * non-empty avatar URL and the row's host activity is still alive, the URL and the row's avatar
 * view go through the c.b.a.c_2 call chain.
 */
package app.moments.circle;

import android.app.Activity;
import android.text.TextUtils;

import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.moments.show.LikesAdapter;
import user.account.UserProfile;

public class AvatarLoadCallback implements ProfileManager.ProfileListener {
    public final LikesAdapter.LikeHolder avatarHolder;

    public AvatarLoadCallback(LikesAdapter.LikeHolder avatarHolder) {
        this.avatarHolder = avatarHolder;
    }

    @Override
    public void onLoaded(UserProfile userProfile, String userId) {
        userProfile.toString();
        if (!TextUtils.isEmpty(userProfile.getAvatarUrl())) {
            // The adapter context is cast to Activity, so it must be one. Skipping destroyed
            // activities avoids touching a view whose screen is gone.
            if (!((Activity) avatarHolder.adapter.context).isDestroyed())
                c.b.a.c_2.e(avatarHolder.adapter.context).q(userProfile.getAvatarUrl()).J(avatarHolder.avatarView);
        }
    }

    /**
     * A failed profile load leaves the avatar view as it is.
     */
    @Override
    public void onFailed(String userId) {

    }
}
