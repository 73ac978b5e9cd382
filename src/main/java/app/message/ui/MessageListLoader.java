/*
 * View model that loads one page of conversations, bounded by offset and limit. Each process call
 * hands the work to MessageListLoadRunnable, which reports back through the handler.
 */
package app.message.ui;

import android.os.Handler;

import app.chat.store.ChatConversation;
import app.viewmodel.DataViewModel;
import app.viewmodel.ModelItem;

import java.util.List;
import java.util.concurrent.Executors;

public class MessageListLoader extends DataViewModel<List<ChatConversation>, ModelItem> {
    public int offset;
    public int limit;
    /**
     * Created with no argument, so it is bound to the looper of the thread that constructs the
     * loader.
     */
    public Handler handler = new Handler();

    public MessageListLoader(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public void process(ModelItem modelItem) {
        // Each call makes a new single-thread executor, so repeated calls load in parallel and may
        // deliver results in any order.
        Executors.newSingleThreadExecutor().execute(new MessageListLoadRunnable(this));
    }
}
