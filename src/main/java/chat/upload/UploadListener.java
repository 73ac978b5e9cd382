/*
 * Upload callbacks that also act as a Qiniu cancellation signal through isCancelled.
 */
package chat.upload;

import com.qiniu.android.storage.UpCancellationSignal;

public interface UploadListener extends UpCancellationSignal {
    public void onProgress(TransferTask task, double percent);

    public void onError(TransferTask task, int code, String error);

    public void onSuccess(TransferTask task);

}
