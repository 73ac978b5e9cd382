package app.client.main.service.im.holder;

import app.chat.store.ChatConversation;

/**
 * Holds the conversation a chat screen shows, as read from the message store on its last refresh.
 */
public class ConversationHolder {
    public final ChatConversation conversation;

    public ConversationHolder(ChatConversation conversation) {
        this.conversation = conversation;
    }
}
