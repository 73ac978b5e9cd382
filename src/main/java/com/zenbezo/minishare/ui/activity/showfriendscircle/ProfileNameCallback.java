/*
 * Receives a profile that was not yet available when the comment bar opened. If the profile is
 * present, it sets the comment field's hint to @ followed by that user's nickname.
 */
package com.zenbezo.minishare.ui.activity.showfriendscircle;

import android.text.SpannableString;

import com.zenbezo.minishare.manager.profile.ProfileManager;

import core.shared.base.account.UserInfo;

public class ProfileNameCallback implements ProfileManager.ProfileCallback {
    public final CircleItemListener listener;

    public ProfileNameCallback(CircleItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProfileLoaded(UserInfo userInfo, String name) {
        if (userInfo != null) {
            String commentNameText = new StringBuilder("@").append(userInfo.nickname).toString();
            SpannableString spannableUserName = new SpannableString(commentNameText);
            listener.fragment.commentEdit.setHint(spannableUserName);
        }
    }

    @Override
    public void onProfileFailed(String name) {

    }
}
