package app.main.client.ui.activity.chat.transfer;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.chat.send.ChatSendManager;
import app.im.sync.MessageStore;
import chat.upload.TransferTask;
import chat.upload.UploadListener;

import com.zenbezo.minishare.manager.im.msg.ImMessage;

import java.util.HashMap;

/**
 * Follows the chat uploads (ChatSendManager) for the rows of a chat list: findTransfer gives the
 * last known state of a message's upload and ties the row's view to it; each later change is
 * passed to the callback with that view, on the main thread.
 */
public class TransferTaskManager implements UploadListener {
    public final ViewCallback<View> callback;
    public final HashMap<String, TransferEvent.Info> infos = new HashMap<>();
    public final HashMap<String, View> views = new HashMap<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TransferTaskManager(ViewCallback<View> callback) {
        this.callback = callback;
        ChatSendManager.getInstance().listeners.add(this);
    }

    public synchronized TransferEvent.Info findTransfer(ImMessage message, View view) {
        views.put(message.msgId, view);
        return infos.get(message.msgId);
    }

    public void update(final TransferTask task, double progress) {
        final TransferEvent.Info info;
        final View view;
        synchronized (this) {
            TransferEvent.Info known = infos.get(task.fileSeq);
            info = known != null ? known : new TransferEvent.Info();
            info.type = task.status;
            info.progress = progress;
            info.payload = MessageStore.getInstance().findMessage(task.fileSeq);
            infos.put(task.fileSeq, info);
            view = views.get(task.fileSeq);
        }
        if (view != null && info.payload != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onTransferProgress(info, view);
                }
            });
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void onProgress(TransferTask task, double percent) {
        update(task, percent);
    }

    @Override
    public void onError(TransferTask task, int code, String error) {
        update(task, task.currentBytes);
    }

    @Override
    public void onSuccess(TransferTask task) {
        update(task, 100);
    }
}
