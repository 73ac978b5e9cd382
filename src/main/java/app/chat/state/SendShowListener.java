package app.chat.state;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.zenbezo.minishare.ui.activity.groupchat.GroupChatFragment;

/**
 * Shows the send button as its fade-in starts.
 */
public final class SendShowListener extends AnimatorListenerAdapter {
    public final GroupChatFragment fragment;

    public SendShowListener(GroupChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        fragment.sendButton.setVisibility(View.VISIBLE);
    }
}
