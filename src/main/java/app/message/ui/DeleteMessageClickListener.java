package app.message.ui;

import android.view.View;

import app.chat.store.ChatConversation;
import app.im.sync.MessageStore;

import com.zenbezo.minishare.ui.activity.message.MessageListAdapter;

/**
 * Removes one conversation from storage and from the adapter; the position is fixed when the
 * listener is built.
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
        // The stored position can point at the wrong row or past the end once earlier rows have
        // been removed.
        this.holder.adapter.conversations.remove(this.position);
        this.holder.adapter.notifyItemRemoved(this.position);
        this.item.clearUnread();
    }
}
