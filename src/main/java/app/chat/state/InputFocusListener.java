/*
 * Focus listener for the chat input. When the input gains focus, it hides the emotion and media
 * panels and, 200 ms later through the fragment's handler, scrolls the chat list to its last item.
 * Losing focus does nothing.
 */
package app.chat.state;

import android.view.View;

import com.zenbezo.minishare.ui.activity.groupchat.GroupChatFragment;

import java.util.Objects;

public final class InputFocusListener implements View.OnFocusChangeListener {
        public final GroupChatFragment fragment;

         public InputFocusListener(GroupChatFragment fragment) {
            this.fragment = fragment;
        }

         @Override
        public final void onFocusChange(View view, boolean z) {
             GroupChatFragment fragment = this.fragment;
             Objects.requireNonNull(fragment);
             if (z) {
                 fragment.hideEmotionPanel();
                 fragment.hideMediaPanel();
                 fragment.handler.postDelayed(new ScrollToBottomRunnable(fragment), 200L);
             }

        }
    }
