/*
 * Uploads one transfer task's file on a worker thread, plus a thumbnail for media, reporting
 * progress and the outcome to the given listener. run works out the content hash and object key,
 * gets or refreshes an upload token through AppHelper.checkUpload, saves the task row, and then
 * starts a Qiniu upload, reports a token error, or finishes at once when the server already holds
 * the file. While the library uploads, run waits on this object's monitor until the upload
 * listener sets finished; if that listener set deferred, the thumbnail stage follows on the same
 * thread.
 */
package chat.upload;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.text.StringUtils2;
import app.file2.FileUtils2;
import app.event.job.AppHelper;
import device.identity.NetworkUtil;
import chat.media.thumb.AudioThumbLoader;
import app.media.thumb.ThumbnailLoader;
import app.storage.StorageManager2;
import app.transfer.media.Md5Utils;
import app.transfer.model.CachedBitmap;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class Uploader implements Runnable {
    public Context context;
    public Thread worker;
    /**
     * Receives progress and the outcome; innerListener and the per-upload listener in run both
     * forward into it.
     */
    public UploadListener callback;

    public TransferTask task;

    // set when a media file finished uploading and its thumbnail still has to be uploaded
    public boolean deferred = false;

    // set under the lock when the upload listener reports completion
    private boolean finished = false;

    /**
     * All three fields are assigned before the thread starts, and Thread.start makes them visible
     * to run; starting earlier would let run see a null task.
     */
    public Uploader(Context context, TransferTask task, UploadListener listener) {
        this.context = context;
        callback = listener;
        this.task = task;
        worker = new Thread(this, "Uploader");
        worker.start();
    }

    /**
     * Uploads file under the given key with the token's token string; thumb selects which fields
     * the result JSON fills in. The outcome goes only to listener, which also receives progress
     * and answers cancellation.
     */
    public final void upload(final File file, final String md5, final UploadToken uploadToken,
            final UploadListener listener, HashMap props, final boolean thumb) {
        file.getAbsolutePath();

        // The recorder keeps resume state in a .tmp folder under external storage; if it cannot be
        // created, null is passed and no resume state is kept.
        FileRecorder fileRecorder = null;
        try {
            fileRecorder = new FileRecorder(
                    Environment.getExternalStorageDirectory().toString() + "/zapya/.tmp");
        } catch (IOException e) {
            e.printStackTrace();
        }
        UploadManager uploadManager = new UploadManager(fileRecorder, new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                return Md5Utils.md5String(key);
            }
        });
        if (task.useRandomKey && !thumb) {
            StringBuilder libPath = new StringBuilder("aaa");
            libPath.append(task.secretKey).append("     ").append(task.secretIv).toString();
        }
        // props go out as x: request parameters, with no MIME type and CRC checking off; listener
        // is both the progress target and the cancellation signal.
        uploadManager.put(file, md5, uploadToken.token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                        StringBuilder builder = new StringBuilder();
                        builder.append((thumb ? "thumb:" : "upload:")).append(
                                responseInfo.toString()).append(",\njson:").append(
                                jsonObject).toString();
                        // No JSON body means the request failed, and the response state is mapped
                        // to an error code for listener.
                        if (jsonObject == null) {
                            if (responseInfo.isNetworkBroken()) {
                                listener.onError(task, 112, "network error while upload");
                            } else if (responseInfo.isCancelled()) {
                                listener.onError(task, 7, "cancelled by user");
                            } else if (responseInfo.isNetworkBroken()) {
                                listener.onError(task, 10, "waiting for wifi!");
                            } else {
                                listener.onError(task, responseInfo.statusCode, "response is null!");
                            }
                            return;
                        } else {
                            if (responseInfo.isOK()) {
                                // A thumbnail result only supplies the image URL in u, which
                                // becomes the task key.
                                if (thumb) {
                                    task.key = jsonObject.optString("u");
                                } else {
                                    // For the main file, u is the download URL, ep@ the expiry and
                                    // imgu an existing image URL; a missing imgu leaves key null,
                                    // which makes run schedule a thumbnail for media.
                                    task.url = jsonObject.optString("u", null);
                                    task.expireAt = jsonObject.optLong("ep@");
                                    task.key = jsonObject.optString("imgu", null);
                                    jsonObject.optString("k");
                                    if (task.url == null) {
                                        listener.onError(task, 114, "url is null");
                                    }
                                }
                                listener.onSuccess(task);
                            } else {
                                StringBuilder builder2 = new StringBuilder();
                                builder2.append(thumb ? "thumb:" : "upload:")
                                        .append(responseInfo.toString())
                                        .append(",\njson:")
                                        .append(jsonObject)
                                        .toString();

                                // A JSON body with a non-OK status reports the HTTP status code
                                // and the library's error text.
                                listener.onError(task, responseInfo.statusCode, responseInfo.error);
                            }
                        }

                    }
                }, new UploadOptions(
                props, null, false, new UpProgressHandler() {
            public void progress(String key, double percent) {
                listener.onProgress(task, percent);
            }
        }, listener));
    }

    /**
     * Makes a thumbnail for the task's file by category, saves it as PNG in the thumb directory,
     * then checks it with the server under the main file's fileId. With innerListener as listener,
     * as in both calls from run, every path ends by reporting success to callback, so a missing
     * thumbnail never fails the task.
     */
    public final void uploadThumb(final String filePath, final UploadListener listener,
            long fileId) {
        Bitmap bitmap = null;
        OutputStream stream = null;
        if ("image".equals(task.category)) {
            bitmap = ThumbnailLoader.getInstance().getSquareThumbnail(filePath);
        } else if ("video".equals(task.category)) {
            bitmap = ThumbnailLoader.getInstance().getVideoFrame(filePath, false);
        } else if ("app".equals(task.category)) {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = pm.getApplicationInfo(task.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (applicationInfo == null) {
                bitmap = ThumbnailLoader.getInstance().getCachedBitmap(task.path);
            } else {
                CachedBitmap cachedBitmap = FileUtils2.loadAppIcon(pm, task.packageName);
                if (cachedBitmap != null && cachedBitmap.isAvailable()) {
                    bitmap = cachedBitmap.bitmap;
                }
            }
        } else if ("audio".equals(task.category)) {
            // advert is used as the album-art lookup id; 0 means no thumbnail.
            if (task.advert != 0) {
                bitmap = AudioThumbLoader.getAlbumArt(task.advert);
            }
        }
        String thumbPath = null;
        if (bitmap != null) {
            String storeDir = StorageManager2.getInstance().getThumbDir();
            FileUtils2.getFile(storeDir).mkdirs();
            thumbPath = app.transfer.model.FileUtils2.md5Path(filePath, storeDir);

            File file = FileUtils2.getFile(thumbPath);
            try {
                file.createNewFile();
                try {
                    stream = app.transfer.model.FileUtils2.openOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                } catch (Exception e) {
                } finally {
                    if (stream != null)
                        stream.close();
                }
            } catch (IOException e) {
            }
        }

        if (thumbPath == null) {
            callback.onSuccess(task);
            return;
        }
        File file = FileUtils2.getFile(thumbPath);
        if (file.exists() == false) {
            callback.onSuccess(task);
            return;
        }
        String md5 = Md5Utils.getFileMd5(thumbPath);

        UploadToken uploadToken = AppHelper.checkUpload(file.length(), md5, task,
                3, true, fileId);
        String tokenInfo = "thumb get token:" + uploadToken;
        // A URL in the answer means the server already holds this thumbnail, so its image URL
        // becomes the task key without uploading.
        if (uploadToken.url != null) {
            task.key = uploadToken.imageUrl;
            listener.onSuccess(task);
            return;
        }
        // Only pType 1 is uploaded. Any other result finishes the task without a thumbnail.
        if (uploadToken.token != null && uploadToken.pType == 1) {
            HashMap props = new HashMap();
            props.put("x:filename", task.title + "-thumb.jpg");
            upload(file, md5, uploadToken, listener, props, true);
        } else {
            callback.onSuccess(task);
        }
    }

    /**
     * Listener for the thumbnail stage, which runs only after the file itself is on the server, so
     * progress is pinned at 99.9 whatever fraction the library reports.
     */
    public UploadListener innerListener = new UploadListener() {
        @Override
        public void onProgress(TransferTask transferTask, double percent) {
            transferTask.currentBytes = 99.9;
            callback.onProgress(transferTask, 99.9);
        }

        @Override
        public void onError(TransferTask transferTask, int code, String description) {
            // a failed thumbnail upload still completes the file upload
            callback.onSuccess(transferTask);
        }

        @Override
        public void onSuccess(TransferTask transferTask) {
            StringBuilder builder = new StringBuilder();
            builder.append("upload thumb onSuccess:").append(transferTask).toString();
            callback.onSuccess(transferTask);
        }

        @Override
        public boolean isCancelled() {
            return false;
        }
    };

    @Override
    public void run() {
        String path = task.path;
        File hostFile = FileUtils2.getFile(path);
        // A missing source file fails at once with code 115, before any token request.
        if (!hostFile.exists()) {
            StringUtils2.logJoined("FILE:", path, " doesn't exist", "Carver");
            callback.onError(task, 115, "");
            return;
        }
        String md5;
        boolean needUpdate = false;
        if (TextUtils.isEmpty(task.md5)) {
            // The random hash is MD5 of the current time plus the network uid, so each attempt
            // gets a fresh key unrelated to the content; it is stored on the task but does not
            // itself force a row update.
            if (task.useRandomKey) {
                String netUid = NetworkUtil.getNetUid();
                md5 = Md5Utils.md5String(System.currentTimeMillis() + netUid);
                task.md5 = md5;
            } else {
                // needUpdate makes the row save below store this hash, which the Cursor
                // constructor reads back as md5.
                md5 = Md5Utils.getFileMd5(path);
                needUpdate = true;
                task.md5 = md5;
            }
        } else {
            md5 = task.md5;
        }
        String name = hostFile.getName();
        // The key is the hash plus the file's extension: hash abc and song.mp3 give abc.mp3, while
        // .nomedia has its only dot at index 0 and gives plain abc, as does a name with no dot.
        String key = StringUtils2.concat(md5,
                name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "");

        UploadToken uploadToken = task.uploadToken;
        int uploadType = 2;
        if (task.forceUpload) {
            uploadType = 3;
        }
        // request a new token when none is cached or the cached one has expired
        if (uploadToken == null || uploadToken.pType == -1) {
            uploadToken = AppHelper.checkUpload(hostFile.length(), key, task, uploadType, false,
                    -1);
            task.uploadToken = uploadToken;
            needUpdate = true;
        } else if (uploadToken.expireAt < System.currentTimeMillis()) {
            // expireAt is compared with the wall clock in milliseconds, so a token with no ep@
            // value holds 0 and is refreshed on every run.
            uploadToken = AppHelper.checkUpload(hostFile.length(), key, task, uploadType, false,
                    -1);
            task.uploadToken = uploadToken;
            needUpdate = true;
        }

        // Saves the new hash or token to the task row at task.uri so a TransferTask later built
        // from that row starts from them.
        if (needUpdate) {
            ContentValues values = task.toContentValues();
            context.getContentResolver().update(task.uri, values, null, null);
        }
        // The file is uploaded when a random key is in use or the server gave no URL, provided
        // there is a token or a random key and the token is not pType 2; pType 2 tokens and,
        // without a random key, missing tokens fall through to the error branches.
        if (task.useRandomKey || uploadToken.url == null) {
            if ((uploadToken.token != null || task.useRandomKey)
                    && !(uploadToken.token != null && uploadToken.pType == 2)) {
                HashMap props = new HashMap();
                props.put("x:filename", task.title);
                upload(hostFile, key, uploadToken, new UploadListener() {

                    @Override
                    public void onProgress(TransferTask transferTask, double percent) {
                        // Scales the 0 to 1 fraction to a percent; media stop at 99 because a
                        // thumbnail stage may follow, so 0.995 becomes 99.5 and is shown as 99 for
                        // an image but 99.5 for a non-media file.
                        double percentReal = percent * 100;
                        if (transferTask.isMedia() && percentReal > 99)
                            percentReal = 99;
                        transferTask.currentBytes = percentReal;
                        callback.onProgress(transferTask, percentReal);
                    }

                    @Override
                    public void onError(TransferTask transferTask, int code,
                            String description) {
                        Log.i("Carver", "upload onError:" + code + "," + description);
                        callback.onError(transferTask, code, description);
                        synchronized (Uploader.this) {
                            finished = true;
                            Uploader.this.notify();
                        }
                    }

                    @Override
                    public void onSuccess(TransferTask transferTask) {
                        // A media file whose result had no image URL, or any random-key upload, is
                        // not done yet: deferred hands the thumbnail stage to run and the row is
                        // updated from toContentValues.
                        if (transferTask.isMedia() && (TextUtils.isEmpty(
                                transferTask.key) || transferTask.useRandomKey)) {
                            deferred = true;
                            ContentValues values = transferTask.toContentValues();
                            context.getContentResolver().update(transferTask.uri, values, null,
                                    null);
                        } else
                            callback.onSuccess(transferTask);
                        // deferred is written before this block, so releasing the monitor
                        // publishes it to the waiting run thread.
                        synchronized (Uploader.this) {
                            finished = true;
                            Uploader.this.notify();
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return task.canceled;
                    }

                }, props, false);
            } else if (uploadToken.token != null && uploadToken.pType == 2) {
                // Each token problem is reported once to callback with its own code, and run
                // returns without waiting because no upload started.
                Log.w("Carver", "upload unsupported:" + uploadToken.rawJson);
                callback.onError(task, 112, "china cache is not supported");
                return;
            } else if (uploadToken.errorCode == 20) {
                Log.w("Carver", "upload file too large:" + uploadToken.rawJson);
                callback.onError(task, 111, "file too large");
                return;
            } else if (uploadToken.errorCode == 22) {
                Log.w("Carver", "upload forbidden:" + uploadToken.rawJson);
                callback.onError(task, 22, "upload forbidden");
                return;
            } else if (uploadToken.errorCode == 23) {
                Log.w("Carver", "daily upload limit reached:" + uploadToken.rawJson);
                callback.onError(task, 22, "daily upload limit reached");
                return;
            } else {
                Log.w("Carver", "upload token unavailable:" + uploadToken.rawJson);
                callback.onError(task, uploadToken.errorCode, "upload token unavailable");
                return;
            }
        } else {
            // the server already has this file
            task.url = uploadToken.url;
            // Non-media files, or media whose image URL is already known, need no thumbnail and
            // finish here.
            task.expireAt = uploadToken.expireAt;
            if (!task.isMedia() || !TextUtils.isEmpty(uploadToken.imageUrl)) {
                task.key = uploadToken.imageUrl;
                callback.onSuccess(task);
                return;
            } else {
                // uploadThumb runs on this thread and ends by calling the callback itself, so
                // there is nothing to wait for.
                uploadThumb(task.path, innerListener, uploadToken.fileId);
                return;
            }
        }
        // wait until the upload listener reports completion
        synchronized (this) {
            try {
                // The loop guards against spurious wakeups and skips waiting when the listener
                // finished before run reached it.
                while (!finished) {
                    this.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (deferred) {
            // Runs the thumbnail stage on this thread, using the fileId from the token obtained
            // for the file.
            uploadThumb(task.path, innerListener, uploadToken.fileId);
        }
    }
}
