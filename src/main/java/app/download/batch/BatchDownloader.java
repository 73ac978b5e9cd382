/*
 * Runs one batch download on its own thread: it sends a single GET, reads a stream of per-file
 * headers from the response, and writes each file's bytes to a temporary file that is then renamed
 * to a unique final name in the task folder. The constructor starts the worker. Its run method
 * works out where to resume, then calls sendRequest2, handleResponse and downloadFiles in that
 * order. Written bytes come back from BufferedFileWriter through onWrite into the task's counters
 * and MD5 state, and updateProgress pushes them to the callback. Any StopRequest ends the run with
 * that request's code passed to reportStatus, including pause, stop and cancel signalled through
 * the task's stopState.
 */
package app.download.batch;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.file2.FileUtils2;
import app.transfer2.BatLog;
import app.fileio.BufferedFileWriter;
import app.transfer.media.CloudCommand;
import app.protocol.Fsp2FileHeader;
import app.transfer.SdkCore;
import app.http.HttpClient;
import app.sdk.common.http.SimpleHttpClient;
import app.http.HttpRequest;
import app.download.batch.HttpResponse;
import app.util.Logger;
import com.brivanix.sdk.jni.DmMD5;
import com.brivanix.transfer.download.DmFileDownloader;
import com.brivanix.transfer.download.DmFileDownloader.StopRequest;
import com.brivanix.transfer.utils.DmHelpers;
import com.brivanix.transfer.utils.DmHelpers.GenerateSaveFileError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Random;

import org.json.JSONException;

// Downloads a batch of files sent in a single HTTP response, each file preceded by a header.
public class BatchDownloader implements Runnable, BufferedFileWriter.WriteListener {

    private static final String TAG = "DmBatchDownloader";
    /**
     * Read size for each network read; also the free-space threshold below which a write failure
     * is reported as out of space.
     */
    private static final int CHUNK_SIZE = 128 * 1024;
    public Context context;
    public DownloadTask task;
    public Thread worker;
    public TaskCallback callback;
    /**
     * Set by handleResponse from response headers, defaulting to 0 through parseIntOrDefault;
     * downloadFiles reads fspVersion to choose the resume offset.
     */
    public int uploaderVersion, fspVersion;

    /**
     * Per-run state created in run and shared with downloadFiles, onWrite and updateProgress;
     * fileSeq here is zero-based while header and request sequence numbers are one-based.
     */
    public static class DownloadState {
        public int fileSeq, bytesWritten, networkType;
        public long startOffset, lastBytes, lastTime;
        /**
         * Saved MD5 state for a partial file, restored into md5Digest when a resumed file starts
         * at a non-zero offset.
         */
        public byte[] savedMd5;
        public boolean isFresh; // whether the download starts from scratch
        public DmMD5 md5Digest;
        public int lastStatus;
        public BufferedFileWriter outputStream;
    }

    public BatchDownloader(Context context, DownloadTask task, TaskCallback callback) {
        this.context = context;
        this.task = task;
        this.callback = callback;
        // The thread starts inside the constructor, so every field run reads must be assigned
        // before this point.
        worker = new Thread(this, "batch-dl");
        worker.start();
    }

    @Override
    public void onWrite(Object tag, byte[] buffer, int off, int count) {
        // The tag is the DownloadState handed to the BufferedFileWriter in downloadFiles.
        DownloadState state = (DownloadState) tag;
        task.currentBytes += count;
        task.fileSeqBytes += count;
        // The value returned by safeUpdate is kept as the task's md5 bytes; run later hands it to
        // safeInit as savedMd5 so a resumed file continues the same digest.
        task.md5Bytes = state.md5Digest.safeUpdate(buffer, off, count);
        state.bytesWritten += count;

        updateProgress(state, false);
    }

