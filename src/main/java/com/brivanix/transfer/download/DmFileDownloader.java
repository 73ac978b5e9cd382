/*
 * Downloads one DownloadTask on its own thread, either over plain HTTP or from a cloud peer, into
 * a temporary file that is renamed to its final name once complete. run() loops over attempts:
 * each builds a request with prepareResume and addRequestHeaders, sends it with executeRequest and
 * checks the status. It then reads either a single body (readResponseBody) or a stream of framed
 * file headers (readFileStream). Both readers call checkResumeValidity, updateDownloadInfo and
 * openDestFile in that order, loop over writeChunk, reportProgress and checkControlFlags, and end
 * in finishDownload. Failures travel as StopRequest codes: code 102 schedules another attempt two
 * seconds later, and any other code goes to reportResult and ends the thread.
 */
package com.brivanix.transfer.download;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.file2.FileUtils2;
import app.transfer.SdkCore;
import app.http.HttpClient;
import app.http.HttpRequest;
import app.download.batch.HttpResponse;
import app.sdk.common.http.SimpleHttpClient;
import app.util.Logger;
import app.sdk.transfer.acr.AcrRecord;
import app.sdk.transfer.apk.ApkRegistry;
import app.sdk.transfer.base.ApkInfoUtils;
import app.transfer.model.PackageSummary;
import app.download.batch.DecryptingInputStream;
import app.download.batch.DownloadTask;
import app.download.batch.HttpConnector;
import app.download.batch.MediaScanner;
import app.download.batch.TaskCallback;
import app.transfer.model.TransferManager;
import app.fileio.BufferedFileWriter;
import app.fileio.FileAccess;
import app.protocol.Fsp2FileHeader;
import app.download.state.DownloadGlobals;

import com.brivanix.sdk.jni.DmMD5;
import com.brivanix.transfer.protocol.HttpFileInfo;
import com.brivanix.transfer.utils.DmHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Objects;

/**
 * Also serves as the write listener of each BufferedFileWriter it opens, so bytes are hashed and
 * counted as they go to the writer rather than as they are read.
 */
public class DmFileDownloader implements Runnable, BufferedFileWriter.WriteListener {
    /**
     * Size of both the read buffer and the file writer's buffer.
     */
    private static final int BUFFER_SIZE = 131072;
    /**
     * Redirects allowed per download; the count lives in DownloadState and reset() leaves it
     * alone, so it spans retries.
     */
    private static final int MAX_REDIRECTS = 7;
    /**
     * Consecutive network failures that resolveRetryCode turns into retries before it gives up
     * with code 4.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * reportProgress sends an update when more than 4096 bytes arrived since the last one, when
     * 1500 ms passed with any new bytes, or when the whole percentage changes.
     */
    private static final long MIN_PROGRESS_STEP = 4096;
    private static final long MIN_PROGRESS_TIME = 1500;

    public Context context;
    public DownloadTask task;
    public TaskCallback callback;

    public Thread downloadThread;

    public DmFileDownloader(Context context, DownloadTask task, TaskCallback callback) {
        this.context = context;
        this.task = task;
        this.callback = callback;
        // The thread starts as soon as context, task and callback are set, so run() may begin
        // before the caller gets the new object back.
        downloadThread = new Thread(this, "file-dl");
        downloadThread.start();
    }

    /**
     * Carries a result code out of any step to run(); being a Throwable and not an Exception, it
     * passes through the catch (Exception) blocks in readFileStream and executeRequest.
     */
    public static class StopRequest extends Throwable {
        /**
         * run() treats 102 as "try again" and passes any other code to reportResult.
         */
        public int code;

        public StopRequest(int code, String message) {
            super(message);
            this.code = code;
        }

        public StopRequest(int code, String message, Throwable cause) {
            super(message, cause);
            this.code = code;
        }
    }

    /**
     * Working values of one download; run() creates a single instance and calls reset() at the
     * start of each attempt, so fields reset() does not touch (url, redirectCount, retryCount,
     * bytesWritten, acrDisabled, channelFailed) carry over between attempts.
     */
    public static class DownloadState {
        /**
         * Current request URL; a redirect changes only this copy unless it is a 301 or 303.
         */
        public String url;

        public String path; // working file, renamed to fileName when complete
        public String fileName; // final destination path
        public HttpFileInfo fileInfo;

        public long startTime = 0;
        public int redirectCount = 0;
        /**
         * Body bytes read over all attempts; run() passes it to the traffic report when the
         * download ends.
         */
        public long bytesWritten = 0;
        public long lastReportTime = 0;
        public long lastReportedBytes = 0;
        public int lastPercent = 0;
        public long modifiedTime = 0;
        /**
         * Byte position where writing starts; a positive value adds a Range header and opens the
         * writer at that position.
         */
        public long resumeOffset = 0;
        /**
         * Length of the body still to come in this response, from Content-Length or the peer's
         * file header.
         */
        public long contentLength;
        /**
         * Size of the whole file including bytes already on disk; -1 when unknown.
         */
        public long totalBytes;
        public BufferedFileWriter outputStream = null;
        public int retryCount = 0;
        /**
         * Result of task.checkNetworkState(); a negative value stops the attempt, and the last
         * value chooses how traffic is reported.
         */
        public int status;
        /**
         * Running MD5 over the file, seeded in run() from task.md5Bytes so a resumed download
         * continues the hash of bytes already written.
         */
        public DmMD5 digest;
        /**
         * Value of the peer's FSP-Version header; 2 or more switches the read to readFileStream.
         */
        public int fspVersion;
        /**
         * Set once storing the package info has failed, so later attempts skip that step.
         */
        public boolean channelFailed;
        /**
         * Set when a channel record could not be verified; later requests then carry the extra
         * header from addRequestHeaders and finishDownload skips the record check.
         */
        public boolean acrDisabled;


