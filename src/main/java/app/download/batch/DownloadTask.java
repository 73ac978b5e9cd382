/*
 * Holds one download row read from a cursor, plus the runtime state the batch downloader needs:
 * stop flag, current response, worker thread and resume counters. pause and cancel are called from
 * other threads; they set stopState, disconnect the current response and interrupt the worker so a
 * blocked read returns. checkNetworkState classifies the connection for the downloader, and
 * broadcastStatus announces progress and completion as an Intent. Equality and hashing use only
 * rowId.
 */
package app.download.batch;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.transfer.model.Config;
import app.transfer.model.DownloadColumns;
import app.transfer.model.DownloadInfo;
import app.transfer.model.EncryptionKey;
import app.transfer.model.TransferManager;
import app.transfer.SdkCore;
import app.download.batch.HttpResponse;
import com.brivanix.transfer.protocol.HttpFileInfo;
import com.brivanix.transfer.utils.DmHelpers;

// A download task loaded from a database row.
public class DownloadTask extends DownloadInfo {
    public volatile boolean running;
    public Thread workerThread;

    public Context context;
    /**
     * Starts at 0; cancel sets 4 and pause sets 5, which the downloader turns into stop codes 20
     * and 6.
     */
    public int stopState;
    /**
     * Bytes already written for the current file; compared with the temp file's length to choose
     * the resume offset.
     */
    public long fileSeqBytes = 0;

    public int priority;
    public long elapsed;
    public String fromUid;
    public String key;
    /**
     * Saved MD5 state of the current file, read from the md5 column and replaced as data is
     * written.
     */
    public byte[] md5Bytes;
    public String localPath;
    public HttpResponse currentResponse;
    public Uri uri;
    public EncryptionKey fileInfo;
    public HttpFileInfo httpFileInfo;
    public String md5;
    public int thumbFlag;

    public DownloadTask(Context context, Cursor cursor, DownloadColumns columns) {
        super(cursor, columns);
        stopState = 0;
        running = false;
        this.context = context;
        this.priority = cursor.getInt(columns.priorityIndex);
        this.thumbFlag = cursor.getInt(columns.thumbFlagIndex);

        this.elapsed = cursor.getLong(columns.elapseIndex);
        this.fromUid = cursor.getString(columns.userIdIndex);
        this.key = cursor.getString(columns.keyIndex);
        md5Bytes = cursor.getBlob(columns.md5Index);
        this.fileSeqBytes = cursor.getLong(columns.fileSeqCurrentBytesIndex);
        uri = ContentUris.withAppendedId(TransferManager.downloadUri, rowId);
        String secKey = cursor.getString(columns.secKeyIndex);
        // An encryption key is built only when the column holds a non-empty string.
        if (!TextUtils.isEmpty(secKey)) {
            fileInfo = new EncryptionKey(secKey);
        }
        String etag = cursor.getString(columns.etagIndex);
        // For directory rows (isDir 1 or 2), the etag column holds the local path of the current
        // file as written by the downloader; otherwise it is parsed into HttpFileInfo.
        if (this.isDir == 1 || this.isDir == 2) {
            this.localPath = etag;
            this.httpFileInfo = new HttpFileInfo();
        } else {
            this.httpFileInfo = new HttpFileInfo(etag);
        }
    }

    /**
     * For cloud tasks, returns -3 if the named peer is not found, 1 when the network type is 1 and
     * 3 otherwise. For other tasks, returns -2 with no known network type when the task's net is 1
     * and -1 when it is not. With a network, it returns 2 when the task's net is not 1, 1 when the
     * network type is 1 and isWifiJoined is false, and -2 otherwise.
     */
    public int checkNetworkState() {
        int type = this.net;
        String device = this.device;
        Context context = this.context;
        if (DmHelpers.isCloudNet(type)) {
            if (device != null && DmHelpers.findPeer(device) == null)
                return -3;
            Integer netType = DmHelpers.getNetworkType(context);
            if (netType == null || netType != 1) {
                return 3;
            }
            return 1;
        } else {
            Integer netType = DmHelpers.getNetworkType(context);
            if (netType == null) {
                if (type != 1)
                    return -1;
                return -2;
            }
            if (type != 1)
                return 2;
            if (netType == 1 && !SdkCore.isWifiJoined())
                return 1;
            return -2;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        DownloadTask other = (DownloadTask) o;
        // Rows with the same ID are equal; hashCode folds the same 64-bit ID into an int by XORing
        // its high and low halves.
        return rowId == other.rowId;
    }

    public void cancel() {
        synchronized (this) {
            // Synchronized with pause so the two do not interleave; the disconnect makes the
            // worker's blocked read fail, and checkStopRequested then reports code 20.
            stopState = 4;
            if (currentResponse != null) {
                currentResponse.disconnect();
            }
            if (workerThread != null) {
                workerThread.interrupt();
            }
        }
    }

    public boolean hasFileInfo() {
        return fileInfo != null;
    }

    public boolean isCloud() {
        return DmHelpers.isCloudNet(net);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (rowId ^ (rowId >>> 32));
        return result;
    }

    public void broadcastStatus(int action) {
        Intent intent = new Intent();
        intent.setAction(Config.appDir);
        intent.putExtra("id", rowId);
        intent.putExtra("flag", action);
        intent.putExtra("device", device);
        intent.putExtra("status", status);
        intent.putExtra("category", category);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("create_time", createTime);
        intent.putExtra("from_uid", fromUid);
        intent.putExtra("cloud_flag", cloud);
        intent.putExtra("media_type", mediaType);

        // type is 0 for cloud tasks, 1 when the cloud field is 1 and 2 otherwise; thumbnails are
        // added only for non-cloud tasks.
        if (isCloud())
            intent.putExtra("type", 0);
        else if (cloud == 1)
            intent.putExtra("type", 1);
        else
            intent.putExtra("type", 2);

        if (!isCloud()) {
            if (thumbCache != null) {
                intent.putExtra("thumb", thumbCache);
            }
            if (thumb != null) {
                intent.putExtra("thumb_url", thumb);
            }
        }
        // Time, path and md5 are sent only with action 1, which ends a run, and only when status
        // is 0.
        if ((action == 1) && status == 0) {
            intent.putExtra("time", elapsed);
            intent.putExtra("path", path);
            intent.putExtra("md5", md5);
        }

        if (apkInfo != null) {
            intent.putExtra("apk_info", apkInfo);
        }

        context.sendBroadcast(intent);
    }

    public void pause() {
        synchronized (this) {
            // Same steps as cancel, but sets 5.
            stopState = 5;
            if (currentResponse != null) {
                currentResponse.disconnect();
            }
            if (workerThread != null) {
                workerThread.interrupt();
            }
        }
    }

}
