package app.chat.state;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.zenbezo.minishare.ui.activity.groupchat.GroupChatFragment;

/**
 * Shows the add-more button as its fade-in starts.
 */
public final class AddMoreShowListener extends AnimatorListenerAdapter {
    public final GroupChatFragment fragment;

    public AddMoreShowListener(GroupChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        fragment.addMoreButton.setVisibility(View.VISIBLE);
    }
}
