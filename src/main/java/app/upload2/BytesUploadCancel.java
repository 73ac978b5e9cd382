/*
 * Supplies the upload SDK's cancellation signal for a byte upload; it keeps its task but answers
 * false to each check.
 */
package app.upload2;

import com.qiniu.android.storage.UpCancellationSignal;

public class BytesUploadCancel implements UpCancellationSignal {

    public final BytesUploadTask owner;

    public BytesUploadCancel(BytesUploadTask owner) {
        this.owner = owner;
    }

    @Override
    public boolean isCancelled() {
        //上传不会被取消
        return false;
    }
}
