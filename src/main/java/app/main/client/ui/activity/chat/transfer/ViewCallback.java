package app.main.client.ui.activity.chat.transfer;

/**
 * Told when an upload shown in a row of type V moves on.
 */
public interface ViewCallback<V> {
    void onTransferProgress(TransferEvent.Info info, Object view);
}