    /**
     * Maps the task's stopState to a StopRequest: 5, set by pause, gives code 6; 1 gives 7; 4, set
     * by cancel, gives 20; any other value returns normally. It is also called inside catch
     * blocks, so an error caused by pause or cancel disconnecting the response is reported as that
     * stop instead of a network error.
     */
    public final void checkStopRequested() throws StopRequest {
        if (task.stopState == 5) {
            throw new StopRequest(6, "Stop by App");
        } else if (task.stopState == 1) {
            throw new StopRequest(7, "Pause by App");
        } else if (task.stopState == 4) {
            throw new StopRequest(20, "Cancel by App");
        }
    }

    public final void downloadFiles(HttpResponse response, DownloadState state) throws StopRequest {
        InputStream in = null;

        try {
            in = response.openStream();
        } catch (IllegalStateException e) {
            checkStopRequested();
            throw new StopRequest(4, "error when getContent()");
        } catch (IOException e) {
            checkStopRequested();
            throw new StopRequest(4, "error when getContent()");
        }

        File file = null;
        File outFile = null;
        while (true) {
            checkStopRequested();
            Fsp2FileHeader fh = null;
            try {
                // Each pass reads one header; the stream carries header, data, header, data and so
                // on, until a header of type 2.
                fh = FileUtils2.readFileHeader(in);
            } catch (IOException e) {
                checkStopRequested();
                throw new StopRequest(4, "file header broken");
            } catch (JSONException e) {
                checkStopRequested();
                throw new StopRequest(4, "file header broken");
            }

            // Type 2 ends the batch and must carry status 0; type 1 headers and entries with a
            // non-zero fileSizeFlag are skipped without reading any data.
            if (fh.headerType == 2) {
                // end
                if (fh.statusCode != 0) {
                    throw new StopRequest(4, "file header status != 0");
                }

                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                return;
            } else if (fh.headerType == 1) {
                continue;
            }

            if (fh.fileSizeFlag != 0) {
                continue;
            }

            // The header's fileSeq is one-based. When it matches the resume position, for example
            // header 3 with state.fileSeq 2, the digest continues from the saved state if writing
            // starts past zero. Any other file starts a fresh digest.
            if (fh.fileSeq - 1 == state.fileSeq) {
                // resume
                if (fspVersion < 2) {
                    // Below protocol version 2 the header's offset is replaced with the offset
                    // this side asked for in the Range header.
                    fh.baseOffset = state.startOffset;
                }
                if (fh.baseOffset > 0) {
                    state.md5Digest.safeInit(state.savedMd5);
                } else {
                    state.md5Digest.safeReset();
                }
            } else {
                state.md5Digest.safeReset();
            }

            // create file
            if (TextUtils.isEmpty(fh.fileName)) {
                throw new StopRequest(4, "file name is null");
            }
            // Drops everything up to and including the first slash; a name without a slash, where
            // indexOf gives -1, is kept whole.
            int pos = fh.fileName.indexOf("/"); // {1}/a/b/c ==>a/b/c
            String localFileName = fh.fileName.substring(pos + 1);
            // an audio batch's ".menu" entry is saved as a playlist
            if (task.mediaType == 1 && localFileName.equals(".menu")) {
                localFileName = "zapya_pl.m3u";
            }
            file = FileUtils2.toFile(task.path + File.separator + localFileName);
            try {
                // Rejects names that resolve outside the task folder, such as a name with ../
                // segments.
                if (!isWithin(FileUtils2.toFile(task.path), file)) {
                    throw new StopRequest(4, "file name out of download folder");
                }
            } catch (IOException e) {
                throw new StopRequest(4, "file name invalid");
            }

            String path = file.getAbsolutePath();
            ContentValues values = new ContentValues();
            // Records the current file and its starting bytes before any data arrives, so a later
            // run can find the file to resume; etag holds the local path, which DownloadTask reads
            // back as localPath for directory rows.
            task.fileSeqInt = fh.fileSeq - 1;
            task.fileSeqBytes = fh.baseOffset;
            task.localPath = path;

            values.put("fileseq_int", task.fileSeqInt);
            values.put("fileseq_currentbytes", fh.baseOffset);
            // The overall byte count becomes offsetSize plus baseOffset, for example 1000 + 200 =
            // 1200; a negative offsetSize leaves it unchanged.
            if (fh.offsetSize >= 0) {
                task.currentBytes = fh.offsetSize + fh.baseOffset;
                values.put("currentbytes", task.currentBytes);
            }
            values.put("etag", path);
            callback.updateTask(task, values, false);

            // Directory entries only need the folder created; an existing folder is kept as is and
            // no data is read.
            if (fh.isDir) {
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        throw new StopRequest(3,
                                "mkdirs false :" + file.getAbsolutePath());
                    }
                }
                continue;
            }

