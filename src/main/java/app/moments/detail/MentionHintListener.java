/*
 * Sets the comment box hint to an at sign followed by a user's display name once that user's
 * profile loads.
 */
package app.moments.detail;

import android.text.SpannableString;

import user.account.UserProfile;

import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.moments.detail.MomentsDetailFragment;

public class MentionHintListener implements ProfileManager.ProfileCallback {

    public final MomentsDetailFragment fragment;

    public MentionHintListener(MomentsDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(UserProfile user, String userId) {
        // A null profile keeps the current hint, and a failed load changes nothing either.
        if (user != null) {
            SpannableString spannableString = new SpannableString("@" + user.displayName);
            fragment.commentEdit.setHint(spannableString);
        }
    }

    @Override
    public void onFailed(String userId) {

    }
}
