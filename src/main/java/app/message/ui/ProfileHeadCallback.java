/*
 * Fills a message row from a loaded profile, showing its avatar and its shown name. A null profile
 * or a failed load leaves the row as it was.
 */
package app.message.ui;

import android.text.TextUtils;

import c.b.a.c_2;

import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.ui.activity.message.MessageListAdapter;

import user.account.UserProfile;

public class ProfileHeadCallback implements ProfileManager.ProfileListener {
    public final MessageListAdapter.MessageViewHolder holder;

    public ProfileHeadCallback(MessageListAdapter.MessageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onLoaded(UserProfile profile, String userId) {
        if (profile != null) {
            // The avatar request is skipped when the URL is empty or the adapter's activity is
            // already destroyed. The name is still set in either case.
            if (!TextUtils.isEmpty(profile.getAvatarUrl()) && !holder.adapter.activity.isDestroyed()) {
                c_2.d(holder.adapter.activity)
                        .q(profile.getAvatarUrl())
                        .J(holder.avatarView);
            }
            // The name uses getShownName(), unlike ProfileNameCallback, which reads the
            // displayName field.
            holder.nameView.setText(profile.getShownName());
        }
    }

    @Override
    public void onFailed(String userId) {

    }
}
