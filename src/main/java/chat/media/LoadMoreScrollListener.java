/*
 * Loads older chat history when the list comes to rest with its first row visible. The oldest
 * cached message's time is used as the cutoff, and up to 20 earlier rows are queried from the
 * database. Those rows are merged into the conversation cache, the fragment is refreshed, and the
 * list is scrolled so the new block sits above the old top row. The fragment's loadingMore and
 * hasMoreHistory flags gate the work, and an empty or short page turns hasMoreHistory off.
 */
package chat.media;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.store.ChatConversation;
import app.im.sync.MessageStore;

import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.ui.activity.chat.ChatFragment;
import com.zenbezo.minishare.ui.activity.chat.ChatListAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    public final ChatFragment fragment;
    public final RecyclerView.LayoutManager layoutManager;

    public LoadMoreScrollListener(ChatFragment chatFragment, RecyclerView.LayoutManager layoutManager2) {
        this.fragment = chatFragment;
        this.layoutManager = layoutManager2;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int i) {
        super.onScrollStateChanged(recyclerView, i);
        // State 0 is SCROLL_STATE_IDLE, so loading starts only after scrolling stops, and only at
        // the very top of the list.
        if (i == 0 && ((LinearLayoutManager) this.layoutManager).findFirstVisibleItemPosition() == 0) {
            if (!this.fragment.loadingMore && this.fragment.hasMoreHistory) {
                this.fragment.loadMoreProgress.setVisibility(View.VISIBLE);
                MessageStore instance = MessageStore.getInstance();
                ChatListAdapter chatAdapter = this.fragment.adapter;
                int size = chatAdapter.messages.size();
                ImMessage firstMessage = null;
                String firstMsgId = (size > 0 ? (ImMessage) chatAdapter.messages.get(0) : null).msgId;
                ChatFragment chatFragment = this.fragment;
                ChatConversation conversation = instance.getConversation(chatFragment.userId);
                ChatConversation.MessageCache cache = conversation.getCache();
                // The oldest entry is read under the cache lock, the same lock the clear action
                // takes.
                synchronized (cache) {
                    if (!cache.byTime.isEmpty()) {
                        firstMessage = (ImMessage) cache.byTime.firstEntry().getValue();
                    }
                }
                long currentTimeMillis = System.currentTimeMillis();
                ArrayList<ImMessage> arrayList = new ArrayList();
                // With an empty cache, the cutoff falls back to the current time.
                if (firstMessage != null) {
                    currentTimeMillis = firstMessage.time;
                }
                Iterator<ImMessage> it = MessageStore.getInstance().dbHelper.queryMessages(currentTimeMillis, conversation.username, 20, true).iterator();
                while (it.hasNext()) {
                    arrayList.add(it.next());
                }
                conversation.getCache().putAll(arrayList);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException unused) {
                }
                if (arrayList.size() == 0) {
                    this.fragment.hasMoreHistory = false;
                } else {
                    chatFragment.refreshMessages();
                    // Scrolling to the last loaded index keeps the new block just above the former
                    // top row; for example, 20 loaded rows bring position 19 into view.
                    this.fragment.recyclerView.scrollToPosition(arrayList.size() - 1);
                    // Fewer than 20 rows ends history; exactly 20 leaves hasMoreHistory set, so
                    // the next scroll to the top tries again.
                    if (arrayList.size() != 20) {
                        this.fragment.hasMoreHistory = false;
                    }
                }
                this.fragment.loadMoreProgress.setVisibility(View.GONE);
                // Both reset steps run after every attempt, whether or not rows were found.
                this.fragment.loadingMore = false;
            }
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrolled(@NonNull RecyclerView recyclerView, int i, int i2) {
        super.onScrolled(recyclerView, i, i2);
    }
}