            // Data goes to a temporary path derived from the final name and the task, and the
            // writer is opened with baseOffset as its start position.
            outFile = FileUtils2.toFile(FileUtils2.getTempPath(file.getAbsolutePath(), task));

            try {
                state.outputStream = new BufferedFileWriter(
                        outFile, 128 * 1024, fh.baseOffset, this, state);
            } catch (FileNotFoundException e) {
                throw new StopRequest(3, e.toString());
            } catch (Exception e) {
                throw new StopRequest(3, e.toString());
            }

            long count = fh.fileLength;
            byte[] buffer = new byte[CHUNK_SIZE];

            int bytesRead;

            try {
                while (count > 0) {
                    checkStopRequested();

                    // Asks for at most one chunk per read; with 300 KiB left, the requests are
                    // 128, 128 and 44 KiB if each read fills its buffer.
                    bytesRead = (int) (count < CHUNK_SIZE ? count : CHUNK_SIZE);

                    try {
                        bytesRead = in.read(buffer, 0, bytesRead);
                    } catch (Exception e) {
                        Logger.logDebug(TAG, e.getMessage());
                        checkStopRequested();
                        throw new StopRequest(4, e.toString());
                    }
                    // The stream ending before count reaches 0 means the entry was cut short.
                    if (bytesRead < 0) {
                        checkStopRequested();
                        throw new StopRequest(
                                4,
                                "end error when read data from network");
                    }

                    count -= bytesRead;
                    try {
                        state.outputStream.write(buffer, 0, bytesRead);
                    } catch (IOException e) {
                        // A write error with less than one chunk of free space is reported as code
                        // 2, any other write error as code 3.
                        if (DmHelpers.getAvailableSpace(task.path) < CHUNK_SIZE) {
                            throw new StopRequest(2,
                                    "insufficient space while writing destination file");
                        } else {
                            throw new StopRequest(3, e.toString());
                        }
                    }
                }
            } finally {
                // Runs on success and on failure: closes the writer, nulls the field so run's
                // finally block gets null instead of this writer, and forces a final progress
                // write.
                FileUtils2.closeWriter(state.outputStream);
                state.outputStream = null;
                updateProgress(state, true);
            }

            // The digest covers every byte passed through onWrite for this file, on top of any
            // state restored before a resume.
            String md5String = DmMD5.byteHEX(state.md5Digest.safeDigest());
            // add md5 column
            ContentValues md5Values = new ContentValues();
            md5Values.put("md5", md5String);
            // The row ID combines the task row and the file's one-based sequence through makeCid.
            Uri taskFileUri = ContentUris.withAppendedId(BatLog.uri,
                    BatLog.makeCid(task.rowId, fh.fileSeq));
            // The callback must be a DownloadCallback here; otherwise the cast throws and run
            // reports status 6.
            DownloadCallback owner = (DownloadCallback) callback;
            // The MD5 row update is posted to the manager's handler rather than done on this
            // thread. When the header carries a non-zero pid, a report to the device is posted
            // there as well.
            owner.manager.handler.post(new MetadataUpdateTask(owner, md5Values, taskFileUri));
            if (fh.pid != 0) {
                owner.manager.handler.post(
                        new Md5ReportTask(owner, new CloudCommand(BatLog.makeCid(fh.pid, fh.fileSeq), md5String), task.device));
            }

