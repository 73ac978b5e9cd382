/*
 * Clears a chat when it is clicked. It deletes the conversation's rows from the message database,
 * empties its in-memory message cache, wipes the card table, then asks the fragment to redraw.
 * Nothing happens when the fragment has no conversation holder. When the holder has no
 * conversation, only the card table is cleared.
 */
package chat.media;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.chat.store.CardDao;
import app.chat.store.ChatConversation;
import app.im.sync.MessageStore;

import com.zenbezo.minishare.ui.activity.chat.ChatFragment;

public class ClearChatClickListener implements View.OnClickListener {
    public final ChatFragment fragment;

    public ClearChatClickListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.fragment.conversationHolder != null) {
            ChatConversation conversation = this.fragment.conversationHolder.conversation;
            if (conversation != null) {
                // Rows are matched by the conversation's username in the conid column.
                MessageStore.getInstance().dbHelper.getWritableDatabase().delete("chat", "conid = ?", new String[]{conversation.username});
                ChatConversation.MessageCache cache = conversation.getCache();
                // The three maps are cleared together under the cache's lock, so other code
                // holding the same lock cannot see them half cleared.
                synchronized (cache) {
                    cache.byTime.clear();
                    cache.byMsgId.clear();
                    cache.timeById.clear();
                }
            }
            SQLiteDatabase writableDatabase = CardDao.getInstance().dbHelper.getWritableDatabase();
            try {
                // A null where-clause removes every card row, not only this chat's; any failure is
                // swallowed so the redraw below still runs.
                writableDatabase.delete("card", null, null);
            } catch (Exception unused) {
            }
            this.fragment.refreshMessages();
        }
    }
}
