package app.message.ui;

import android.view.View;

import app.chat.store.ChatConversation;
import app.im.sync.MessageStore;

import com.zenbezo.minishare.ui.activity.message.MessageListAdapter;

/**
 * Removes one conversation from storage and from the adapter; the row is looked up when the
 * click happens.
 */
public class DeleteMessageClickListener implements View.OnClickListener {
    public final ChatConversation item;
    public final MessageListAdapter.MessageViewHolder holder;
    public final int position;

    public DeleteMessageClickListener(MessageListAdapter.MessageViewHolder holder, ChatConversation item, int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        MessageStore.getInstance().removeConversation(this.item.username);
        // Look up the current row, since earlier rows may have been removed since this listener
        // was built.
        int index = this.holder.adapter.conversations.indexOf(this.item);
        if (index >= 0) {
            this.holder.adapter.conversations.remove(index);
            this.holder.adapter.notifyItemRemoved(index);
        }
        this.item.clearUnread();
    }
}