            File savedFile;
            try {
                // A unique name is chosen so an existing file with the same name is not replaced.
                savedFile = FileUtils2.toFile(DmHelpers.makeUniqueFileName(file.getAbsolutePath()));
            } catch (GenerateSaveFileError e) {
                throw new StopRequest(3, e.toString());
            }

            if (outFile.renameTo(savedFile)) {
                // A zero mtime leaves the file's time as the rename left it; any error from
                // setLastModified is ignored.
                if (fh.mtime != 0) {
                    try {
                        savedFile.setLastModified(fh.mtime);
                    } catch (Throwable e) {
                    }
                }
                // Files of media types 1, 2 and 3 go to the media scanner, except the audio
                // batch's playlist file.
                if (task.mediaType == 1
                        || task.mediaType == 3
                        || task.mediaType == 2) {
                    if (!(task.mediaType == 1 && "zapya_pl.m3u"
                            .equals(savedFile.getName()))) {
                        MediaScanner.scanFile(savedFile.getAbsolutePath());
                    }
                }
            } else {
                // If the rename fails, the temp file is moved under a unique name into a backup
                // folder when one is given. It is deleted when there is no backup folder or when
                // that move also fails.
                String backupFolder = FileUtils2.getBackupFolder(savedFile.getAbsolutePath());
                if (!TextUtils.isEmpty(backupFolder)) {
                    File backupFile = new File(backupFolder, savedFile.getName());
                    try {
                        backupFile = FileUtils2.toFile(DmHelpers.makeUniqueFileName(backupFile.getAbsolutePath()));
                        if (!outFile.renameTo(backupFile)) {
                            outFile.delete();
                        }
                    } catch (GenerateSaveFileError e) {
                        outFile.delete();
                    }
                } else {
                    outFile.delete();
                }
            }
        }
    }

    /**
     * Compares canonical paths, so symbolic links and .. segments are resolved first. The
     * separator is appended before the prefix test, so with base /data/dl the path /data/dl2/x is
     * rejected, while /data/dl/x and /data/dl itself pass.
     */
    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * Code 20 finishes the task with no values. Every other code is written as the status, and 0
     * also stores an empty array as the MD5 state.
     */
    public final void reportStatus(int rt) {
        ContentValues values;
        if (rt == 20) {
            task.status = 20;
            callback.finishTask(task, 20, null);
        } else {
            values = new ContentValues();
            values.put("status", rt);
            if (rt == 0) {
                // reset md5
                values.put("md5", new byte[0]);
            }
            task.status = rt;
            callback.finishTask(task, rt, values);
        }
    }

    public final void handleResponse(HttpResponse response, DownloadState state) throws StopRequest {
        final int statusCode = response.responseCode;
        if (SdkCore.debugEnabled)
            Logger.logDebug(TAG, "response status code = " + statusCode);
        // Any status code of 300 or above stops the run with code 5.
        if (statusCode >= 300) {
            throw new StopRequest(
                    5,
                    "Response Status Code is " + statusCode);
        }
        // run only calls downloadFiles when either version is above 1; with both at 0 or 1 the
        // body is not read and the run still reports status 0.
        uploaderVersion = DmHelpers.parseIntOrDefault(response.getHeader("uploader_version"), 0);
        fspVersion = DmHelpers.parseIntOrDefault(response.getHeader("FSP-Version"), 0);
        if (SdkCore.debugEnabled) {
            Logger.logDebug(TAG, "uploaderVersion = " + uploaderVersion);
            Logger.logDebug(TAG, "fspVersion = " + fspVersion);
        }
        // A fresh download does not write into an existing folder; if task.path exists, a numbered
        // sibling is chosen. For /x/a.b the tries are /x/a-1.b, /x/a-2.b and so on. Without a dot
        // in the last segment the number goes at the end, as in /x/a-1.
        if (state.isFresh) {
            // try to get filename
            String localName = task.path;

            if (FileUtils2.toFile(localName).exists()) {
                int slashIdx = localName.lastIndexOf("/");
                // prefixName keeps its leading slash, so parentName plus prefixName rebuilds the
                // full path, and a dot found in it is at index 1 or later.
                String prefixName = localName.substring(slashIdx);
                String parentName = localName.substring(0, slashIdx);

                String suffixName = "";
                int dotIndex = prefixName.lastIndexOf(".");
                if (dotIndex > 0) {
                    suffixName = prefixName.substring(dotIndex);
                    prefixName = prefixName.substring(0, dotIndex);
                    localName = parentName + prefixName;
                }

                int sno = 1;
                String newName = localName + "-" + sno + suffixName;
                while (FileUtils2.toFile(newName).exists()) {
                    sno++;
                    newName = localName + "-" + sno + suffixName;
                }
                localName = newName;
            }

            if (SdkCore.debugEnabled)
                Logger.logDebug(TAG, "new local name = " + localName);
            File localFile = FileUtils2.toFile(localName);
            // The chosen name did not exist, so mkdirs returning false means the folder could not
            // be created.
            if (!localFile.mkdirs()) {
                throw new StopRequest(
                        3,
                        "mkdirs false " + localFile.getAbsolutePath());
            }

            // The new folder path and a zeroed byte count are saved so this run's files and later
            // runs use the renamed folder.
            task.path = localName;
            task.currentBytes = 0;
            ContentValues values = new ContentValues();
            values.put("path", task.path);
            values.put("currentbytes", 0);
            callback.updateTask(task, values, false);
        }
    }

    /**
     * Sends a progress row with status 9, byte counts, elapsed time and MD5 state to the callback.
     * Passing last as true forces a write; otherwise the checks compare against the percentage and
     * byte count kept in state from the previous write.
     */
    public final void updateProgress(DownloadState state, boolean last) {
        long now = System.currentTimeMillis();
        int progress = DmFileDownloader.percent(task.totalBytes, task.currentBytes);
        if (last
                || progress != state.lastStatus
                || task.currentBytes - state.lastBytes > 1024 * 4
                || task.currentBytes != state.lastBytes
                && now > 1500) {
            // elapsed starts from the stored value and grows by the time since the previous write,
            // so it accumulates across runs.
            task.elapsed += now - state.lastTime;
            ContentValues values = new ContentValues();
            values.put("currentbytes", task.currentBytes);
            values.put("elapse", task.elapsed);
            values.put("fileseq_currentbytes", task.fileSeqBytes);
            values.put("status", 9);
            values.put("md5", task.md5Bytes);
            callback.updateTask(task, values, true);
            state.lastStatus = progress;
            state.lastTime = now;
            state.lastBytes = task.currentBytes;
        }
    }

    /**
     * Builds the GET with the one-based file sequence, the version headers and, when resuming, a
     * Range header; for example, a startOffset of 65536 gives bytes=65536-.
     */
    public final HttpResponse sendRequest2(String url, DownloadState state, HttpClient client)
            throws StopRequest {
        HttpRequest request = new HttpRequest();
        request.url = url;
        if (SdkCore.debugEnabled)
            Logger.logDebug(TAG, "GET " + url);

        String fileSeq = String.valueOf(state.fileSeq + 1); // zero base
        request.headerMap.put("fileseq", fileSeq);

        request.headerMap.put("downloader_version", "2");
        request.headerMap.put("FSP-Version", "2");

        if (state.startOffset > 0)
            request.headerMap.put("Range", "bytes=" + state.startOffset + "-");

        String ua = DmHelpers.getClientIdParam();
        request.headerMap.put("User-Agent", ua);

        try {
            HttpResponse response = (HttpResponse) client.connect(request);
            // Kept on the task so pause and cancel can disconnect it from another thread and
            // unblock a pending read.
            task.currentResponse = response;

            if (SdkCore.debugEnabled)
                Logger.logDebug(TAG, "sendRequest() ok");
            return response;
        } catch (IOException e) {
            // An IOException caused by that disconnect is reported as the matching stop; otherwise
            // it becomes code 5.
            checkStopRequested();
            throw new StopRequest(5,
                    "error when send request");
        } catch (URISyntaxException e) {
            throw new StopRequest(6,
                    "error when send request");
        }
    }

    @Override
    public void run() {
        // Registers the task with the callback and broadcasts action 0 before any work; action 1
        // follows at the end.
        callback.enqueue(task);

        task.broadcastStatus(0);
        Random random = DmHelpers.random;
        DownloadState state = new DownloadState();
        HttpClient client = null;
        HttpResponse response = null;
        state.md5Digest = new DmMD5();
        state.lastBytes = 0;
        state.lastTime = System.currentTimeMillis();
        state.lastStatus = 0;
        state.networkType = task.checkNetworkState();

        // A negative byte count or a missing task folder starts over from file 0. Otherwise the
        // run resumes at the stored file sequence. If that file's final path exists, it moves on
        // to the next file. If only the temp file exists, it restarts at the smaller of the stored
        // per-file bytes and the temp file's length; for example, 5000 stored with a 4096-byte
        // temp file gives 4096.
        if (task.currentBytes < 0) {
            state.fileSeq = 0;
            state.startOffset = 0;
            state.isFresh = true;
        } else {
            if (!FileUtils2.toFile(task.path).exists()) {
                state.fileSeq = 0;
                state.startOffset = 0;
                state.isFresh = true;
            } else {
                state.fileSeq = task.fileSeqInt;
                state.isFresh = false;
                state.startOffset = 0;

                // check whether part file exists
                if (!TextUtils.isEmpty(task.localPath)) {
                    if (FileUtils2.toFile(task.localPath).exists()) {
                        state.fileSeq++;
                    } else {
                        File partFile = FileUtils2.toFile(FileUtils2.getTempPath(task.localPath, task));
                        if (partFile.exists()) {
                            state.savedMd5 = task.md5Bytes;
                            if (task.fileSeqBytes < partFile.length()) {
                                state.startOffset = task.fileSeqBytes;
                            } else {
                                state.startOffset = partFile.length();
                            }
                        }
                    }
                }
            }
        }

        // cancel device record
        String device = task.device;
        SdkCore engine = SdkCore.instance;
        if (engine != null) {
            engine.engine.listeners.dispatch(device);
        }

        // prepare client
        client = new SimpleHttpClient();
        // Connect and read timeouts of 10 seconds, in milliseconds.
        client.connectTimeout = 10000;
        client.readTimeout = 10000;
        try {
            response = sendRequest2(DmHelpers.replaceHostInUrl(task.url), state, client);

            handleResponse(response, state);
            if (uploaderVersion > 1 || fspVersion > 1) {
                downloadFiles(response, state);
            }

            // report status
            reportStatus(0);
        } catch (StopRequest e) {
            // A StopRequest reports its own code; any other throwable reports 6.
            reportStatus(e.code);
        } catch (Throwable t) {
            reportStatus(6);
        } finally {
            // Cleanup runs on every path: it disconnects, resets the digest and closes any writer
            // a failed step left open.
            if (response != null) {
                response.disconnect();
            }
            state.md5Digest.safeReset();
            FileUtils2.closeWriter(state.outputStream);
        }
        // Bytes written in this run are reported as traffic, in one slot for network type 1 and
        // another for type 3; other types and a zero count report nothing.
        int net = state.bytesWritten;
        if (net != 0) {
            if (state.networkType == 1) {
                FileUtils2.reportTraffic(context, 0, 0, 0, net, 0, 0);
            } else if (state.networkType == 3) {
                FileUtils2.reportTraffic(context, 0, 0, 0, 0, 0, net);
            }
        }
        task.broadcastStatus(1);
        task.running = false;
    }

}
