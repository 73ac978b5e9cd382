/*
 * Supplies the upload SDK's cancellation signal for one file of a list upload; it keeps its task
 * but answers false to each check.
 */
package app.upload2;

import com.qiniu.android.storage.UpCancellationSignal;

public class StringUploadCancel implements UpCancellationSignal {

    public final StringUploadTask owner;

    public StringUploadCancel(StringUploadTask owner) {
        this.owner = owner;
    }

    @Override
    public boolean isCancelled() {
        //上传不会被取消
        return false;
    }
}
