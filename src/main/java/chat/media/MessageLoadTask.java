/*
 * Loads all stored messages of one conversation on a background thread and publishes them through
 * the view model's setData on the handler's thread.
 */
package chat.media;

import android.os.Handler;

import app.im.sync.MessageStore;
import app.viewmodel.DataViewModel;
import app.viewmodel.ModelItem;

import com.zenbezo.minishare.manager.im.msg.ImMessage;

import java.util.List;
import java.util.concurrent.Executors;

public class MessageLoadTask extends DataViewModel<List<ImMessage>, ModelItem> {
    public String conversationId;
    public Handler handler;

    public MessageLoadTask(String cid) {
        this.conversationId = cid;
        // The Handler binds to the looper of the thread that constructs this object, so
        // construction needs a looper thread such as the main thread, and results are delivered
        // there.
        this.handler = new Handler();
    }

    @Override
    public void process(ModelItem key) {
        // Each call creates its own executor, so overlapping calls run concurrently and may
        // publish their results in any order.
        Executors.newSingleThreadExecutor().execute(new Runnable() {

            @Override
            public void run() {
                final List<ImMessage> messages = MessageStore.getInstance().getMessages(MessageLoadTask.this.conversationId);
                MessageLoadTask.this.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        MessageLoadTask.this.setData(messages);
                    }
                });
            }
        });
    }
}
