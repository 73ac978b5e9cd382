/*
 * Progress handler for byte uploads that ignores its task and each progress report.
 */
package app.upload2;

import com.qiniu.android.storage.UpProgressHandler;

public class BytesUploadProgress implements UpProgressHandler {
    public BytesUploadProgress(BytesUploadTask owner) {

    }

    @Override
    public void progress(String key, double percent) {

    }
}
