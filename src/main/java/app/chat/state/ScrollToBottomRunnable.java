/*
 * Scrolls the fragment's chat list to the adapter's last position, which is -1 when the adapter is
 * empty.
 */
package app.chat.state;

import com.zenbezo.minishare.ui.activity.groupchat.GroupChatFragment;

public class ScrollToBottomRunnable implements Runnable {

    public final GroupChatFragment fragment;

    public ScrollToBottomRunnable(GroupChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.chatList.scrollToPosition(fragment.adapter.getItemCount() - 1);
    }
}
