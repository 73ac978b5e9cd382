/*
 * Loads a page of conversations using the loader's offset and limit, then posts the list back to
 * the loader. Delivery goes through the loader's handler.
 */
package app.message.ui;

import app.chat.store.ChatConversation;
import app.im.sync.ConversationStore;

import java.util.List;

public class MessageListLoadRunnable implements Runnable {
    public final MessageListLoader loader;

    public MessageListLoadRunnable(MessageListLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // Loaded off the main thread, then handed back through the loader's handler
        final List<ChatConversation> result =
                ConversationStore.loadConversations(loader.offset, loader.limit);
        // setData runs on the thread whose looper the loader's handler was bound to, not on the
        // loading thread.
        loader.handler.post(new Runnable() {
            @Override
            public void run() {
                loader.setData(result);
            }
        });
    }
}
