/*
 * Progress handler for list uploads that ignores its task and each progress report.
 */
package app.upload2;

import com.qiniu.android.storage.UpProgressHandler;

public class StringUploadProgress implements UpProgressHandler {

    public StringUploadProgress(StringUploadTask owner) {

    }

    @Override
    public void progress(String key, double percent) {

    }
}
