/*
 * Receives download progress for a chat message. It stores the download id on the message,
 * persists the message, then asks the adapter's handler to refresh with what 3.
 */
package chat.media;

import android.net.Uri;

import app.im.sync.MessageStore;
import app.transfer.model.TransferItem;
import app.text.StringUtils2;

import com.zenbezo.minishare.manager.im.msg.ImMessage;

public final class ImDownloadListener implements TransferItem.ProgressListener {
    public final ChatMessageSender.Listener callback;
    public final ImMessage message;

    public ImDownloadListener(ImMessage message, ChatMessageSender.Listener listener) {
        this.message = message;
        this.callback = listener;
    }

    @Override
    public final void onProgress(long downloadId, Uri t) {
        ImMessage msg = this.message;
        ChatMessageSender.Listener l = this.callback;
        // The id is saved as a decimal string under z_msg_down_id, the same key
        // DownloadClickListener reads when parsing the message.
        msg.putString("z_msg_down_id", "" + downloadId);
        try {
            MessageStore.getInstance().updateMessage(msg);
            if (l != null) {
                // The cast requires the listener to be a ChatAdapterCallback; any other type
                // throws ClassCastException, which the catch below logs.
                ChatAdapterCallback cb = (ChatAdapterCallback) l;
                cb.adapter.messageHandler.sendEmptyMessage(3);
            }
        } catch (Exception e) {
            StringUtils2.logError("dowen error1 : ", e);
        }
    }
}
