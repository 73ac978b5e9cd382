/*
 * Adapts a chat list adapter to the sender listener interface, so download callbacks can reach the
 * adapter's message handler.
 */
package chat.media;

import com.zenbezo.minishare.ui.activity.chat.ChatListAdapter;

public final class ChatAdapterCallback implements ChatMessageSender.Listener {
    public final ChatListAdapter adapter;

    public ChatAdapterCallback(ChatListAdapter adapter) {
        this.adapter = adapter;
    }
}
