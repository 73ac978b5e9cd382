package com.zenbezo.minishare.moments.show;

import android.text.SpannableString;

import user.account.UserProfile;
import app.text.StringUtils2;

import com.zenbezo.minishare.manager.profile.ProfileManager;

public class CircleFragment$CircleItemListener$ProfileHintCallback implements ProfileManager.ProfileCallback {
    public final CircleFragment$CircleItemListener itemListener;

    public CircleFragment$CircleItemListener$ProfileHintCallback(CircleFragment$CircleItemListener c2) {
        this.itemListener = c2;
    }

    @Override
    public void onLoaded(UserProfile userProfile, String userId) {
        if (userProfile != null) {
            String str = StringUtils2.newStringBuilder("@").append(userProfile.displayName).toString();
            SpannableString hint_at = new SpannableString(str);
            itemListener.fragment.commentEditText.setHint(hint_at);
        }
    }

    @Override
    public void onFailed(String userId) {
    }
}