        public DownloadState() {
            reset();
        }

        public void reset() {
            resumeOffset = 0;
            lastReportTime = 0;
            lastReportedBytes = 0;
            // -1 marks both sizes as unknown until a response or peer header fills them.
            totalBytes = contentLength = -1L;
            status = -1;
            lastPercent = 0;
        }
    }

    /**
     * Whole percentage of bytes over total, 0 when either value is not positive and capped at 100;
     * e.g. total 200 and bytes 50 give 25, bytes 250 give 100.
     */
    public static int percent(long total, long bytes) {
        if (total > 0 && bytes > 0) {
            if (bytes >= total)
                return 100;
            return (int)(bytes * 100 / total);
        }

        return 0;
    }

    @Override
    public void onWrite(Object tag, byte[] b, int offset, int length) {
        // The tag is the DownloadState handed to the BufferedFileWriter in openDestFile, so writes
        // go into that attempt's digest.
        DownloadState state = (DownloadState)tag;
        // Hash state and byte count follow each write, so currentBytes grows from the resume
        // offset that updateDownloadInfo stored before writing began.
        this.task.md5Bytes = state.digest.safeUpdate(b, offset, length);
        this.task.currentBytes += length;
    }

    /**
     * Adds per-attempt headers; must run after prepareResume so resumeOffset is already set.
     */
    public final void addRequestHeaders(DownloadState state, HttpRequest request) {
        if (state.resumeOffset > 0) {
            // Open-ended range from the resume point, e.g. offset 1000 gives "bytes=1000-".
            String value = "bytes=" + state.resumeOffset
                    + "-";
            request.headerMap.put("Range", value);
        }

        if (this.task.isCloud()) {
            String ua = DmHelpers.getClientIdParam();
            request.headerMap.put("User-Agent", ua);
            // The peer's reply carries its own FSP-Version, which run() reads to choose between
            // readResponseBody and readFileStream.
            request.headerMap.put("FSP-Version", Integer.toString(2));
        }

        if (state.acrDisabled) {
            Log.e("DmDownloadThread", "acr dis");
            request.headerMap.put("X-Original-Content", "true");
        }
    }

    /**
     * Aligns task.currentBytes with the file on disk and persists it only when they differ; used
     * after the file was cut back so the next attempt resumes from the new length.
     */
    public final void updateFileLength(File file) {
        if (this.task.currentBytes != file.length()) {
            this.task.currentBytes = file.length();
            ContentValues v = new ContentValues();
            v.put("currentbytes", Long.valueOf(this.task.currentBytes));
            this.callback.updateTask(this.task, v, false);
        }
    }

    /**
     * Sets the temporary path and, when resuming, compares the new file info with the one stored
     * on the task; a mismatch throws 102 so run() starts a new attempt. Must run before
     * openDestFile, which opens state.path.
     */
    public final void checkResumeValidity(DownloadState state) throws StopRequest {
        state.path = FileUtils2.getTempPath(state.fileName, this.task);
        if (state.resumeOffset > 0) {
            if (SdkCore.debugEnabled) {
                StringBuilder sb = new StringBuilder("xetag = ");
                sb.append(state.fileInfo.toQueryString())
                        .append(" last xetag = ")
                        .append(this.task.httpFileInfo.toQueryString());
                Logger.logWarning("DmDownloadThread", sb.toString());
            }

            // A different etag means the partial file belongs to other content, so it is deleted;
            // the next prepareResume finds no file and starts from 0.
            if (!TextUtils.equals(state.fileInfo.get("etag"), this.task.httpFileInfo
                    .get("etag"))) {
                FileUtils2.toFile(state.path).delete();
                throw new StopRequest(102, "etag no equals");
            }

            // When only uc-hash differs, bytes before the smaller uc-offset are kept. With neither
            // offset present the minimum is Long.MAX_VALUE and nothing is cut; with offsets 8000
            // and 6000 and a resume point of 7000, the file is cut to 6000 and the attempt
            // retried.
            if (!TextUtils.equals((CharSequence) state.fileInfo.get("uc-hash"), (CharSequence) this.task.httpFileInfo
                    .get("uc-hash"))) {
                long offset = Math.min(state.fileInfo.getLong("uc-offset", Long.MAX_VALUE),
                        this.task.httpFileInfo.getLong("uc-offset", Long.MAX_VALUE));
                if (state.resumeOffset > offset) {
                    FileUtils2.setResumeOffset(state.path, offset);
                    updateFileLength(FileUtils2.toFile(state.path));
                    throw new StopRequest(102, "acr info changed");
                }
            }
        }
    }

    /**
     * Chooses the resume point from a temporary file left by an earlier attempt, checked against
     * the byte count stored on the task; a negative currentBytes leaves resumeOffset at 0. run()
     * ignores the return value.
     */
    public final boolean prepareResume(DownloadState state) throws StopRequest {
        if (this.task.currentBytes >= 0) {
            String path = FileUtils2.getTempPath(this.task.path, this.task);
            File file = FileUtils2.toFile(path);
            if (file.exists()) {
                // A file shorter than the stored count is deleted and the download restarts at 0;
                // a longer one is resumed only at the stored count, e.g. a 5000-byte file with
                // currentBytes 4000 resumes at 4000.
                state.resumeOffset = file.length();
                if (state.resumeOffset < this.task.currentBytes) {
                    file.delete();
                    state.resumeOffset = 0;
                } else if (state.resumeOffset > this.task.currentBytes) {
                    state.resumeOffset = this.task.currentBytes;
                }
            }
        }
        return false;
    }

