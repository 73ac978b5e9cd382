/*
 * Supplies the upload SDK's cancellation signal for a file upload; it keeps its task but answers
 * false to each check.
 */
package app.upload2;

import com.qiniu.android.storage.UpCancellationSignal;

public class FileUploadCancel implements UpCancellationSignal {

    public final FileUploadTask owner;

    public FileUploadCancel(FileUploadTask owner) {
        this.owner = owner;
    }

    @Override
    public boolean isCancelled() {
        //上传不会被取消
        return false;
    }
}
