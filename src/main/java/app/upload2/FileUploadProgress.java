/*
 * Progress handler for file uploads that ignores its task and each progress report.
 */
package app.upload2;

import com.qiniu.android.storage.UpProgressHandler;

public class FileUploadProgress implements UpProgressHandler {
    public FileUploadProgress(FileUploadTask owner) {

    }

    @Override
    public void progress(String key, double percent) {

    }
}