    /**
     * Turns a stop request set on the task by its owner into a StopRequest, reading and clearing
     * stopState under the task's lock. States 1 and 4 are consumed and set back to 0; state 5
     * stays, so every later check throws again. It runs before any retry code is computed for an
     * I/O error, so a pause or cancel wins over a retry.
     */
    public final void checkControlFlags() throws StopRequest {
        synchronized (this.task) {
            if (this.task.stopState == 1) {
                this.task.stopState = 0;
                throw new StopRequest(7, "download paused by owner");
            }

            if (this.task.stopState == 4) {
                this.task.stopState = 0;
                throw new StopRequest(103, "download cancel by owner");
            }

            if (this.task.stopState == 5) {
                if (this.task.isCloud()) {
                    throw new StopRequest(12, "download stop by owner");
                }

                throw new StopRequest(11, "download stop by owner");
            }
        }
    }

    /**
     * Chooses the code for a network failure. When the peer (cloud) or the local address
     * (otherwise) is gone it returns a code other than 102, which ends the download. Otherwise it
     * allows three retries in a row: three failures return 102, a fourth returns 4. Each
     * successful read sets retryCount back to 0.
     */
    public final int resolveRetryCode(DownloadState state) {
        if (this.task.isCloud()) {
            if (DmHelpers.findPeer(this.task.device) == null) {
                return 12;
            }
        } else if (DmHelpers.getLocalAddress(context) == null) {
            if (this.task.net == 1) {
                return 11;
            }
            return 10;
        }
        if (state.retryCount < MAX_RETRY_COUNT) {
            ++state.retryCount;
            return 102;
        }
        return 4;
    }

    /**
     * Closes the writer, checks or records package data for .apk files, renames the temporary file
     * to a unique destination and stores path, modification time and MD5 on the task. Checks that
     * fail cut the file back and throw 102, so run() fetches the rest again.
     */
    public final void finishDownload(DownloadState state) throws StopRequest {
        try {
            BufferedFileWriter writer = state.outputStream;
            if (writer != null) {
                writer.flush();
                synchronized (writer) {
                    writer.out.close();
                }
                // Cleared once closed, so run()'s finally block does not close the same writer
                // again.
                state.outputStream = null;
            }
        } catch (IOException e0) {
            // With less than 131072 bytes free the failure is reported as code 2, otherwise as
            // code 3.
            if (DmHelpers.getAvailableSpace(this.task.path) < 131072) {
                throw new StopRequest(2, "insufficient space while writing destination file",
                        e0);
            }
            throw new StopRequest(3, "while writing destination file: " + e0, e0);
        }

        File file0 = FileUtils2.toFile(state.path);
        boolean apk = state.fileName != null ? state.fileName.toLowerCase().endsWith(".apk") : false;
        if (apk) {
            long ucOffset = state.fileInfo.getLong("uc-offset", 0);
            // The record check applies only while acr is enabled, the file info gives a positive
            // uc-offset and the file extends past it.
            if (!state.acrDisabled && ucOffset > 0 && file0.length() > ucOffset) {
                // the file carries a channel record past the original content; drop it if it can't be verified
                if (TextUtils.equals("chn.cm", state.fileInfo.get("uc-type"))) {
                    // For chn.cm a record only has to be readable from a non-empty file.
                    boolean validAcr = false;
                    FileAccess file = null;
                    try {
                        file = FileUtils2.openFileAccess(state.path, "r");
                        if (file.length() != 0) {
                            validAcr = FileUtils2.readAcrRecord(file) != null;
                        }
                    } catch (IOException e1) {
                        validAcr = false;
                    } finally {
                        if (file != null) {
                            try {
                                file.close();
                            } catch (IOException e2) {
                            }
                        }
                    }

                    // Cuts the file back to uc-offset, turns acr off for later requests and
                    // retries, so the next attempt asks for the rest without the record.
                    if (!validAcr) {
                        FileUtils2.setResumeOffset(state.path, ucOffset);
                        state.acrDisabled = true;
                        updateFileLength(file0);
                        throw new StopRequest(102, "disableACR");
                    }
                } else if (TextUtils.equals("chn.sb", state.fileInfo.get("uc-type"))) {
                    // For chn.sb the record must also pass isAcrValid, and the record is then
                    // handed back to FileUtils2 with the open file before the download is
                    // accepted.
                    boolean validAcr = false;
                    FileAccess file = null;
                    try {
                        file = FileUtils2.openFileAccess(state.path, "r");
                        AcrRecord acr = FileUtils2.readAcrRecord(file);
                        if (acr != null && FileUtils2.isAcrValid(file, acr)) {
                            FileUtils2.fixAcrRecord(file, acr);
                            validAcr = true;
                        }
                    } catch (Exception e3) {
                        validAcr = false;
                    } finally {
                        if (file != null) {
                            try {
                                file.close();
                            } catch (IOException e4) {
                            }
                        }
                    }

                    if (!validAcr) {
                        FileUtils2.setResumeOffset(state.path, ucOffset);
                        state.acrDisabled = true;
                        updateFileLength(file0);
                        throw new StopRequest(102, "disableACR");
                    }
                }
            } else if (!state.channelFailed) {
                try {
                    ContentValues values = new ContentValues();
                    // apkInfo is computed only while the task has none; a null summary leaves it
                    // null, so the next completion tries again.
                    if (this.task.apkInfo == null) {
                        PackageSummary summary = FileUtils2.readPackageSummary(state.path);
                        String apkInfo;
                        if (summary != null) {
                            apkInfo = ApkInfoUtils.encode(summary.packageName, summary.versionName,
                                    summary.versionCode);
                        } else {
                            apkInfo = null;
                        }
                        this.task.apkInfo = apkInfo;
                        if (apkInfo != null) {
                            values.put("apkinfo", apkInfo);
                        }
                    }

                    if (this.task.apkInfo != null) {
                        int category = this.task.mediaType;
                        if ((category == 6 || category == 0) && this.task.isCloud()) {
                            String packageName = ApkInfoUtils.getPackageName(this.task.apkInfo);
                            ApkInfoUtils.getVersion(this.task.apkInfo);
                            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(state.path)) {
                                synchronized (ApkRegistry.class) {
                                }
                            }
                        }
                    }

                    // Persists only when apkInfo was added, refreshing currentBytes from the file
                    // length at the same time.
                    if (values.size() > 0) {
                        this.task.currentBytes = file0.length();
                        values.put("currentbytes", Long.valueOf(this.task.currentBytes));
                        this.callback.updateTask(this.task, values, false);
                    }
                } catch (IOException e5) {
                    // Marks the failure so the next attempt skips this branch, then retries with
                    // 102.
                    state.channelFailed = true;
                    updateFileLength(file0);
                    throw new StopRequest(102, "write channel fail");
                }
            }
        }

