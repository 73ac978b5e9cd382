// Stand-in for Qiniu's UploadOptions: extra form fields, MIME type, progress and cancellation of one upload.
package com.qiniu.android.storage;

import java.util.HashMap;
import java.util.Map;

public final class UploadOptions {
    public final Map<String, String> params;
    public final String mimeType;
    public final boolean checkCrc;
    public final UpProgressHandler progressHandler;
    public final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
            UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.params = params != null ? params : new HashMap<>();
        this.mimeType = mimeType != null && !mimeType.isEmpty() ? mimeType : "application/octet-stream";
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler != null ? progressHandler : (key, percent) -> { };
        this.cancellationSignal = cancellationSignal != null ? cancellationSignal : () -> false;
    }

    static UploadOptions defaults() {
        return new UploadOptions(null, null, false, null, null);
    }
}
