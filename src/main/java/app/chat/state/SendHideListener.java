package app.chat.state;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.zenbezo.minishare.ui.activity.groupchat.GroupChatFragment;

/**
 * Hides the send button once its fade-out ends.
 */
public final class SendHideListener extends AnimatorListenerAdapter {
    public final GroupChatFragment fragment;

    public SendHideListener(GroupChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.sendButton.setVisibility(View.GONE);
    }
}
