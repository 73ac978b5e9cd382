/*
 * Swaps the chat's send and add-more buttons with a 200 ms fade and scale animation, depending on
 * the fragment's hasText flag. The visibility checks make a run do nothing when text is present
 * and the send button is already visible, or when there is no text and the send button is already
 * gone.
 */
package app.chat.state;

import android.view.View;

import com.zenbezo.minishare.ui.activity.groupchat.GroupChatFragment;

public final class ViewSwitchRunnable implements Runnable {
        public final GroupChatFragment host;

         public ViewSwitchRunnable(GroupChatFragment host) {
            this.host = host;
        }

         @Override
        public final void run() {
             GroupChatFragment fragment = this.host;

             if (fragment.hasText) {
                 if (fragment.sendButton.getVisibility() != View.VISIBLE) {
                     fragment.addMoreButton.animate().alpha(0).scaleX(0.3f).scaleY(0.3f).setDuration(200L).setListener(new AddMoreHideListener(fragment));
                     // The incoming button is set fully transparent first, so its fade always
                     // starts from 0.
                     fragment.sendButton.setAlpha(0f);
                     fragment.sendButton.animate().alpha(1).scaleX(1f).scaleY(1f).setDuration(200L).setListener(new SendShowListener(fragment));
                 }
             } else if (fragment.sendButton.getVisibility() != View.GONE) {
                 // Mirrors the branch above: the send button shrinks and fades out while add-more
                 // fades back in, and each animation gets its own listener.
                 fragment.sendButton.animate().alpha(0).scaleX(0.3f).scaleY(0.3f).setDuration(200L).setListener(new SendHideListener(fragment));
                 fragment.addMoreButton.setAlpha(0f);
                 fragment.addMoreButton.animate().alpha(1).scaleX(1f).scaleY(1f).setDuration(200L).setListener(new AddMoreShowListener(fragment));
             }
        }
    }