        // First target is a unique name derived from fileName; a naming error ends the download
        // with that error's code.
        File file1 = this.getDestFile(state.fileName);
        if (file0.renameTo(file1)) {
            // Only mediaType 1, 2 and 3 are passed to MediaScanner, and only after a successful
            // first rename.
            if (this.task.mediaType == 1 || this.task.mediaType == 3 ||
                    this.task.mediaType == 2) {
                MediaScanner.scanFile(file1.getAbsolutePath());
            }
        } else {
            // If the first rename fails, the same file name is tried under the storage root of
            // fileName, and then, for temporary files under sharedHandler.name, under the app's
            // download_backup directory; each final failure ends with code 3.
            String root = FileUtils2.getStorageRoot(state.fileName);
            if (TextUtils.isEmpty(root)) {
                throw new StopRequest(3, "Rename error");
            } else {
                String backupRoot = null;
                File originalFile = FileUtils2.toFile(state.fileName);
                File file3 = FileUtils2.childFile(root, originalFile.getName());
                file1 = this.getDestFile(file3.getAbsolutePath());
                if (!file0.renameTo(file1)) {
                    String sourcePath = file0.getAbsolutePath();
                    if (DownloadGlobals.sharedHandler != null &&
                            sourcePath.startsWith(DownloadGlobals.sharedHandler.name)) {
                        backupRoot = context.getExternalFilesDir("download_backup").getAbsolutePath();
                    }

                    if (backupRoot == null) {
                        throw new StopRequest(3, new StringBuilder("Rename error ")
                                .append(file3.getAbsolutePath()).toString());
                    } else {
                        File file4 = FileUtils2.childFile(backupRoot,
                                originalFile.getName());
                        file1 = this.getDestFile(file4.getAbsolutePath());
                        if (!file0.renameTo(file1)) {
                            throw new StopRequest(3, new StringBuilder("Rename error ")
                                    .append(file3.getAbsolutePath()).toString());
                        }
                    }
                }
            }
        }

        // task.path records where the file actually landed, which can differ from fileName after a
        // unique rename or a fallback.
        this.task.path = file1.getAbsolutePath();
        // 0 means no time was given; a failure to set it is ignored.
        if (state.modifiedTime != 0) {
            try {
                file1.setLastModified(state.modifiedTime);
            } catch (Throwable ignored) {
            }
        }

        // The digest now covers every byte of the file; it is kept as a hex string.
        this.task.md5 = DmMD5.byteHEX(state.digest.safeDigest());

