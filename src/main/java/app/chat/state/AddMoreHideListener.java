package app.chat.state;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.zenbezo.minishare.ui.activity.groupchat.GroupChatFragment;

/**
 * Hides the add-more button once its fade-out ends.
 */
public final class AddMoreHideListener extends AnimatorListenerAdapter {
    public final GroupChatFragment fragment;

    public AddMoreHideListener(GroupChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.addMoreButton.setVisibility(View.GONE);
    }
}