        if (SdkCore.debugEnabled) {
            Logger.logVerbose("DmDownloadThread", new StringBuilder("md5 is ")
                    .append(this.task.md5).toString());
        }
    }

    /**
     * Classifies the HTTP status: false for 200 and 206, which carry a body; true for 416, so the
     * caller finishes without reading a body; redirects and every other status throw.
     */
    public final boolean handleResponseStatus(DownloadState state, HttpResponse response)
            throws StopRequest {
        int statusCode = response.responseCode;
        // Redirects are followed only for non-cloud tasks; for a cloud task a 3xx reaches the last
        // branch and throws code 5.
        if (!this.task.isCloud() && (statusCode == 301 || statusCode == 302 ||
                statusCode == 303 || statusCode == 307)) {
            String location = response.getHeader("Location");
            // The pre-increment counts this redirect first, so the eighth redirect in one download
            // fails; a missing Location fails at once.
            if (++state.redirectCount <= MAX_REDIRECTS && location != null) {
                String newUrl;
                try {
                    newUrl = (new URI(this.task.url)).resolve(new URI(location)).toString();
                } catch (URISyntaxException e) {
                    throw new StopRequest(4, "Couldn't resolve redirect URI");
                }

                state.url = newUrl;
                // 301 and 303 replace the stored task URL and persist it; 302 and 307 change only
                // state.url for this download.
                if (statusCode == 301 || statusCode == 303) {
                    this.task.url = newUrl;
                    ContentValues values = new ContentValues();
                    values.put("url", this.task.url);
                    this.callback.updateTask(task, values, false);
                }

                // Thrown as 102 so run() sends the next attempt to state.url after the usual
                // two-second wait.
                throw new StopRequest(102, "redirect retry");
            } else {
                throw new StopRequest(5, new StringBuilder("http response status :")
                        .append(response.responseCode).toString());
            }

        } else if (statusCode == 200 || statusCode == 206) {
            return false;
        } else {
            String msg = new StringBuilder("http response status :")
                    .append(response.responseCode).toString();
            Log.i("ZapyaSdk", Logger.formatTag("DmDownloadThread") + msg);
            if (SdkCore.debugEnabled) {
                Logger.writer.write("i", "DmDownloadThread", msg, null);
            }

            // For 416, run() passes hasBody false, so readResponseBody finishes with the bytes
            // already on disk.
            if (statusCode != 416) {
                throw new StopRequest(5, new StringBuilder("http response status :")
                        .append(response.responseCode).toString());
            } else {
                return true;
            }
        }
    }

    /**
     * Takes sizes, file info, time and offset from a peer's file header instead of HTTP headers.
     * The peer's baseOffset decides where writing starts: baseOffset 1000 and fileLength 4000 give
     * totalBytes 5000 with writing starting at byte 1000.
     */
    public final void applyFileInfo(DownloadState state, Fsp2FileHeader fileInfo) throws StopRequest {
        state.contentLength = fileInfo.fileLength;
        state.fileInfo = fileInfo.httpInfo;
        state.totalBytes = fileInfo.fileLength + fileInfo.baseOffset;
        state.modifiedTime = fileInfo.mtime;
        state.resumeOffset = fileInfo.baseOffset;
        state.fileName = this.task.path;
        // With currentBytes negative the name is generated from path and URL instead of reusing
        // task.path.
        if (this.task.currentBytes < 0) {
            state.fileName = DmHelpers.generateFileName(this.task.path, this.task.url, null,
                    null, null);
        }
    }

    /**
     * Turns a naming error into a StopRequest carrying that error's own code.
     */
    public final File getDestFile(String path) throws StopRequest {
        try {
            return FileUtils2.toFile(DmHelpers.makeUniqueFileName(path));
        } catch (DmHelpers.GenerateSaveFileError e) {
            Logger.logError("DmDownloadThread", e.errorMessage);
            throw new StopRequest(e.errorCode, e.errorMessage);
        }
    }

    /**
     * Stores the final outcome through callback.finishTask. Code 103, code 20 or a pending stop
     * state 4 all finish as 20 with no values; any other code persists status and currentBytes.
     */
    public final void reportResult(int result) {
        if (result == 103 || result == 20 || this.task.stopState == 4) {
            task.status = 20;
            this.callback.finishTask(this.task, 20, null);
        } else {
            ContentValues values = new ContentValues();
            values.put("status", Integer.valueOf(result));
            values.put("currentbytes", Long.valueOf(this.task.currentBytes));
            // On a failure code the hash state in md5Bytes is stored with currentBytes, the same
            // state run() seeds the digest with; on success (0) the bytes of the hex MD5 and the
            // final path are stored, or an empty array when no MD5 was set.
            if (result != 0 && this.task.md5Bytes != null) {
                values.put("md5", this.task.md5Bytes);
            } else if (result == 0) {
                if (this.task.md5 != null) {
                    values.put("md5", this.task.md5.getBytes());
                } else {
                    values.put("md5", new byte[0]);
                }

                values.put("path", this.task.path);
            }

            task.status = result;
            this.callback.finishTask(this.task, result, values);
            if (SdkCore.debugEnabled) {
                Logger.logVerbose("DmDownloadThread", "result" + result);
            }
        }
    }

    /**
     * Reads at most len bytes into b from offset 0; an I/O error first checks for pause or cancel,
     * then becomes a StopRequest with resolveRetryCode's code.
     */
    public final int readChunk(DownloadState state, byte[] b, int len, InputStream stream) throws StopRequest {
        try {
            return stream.read(b, 0, len);
        } catch (IOException e) {
            Logger.logError("DmDownloadThread", "read error.");
            this.checkControlFlags();
            throw new StopRequest(this.resolveRetryCode(state), new StringBuilder("while reading response: ")
                    .append(e.toString()).toString(), e);
        }
    }

    /**
     * Sends progress only when a threshold is met, adding the time since startTime to task.elapsed
     * and moving startTime to now. For example, 3000 new bytes in the same percent within 1500 ms
     * send nothing, while the same bytes after 1600 ms are sent.
     */
    public final void reportProgress(DownloadState state) {
        long now = System.currentTimeMillis();
        int percent = percent(this.task.totalBytes, this.task.currentBytes);
        if (percent != state.lastPercent || this.task.currentBytes - state.lastReportedBytes > MIN_PROGRESS_STEP ||
                (this.task.currentBytes != state.lastReportedBytes &&
                        now - state.lastReportTime > MIN_PROGRESS_TIME)) {
            ContentValues values = new ContentValues();
            values.put("currentbytes", Long.valueOf(this.task.currentBytes));
            this.task.elapsed = this.task.elapsed + now - state.startTime;
            state.startTime = now;
            values.put("elapse", Long.valueOf(this.task.elapsed));
            if (this.task.md5Bytes != null) {
                values.put("md5", this.task.md5Bytes);
            }

            state.lastReportedBytes = this.task.currentBytes;
            state.lastPercent = percent;
            state.lastReportTime = now;
            this.callback.updateTask(this.task, values, true);
        }
    }

    /**
     * Reads one plain HTTP body into the temporary file. Headers supply size, file info,
     * modification time, resume support and, for new tasks, the file name; the file is then
     * checked, recorded and opened, and the body is copied until end of stream. With hasBody false
     * the copy is skipped and the file is finished as it is.
     */
    public final void readResponseBody(DownloadState state, HttpResponse response, boolean hasBody) throws StopRequest {
        InputStream inputStream = null;
        long length = -1;
        String encoding = response.getHeader("Transfer-Encoding");
        // Content-Length counts only when there is no Transfer-Encoding header; the full length
        // adds the resume offset, e.g. 3000 remaining after 2000 on disk gives 5000.
        if (encoding == null) {
            encoding = response.getHeader("Content-Length");
            if (encoding != null) {
                state.contentLength = Long.parseLong(encoding);
                length = state.contentLength + state.resumeOffset;
                // For tasks with fileInfo, totalBytes keeps the value run() copied from the task.
                if (!task.hasFileInfo()) {
                    state.totalBytes = length;
                }
            }
        }

        String info = response.getHeader("X-File-Info");
        if (!TextUtils.isEmpty(info)) {
            state.fileInfo = new HttpFileInfo(info);
        } else {
            // Without X-File-Info an etag is built from ETag, else Last-Modified, else the length,
            // e.g. "LEN:5000", or "LEN:-1" when no length came; checkResumeValidity compares it
            // with the stored one.
            state.fileInfo = new HttpFileInfo();

            String etag = response.getHeader("ETag");
            if (TextUtils.isEmpty(etag)) {
                etag = response.getHeader("Last-Modified");
            }
            if (!TextUtils.isEmpty(etag)) {
                state.fileInfo.put("etag", etag);
            } else {
                state.fileInfo.put("etag", "LEN:" + length);
            }
        }

        long modifiedTime = 0;
        // A missing or non-numeric X-MT leaves modifiedTime at 0, which finishDownload treats as
        // no time to set.
        String mt = response.getHeader("X-MT");
        if (!android.text.TextUtils.isEmpty(mt)) {
            try {
                modifiedTime = Long.parseLong(mt);
            } catch (Exception e) {
            }
        }
        state.modifiedTime = modifiedTime;

        // A resumed request answered without Content-Range is taken as a full body, so writing
        // restarts at 0 and openDestFile recreates the file.
        if (state.resumeOffset > 0) {
            encoding = response.getHeader("Content-Range");
            if (encoding == null) {
                state.resumeOffset = 0;
                if (SdkCore.debugEnabled) {
                    Logger.logWarning("DmDownloadThread", "can't resume download");
                }
            }
        }

        state.fileName = this.task.path;
        // With currentBytes negative the name is generated from Content-Disposition,
        // Content-Location and the MIME type.
        if (this.task.currentBytes < 0) {
            String contentDisposition = response.getHeader("Content-Disposition");
            encoding = contentDisposition == null ? null : contentDisposition;

            String contentLocation = response.getHeader("Content-Location");
            String location = contentLocation == null ? null : contentLocation;

            String mimeType = null;
            String origin = response.getHeader("Content-Type");
            if (origin != null) {
                try {
                    // Lowercases and cuts at the first ';', e.g. "Text/HTML; charset=UTF-8"
                    // becomes "text/html".
                    String exact = origin.trim().toLowerCase(Locale.ENGLISH);
                    int index = exact.indexOf(59);
                    mimeType = index != -1 ? exact.substring(0, index) : exact;
                } catch (NullPointerException e) {
                }
            }
            state.fileName = DmHelpers.generateFileName(this.task.path, this.task.url, encoding, location, mimeType);
        }

        // For tasks with fileInfo the body length is passed to DecryptingInputStream, so when
        // still unknown it is read again from Content-Length or estimated.
        if (this.task.hasFileInfo() && state.contentLength < 0) {
            encoding = response.getHeader("Transfer-Encoding");
            if (encoding == null) {
                String contentLength = response.getHeader("Content-Length");
                if (contentLength != null) {
                    state.contentLength = Long.parseLong(contentLength);
                }
            }

            // For example 100 bytes remaining give (6 + 1) * 16 = 112, and exactly 96 also give
            // 112.
            if (state.contentLength < 0) {
                // round the remaining size up to the next 16-byte block
                state.contentLength = ((state.totalBytes - state.resumeOffset) / 16 + 1) * 16;
            }
        }

        // Order matters: checkResumeValidity sets state.path, updateDownloadInfo stores the resume
        // offset as currentBytes before writes add to it, and openDestFile opens that path at that
        // offset.
        this.checkResumeValidity(state);
        this.updateDownloadInfo(state);
        this.openDestFile(state);
        if (!hasBody) {
            this.finishDownload(state);
            return;
        }

        try {
            InputStream rawStream = response.openStream();
            // Tasks with fileInfo are read through DecryptingInputStream, given the remaining file
            // size and the body length; other bodies are read as they arrive.
            if (this.task.hasFileInfo()) {
                inputStream = new DecryptingInputStream(rawStream, this.task.fileInfo,
                        state.totalBytes - state.resumeOffset, state.contentLength, 2);
            } else {
                inputStream = rawStream;
            }
        } catch (Exception e) {
            Logger.logError("DmDownloadThread", "open entity error.");
            this.checkControlFlags();
            throw new StopRequest(this.resolveRetryCode(state), new StringBuilder("while getting entity: ")
                    .append(e.toString()).toString(), e);
        }

        byte[] buffer = new byte[BUFFER_SIZE];
        while (true) {
            // Stops only at end of stream or on a StopRequest; unlike readFileStream it does not
            // compare the bytes read with contentLength.
            int bytesRead = readChunk(state, buffer, buffer.length, inputStream);
            if (bytesRead == -1) {
                this.finishDownload(state);
                return;
            }

            // A good read clears the retry count, so the three-retry limit applies only to
            // consecutive failures.
            state.retryCount = 0;
            state.bytesWritten += bytesRead;
            writeChunk(state, buffer, bytesRead);
            reportProgress(state);
            this.checkControlFlags();
        }
    }

    /**
     * Reads a peer's stream of framed headers, used when the reply's FSP-Version is 2 or more.
     * headerType 2 ends the stream, and a nonzero status there gives code 6; other nonzero types
     * are skipped. A type-0 header with fileSizeFlag 0 is followed by fileLength bytes of data,
     * written and finished like a plain body; flag 2 gives code 6 and other flags are skipped.
     * After a finished file the loop reads the next header.
     */
    public final void readFileStream(DownloadState state, HttpResponse response) throws StopRequest {
        try {
            InputStream inputStream = response.openStream();

            while (true) {
                Fsp2FileHeader fileState = FileUtils2.readFileHeader(inputStream);
                if (fileState.headerType == 2) {
                    if (fileState.statusCode != 0) {
                        throw new StopRequest(6, "peer status = " + fileState.statusCode);
                    } else {
                        return;
                    }

                }

                if (fileState.headerType != 0) {
                    continue;
                }

                if (fileState.fileSizeFlag == 0) {
                    Log.e("DmDownloadThread", "r fi " + fileState.httpInfo.toQueryString());
                    applyFileInfo(state, fileState);
                    checkResumeValidity(state);
                    updateDownloadInfo(state);
                    openDestFile(state);
                    // Each read asks for at most 131072 bytes and never past the file's end, so
                    // the next header stays unread in the stream.
                    long remaining = fileState.fileLength;

                    byte[] b = new byte[131072];
                    while (remaining > 0) {
                        int chunkSize = (int) Math.min((long) b.length, remaining);
                        int length;
                        try {
                            length = inputStream.read(b, 0, chunkSize);
                        } catch (IOException e) {
                            Logger.logError("DmDownloadThread", "read error.");
                            this.checkControlFlags();

                            throw new StopRequest(this.resolveRetryCode(state), new StringBuilder("while reading response: ")
                                    .append(e.toString()).toString(), e);
                        }

                        // An early end of stream is handled like a read error, so the rest is
                        // fetched on a retry.
                        if (length == -1) {
                            this.checkControlFlags();
                            throw new StopRequest(this.resolveRetryCode(state),
                                    "stream ended before file length was received");
                        }

                        state.retryCount = 0;
                        state.bytesWritten += length;
                        remaining -= length;

                        writeChunk(state, b, length);
                        reportProgress(state);
                        this.checkControlFlags();
                    }

                    this.finishDownload(state);
                } else if (fileState.fileSizeFlag != 2) {
                    continue;
                } else {
                    throw new StopRequest(6, "peer file state = " + fileState.fileSizeFlag);
                }
            }
        } catch (Exception e) {
            Logger.logError("DmDownloadThread", "open entity error.");
            this.checkControlFlags();
            throw new StopRequest(this.resolveRetryCode(state), new StringBuilder("while getting entity: ")
                    .append(e.toString()).toString(), e);
        }
    }

    /**
     * Sends the request: bad arguments end with code 4, I/O errors get a retry code after the stop
     * check, and any other exception ends with code 6.
     */
    public final HttpResponse executeRequest(DownloadState state, HttpClient client, HttpRequest request) throws StopRequest {
        try {
            return (HttpResponse) client.connect(request);
        } catch (IllegalArgumentException e) {
            throw new StopRequest(4, new StringBuilder("while trying to execute request: ")
                    .append(e.toString()).toString(), e);
        } catch (IOException e) {
            Logger.logError("DmDownloadThread", "send request error. " + e);
            checkControlFlags();
            throw new StopRequest(resolveRetryCode(state), new StringBuilder("while trying to execute request: ")
                    .append(e.toString()).toString(), e);
        } catch (Exception e) {
            throw new StopRequest(6, new StringBuilder("while trying to execute request: ")
                    .append(e.toString()).toString(), e);
        }
    }


    /**
     * Runs the whole download on downloadThread, making new attempts while they end with code 102
     * and reporting any other result once before clearing task.running.
     */
    @Override
    public void run() {
        if (SdkCore.debugEnabled) {
            Logger.logVerbose("DmDownloadThread", "run!");
        }

        this.callback.enqueue(this.task);
        this.task.broadcastStatus(0);

        HttpClient client;
        DownloadState state = new DownloadState();
        if (this.task.isCloud()) {
            String deviceAddress = this.task.device;
            // For a cloud task the device address goes to the engine's listeners before the first
            // request, when an SdkCore instance exists.
            if (SdkCore.instance != null) {
                SdkCore.instance.engine.listeners.dispatch(deviceAddress);
            }

            client = new SimpleHttpClient();
        } else {
            client = new HttpConnector();
        }

        client.connectTimeout = 10000;
        client.readTimeout = 10000;
        state.startTime = System.currentTimeMillis();
        state.url = this.task.url;

        // time at which a pending retry may start, 0 when none is pending
        long armTime = 0;
        while (true) {
            // While a retry is pending the loop sleeps 50 ms at a time and still runs
            // checkControlFlags each turn, so a pause or cancel ends the wait at once instead of
            // after two seconds.
            if (armTime > 0) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException ie) {
                }
                if (armTime <= System.currentTimeMillis()) {
                    armTime = 0;
                }
            }
            if (armTime == 0) {
                HttpRequest request = new HttpRequest();
                // Each attempt starts a new digest seeded with task.md5Bytes; openDestFile resets
                // it again when the attempt writes from offset 0.
                state.digest = new DmMD5();
                state.digest.safeInit(this.task.md5Bytes);
                boolean retry = false;
                int errorCode = 0;
                // reset() clears the per-attempt sizes; totalBytes is then restored from the task
                // so a size learned earlier survives.
                state.reset();
                state.totalBytes = this.task.totalBytes;
                HttpResponse response = null;

                try {
                    try {
                        prepareResume(state);

                        if (SdkCore.debugEnabled) {
                            StringBuilder sb = new StringBuilder("Download url: ");
                            sb.append(request.url);
                            Logger.logVerbose("DmDownloadThread", sb.toString());
                        }

                        if (this.task.isCloud()) {
                            // an offer names its sender by device id; the request goes to that
                            // peer's address and port
                            request.url = DmHelpers.replaceHostInUrl(state.url);
                        } else {
                            // A URL that is already escaped, along with its query string, stays as it is.
                            request.url = DmHelpers.encodeUrl(state.url);
                        }

                        if (SdkCore.debugEnabled) {
                            StringBuilder sb = new StringBuilder("Final download url: ");
                            sb.append(request.url);
                            Logger.logVerbose("DmDownloadThread", sb.toString());
                        }

                        addRequestHeaders(state, request);

                        // A negative network state ends the download: -2 gives 11, -3 gives 12,
                        // any other negative value 10.
                        state.status = this.task.checkNetworkState();
                        if (state.status < 0) {
                            int retryCode = 10;
                            if (state.status == -2) {
                                retryCode = 11;
                            } else if (state.status == -3) {
                                retryCode = 12;
                            }

                            throw new StopRequest(retryCode, "network not work!");
                        }

                        response = executeRequest(state, client, request);
                        this.task.currentResponse = response;
                        // True only for 416, which makes the body read below skip copying.
                        retry = this.handleResponseStatus(state, response);
                        // Only cloud replies can switch to the framed stream; plain HTTP always
                        // goes through readResponseBody.
                        if (task.isCloud()) {
                            state.fspVersion = DmHelpers.parseIntOrDefault(response.getHeader("FSP-Version"), 0);
                        } else {
                            state.fspVersion = 0;
                        }

                        if (state.fspVersion < 2) {
                            this.readResponseBody(state, response, !retry);
                        } else {
                            this.readFileStream(state, response);
                        }

                        response.disconnect();
                        response = null;
                    } catch (StopRequest sr) {
                        if (SdkCore.debugEnabled) {
                            Logger.logWarningWithThrowable("DmDownloadThread", "", sr);
                        }

                        // The StopRequest's code becomes the attempt result; any other Throwable
                        // below gives 6.
                        errorCode = sr.code;
                        if (response != null) {
                            response.disconnect();
                            response = null;
                        }
                    } catch (Throwable t) {
                        if (SdkCore.debugEnabled) {
                            Logger.logWarningWithThrowable("DmDownloadThread", "", t);
                        }

                        errorCode = 6;
                        if (response != null) {
                            response.disconnect();
                            response = null;
                        }
                    }
                } finally {
                    // Disconnects a response still open, closes this attempt's writer and resets
                    // the digest, so nothing stays open across the two-second wait.
                    if (response != null) {
                        response.disconnect();
                    }

                    FileUtils2.closeWriter(state.outputStream);
                    state.outputStream = null;
                    state.digest.safeReset();
                }
                // Only 102 leads to another attempt, armed two seconds ahead; every other code,
                // including 0 for success, is reported once and ends the loop.
                if (errorCode != 102) {
                    reportResult(errorCode);
                    break;
                }
                armTime = System.currentTimeMillis() + 2000;
            }
            try {
                // Runs after each attempt and each wait turn; a stop found here is reported with
                // its own code.
                this.checkControlFlags();
            } catch (StopRequest sr) {
                reportResult(sr.code);
                break;
            }
        }

        // Traffic is reported only when bytes were read; the last network state chooses which
        // argument of reportTraffic carries the count.
        if (state.bytesWritten != 0) {
            if (state.status == 1) {
                FileUtils2.reportTraffic(context, 0, 0, 0, state.bytesWritten, 0, 0);
            } else if (state.status == 2) {
                FileUtils2.reportTraffic(context, 0, state.bytesWritten, 0, 0, 0, 0);
            } else if (state.status == 3) {
                FileUtils2.reportTraffic(context, 0, 0, 0, 0, 0, state.bytesWritten);
            }
        }

        task.broadcastStatus(1);
        task.running = false;
    }

    /**
     * Opens the temporary file for writing at resumeOffset, creating it when missing. An existing
     * file with no resume offset is deleted and recreated so no old bytes remain. Writes go
     * through a BufferedFileWriter with this object as listener and the state as tag.
     */
    public final void openDestFile(DownloadState state) throws StopRequest {
        File file = FileUtils2.toFile(state.path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ioe) {
                if (SdkCore.debugEnabled) {
                    Logger.logErrorWithException("DmDownloadThread", "CREATE FILE ERROR", ioe);
                }
                throw new StopRequest(3, "create new file error");
            }
        } else if (state.resumeOffset == 0) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException ioe) {
                throw new StopRequest(3, "create new file error");
            }
        }

        try {
            state.outputStream = new BufferedFileWriter(file, BUFFER_SIZE, state.resumeOffset, this, state);
        } catch (FileNotFoundException e) {
            throw new StopRequest(3, "create new file error");
        } catch (Exception e2) {
            throw new StopRequest(3, "seek file error");
        }

        // Starting from 0, the digest seeded from task.md5Bytes in run() is reset, so the hash
        // covers only bytes written from here on.
        if (state.resumeOffset == 0) {
            state.digest.safeReset();
        }
    }

    /**
     * Persists only the fields that differ from the task: path, total size, the resume offset as
     * currentBytes and the file info as its query string; nothing is sent when all match.
     * state.fileName must be set before this call.
     */
    public final void updateDownloadInfo(DownloadState state) {
        ContentValues values = new ContentValues();
        if (!state.fileName.equals(this.task.path)) {
            this.task.path = state.fileName;
            values.put("path", this.task.path);
        }

        if (this.task.totalBytes != state.totalBytes) {
            this.task.totalBytes = state.totalBytes;
            values.put("totalbytes", Long.valueOf(this.task.totalBytes));
        }

        if (this.task.currentBytes != state.resumeOffset) {
            this.task.currentBytes = state.resumeOffset;
            values.put("currentbytes", Long.valueOf(this.task.currentBytes));
        }

        if (!Objects.equals(this.task.httpFileInfo, state.fileInfo)) {
            this.task.httpFileInfo = state.fileInfo;
            values.put("etag", this.task.httpFileInfo.toQueryString());
        }

        if (values.size() > 0) {
            this.callback.updateTask(this.task, values, false);
        }

    }

    /**
     * Writes len bytes from b into the open writer; an I/O error is reported as code 2 when less
     * than 131072 bytes are free, otherwise as code 3.
     */
    public final void writeChunk(DownloadState state, byte[] b, int len) throws StopRequest {
        try {
            state.outputStream.write(b, 0, len);
        } catch (IOException e) {
            if (DmHelpers.getAvailableSpace(this.task.path) < 131072) {
                throw new StopRequest(2, "insufficient space while writing destination file", e);
            }

            throw new StopRequest(3, new StringBuilder("while writing destination file: ")
                    .append(e.toString()).toString(), e);
        }
    }
}
