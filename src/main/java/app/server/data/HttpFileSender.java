/*
 * Streams requested data to a client over a raw HTTP-style output stream, either as one file with
 * optional byte ranges or, when the request carries a file sequence, as a batch of entries each
 * sent as a JSON header followed by its bytes. serve drives both paths, reporting state and
 * progress through a TransferProgress created per call. copyBytes moves the body bytes for both
 * paths. The cancelled flag that close raises is polled between records and between chunks, so a
 * stop takes effect at the next check rather than mid-write.
 */
package app.server.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.file2.FileUtils2;
import app.transfer.SdkCore;
import app.util.Logger;
import app.transfer.model.Config;
import app.protocol.Fsp2FileHeader;
import app.protocol.HttpHeaderBuilder;
import app.transfer.media.TransferItems;
import app.transfer2.BatLog;

import com.brivanix.transfer.protocol.HttpFileInfo;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFileSender implements Closeable {
    public ResourceSource session;
    /**
     * Only set by close; the batch loop and copyBytes poll it and stop at their next check.
     */
    public boolean cancelled;
    /**
     * Replaced on every serve call; holds the transfer record, byte counters and state reported to
     * listeners.
     */
    public TransferProgress writer;
    public FspRequest task;
    /**
     * Buffered wrapper over the caller's stream, so header writes flush explicitly and copyBytes
     * flushes after its loop.
     */
    public OutputStream out;

    public HttpFileSender(ResourceSource session) {
        this.session = session;
    }

    /**
     * Writes the status line, headers and body for one request. Both branches report state 9 while
     * sending, then 0 on success or 8 on failure, before cancelling the writer.
     */
    public void serve(FspRequest task, OutputStream stream) {
        writer = new TransferProgress(session);
        this.task = task;
        this.out = new BufferedOutputStream(stream);

        // Only type 1 looks up a stored record; a missing record or negative id ends the request
        // with 404. For other types writer.item stays null.
        if (task.type == 1) {
            FileRecord rs = FileUtils2.findRecord(SdkCore.appContext, this.task.userId, task.fileName, task.dir);
            if (rs == null || rs.id < 0) {
                ResponseWriter.sendStatus("HTTP/1.1 404 Not Found ", out);
                return;
            }
            // Tags the record with the serving thread's id and this sender, and seeds the byte
            // counter from the record's modified value.
            rs.hash = Thread.currentThread().getId();
            rs.stream = this;
            writer.item = rs;
            writer.bytesDone = rs.modified;
        }

        boolean isDir = false;
        // The sequence path needs a record (so only type 1 can reach the 200 reply) and a
        // downloader version of at least 2; otherwise 404. It always returns at the end of this
        // block.
        if (task.hasFileSeq) {
            if (writer.item == null) {
                ResponseWriter.sendStatus("HTTP/1.1 404 Not Found ", out);
            } else if (this.task.downloaderVersion < 2) {
                ResponseWriter.sendStatus("HTTP/1.1 404 Not Found ", out);
            } else {
                Context appContext = SdkCore.appContext;
                HttpHeaderBuilder builder = new HttpHeaderBuilder();
                // No Content-Length is sent because the body is an open-ended run of JSON headers
                // and raw bytes ending with a dirend object.
                builder.buffer.append("HTTP/1.1 200 OK");
                builder.buffer.append("\r\n");
                builder.addHeader("uploader_version", "2");
                try {
                    builder.endHeaders();
                    String header = builder.toString();
                    out.write(header.getBytes());
                    out.flush();
                } catch (IOException ignored) {
                }
                writer.notifyPaused();
                writer.setState(9);
                writer.notifyProgress(true);
                // Absolute path of the requested name; buildEntry strips this prefix to build each
                // entry's relative name.
                String folder = FileUtils2.toFile(this.task.fileName).getAbsolutePath();
                int offsetPos = task.fileSeq;
                // A sequence below 1 skips streaming and sends only the dirend marker.
                if (offsetPos >= 1) {
                    long batchId = writer.item.id;
                    long offset = 0;
                    try {
                        boolean first = true;
                        // Pages through the batch records, streaming each entry after its JSON header
                        while (!cancelled) {
                            // Each query fetches one page of batch records starting at offsetPos.
                            ArrayList<BatLog.FileRecord> records = (ArrayList<BatLog.FileRecord>) BatLog.queryRecords(appContext, batchId, offsetPos);
                            for (BatLog.FileRecord record : records) {
                                if (cancelled) {
                                    break;
                                }
                                // offsetPos follows the latest sub index so the next page resumes
                                // after it.
                                offsetPos = record.getSubIndex();
                                // Only the first record may resume mid-file. With fileSeq 3 and
                                // rangeStart 1000, a first record with sub index 3 skips 1000
                                // bytes. Any other first index starts at 0.
                                if (first) {
                                    if (offsetPos == this.task.fileSeq) {
                                        offset = this.task.rangeStart;
                                    }
                                    first = false;
                                }
                                this.writer.setSize(record.pos + offset);
                                // The record's sequence is stored as one less than the sub index
                                // being sent.
                                writer.item.fileSeq = offsetPos - 1;
                                writer.notifyProgress(true);
                                DataSource dg = null;
                                // Virtual paths are served from in-memory vdata; directories get
                                // no source, which buildEntry turns into a directory entry.
                                if (TransferItems.isVirtualPath(record.path)) {
                                    dg = new ByteArraySource(record.vdata);
                                } else if (!FileUtils2.toFile(record.path).isDirectory()) {
                                    dg = new FileDataSource(record.path);
                                }
                                if (dg != null) {
                                    // A record whose source fails to open is closed and skipped
                                    // without a header, and the pending resume offset is dropped.
                                    if (!dg.open()) {
                                        try {
                                            dg.close();
                                        } catch (IOException ignored) {
                                        }
                                        offset = 0;
                                        continue;
                                    }
                                    // Skipping happens before buildEntry, so the header's length
                                    // comes from available() after the skip.
                                    dg.skip(offset);
                                }
                                Fsp2FileHeader fi = buildEntry(offsetPos, record, dg, folder);
                                fi.pid = batchId;
                                FileUtils2.writeString(this.out, fi.toLegacyJson());
                                offset = 0;
                                // Copies exactly the bytes still available; a short copy throws,
                                // ending the batch without the dirend marker.
                                if (dg != null && dg.available() > 0 && !copyBytes(dg, dg.available())) {
                                    // copy fail
                                    throw new Exception("send error");
                                }
                                if (dg != null) {
                                    try {
                                        dg.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                            // When isWithinBatchLimit accepts the page size, the batch counts as
                            // finished; otherwise the next page is queried.
                            if (!cancelled && BatLog.isWithinBatchLimit(records.size())) {
                                isDir = true;
                                break;
                            }
                            offsetPos += 1;
                            offset = 0;
                        }
                    } catch (Exception e) {
                        if (SdkCore.debugEnabled) {
                            Logger.logError("FSP1", " send ex " + e);
                        }
                    }
                } else {
                    isDir = true;
                }
                // The dirend object tells the receiver no more entries follow.
                if (isDir) {
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("dirend", 1);
                    } catch (JSONException ignored) {
                    }
                    String res = jo.toString();
                    try {
                        FileUtils2.writeString(out, res);
                    } catch (IOException ignored) {
                    }
                    writer.setState(0);
                } else {
                    writer.setState(8);
                }
                writer.notifyProgress(true);
                writer.cancel();

            }
            return;
        }

        // Single-file path; for types other than 1, writer.item is null here.
        DataSource ds = FileUtils2.openSource(this.task, writer.item);
        if (ds.open()) {
            writer.notifyPaused();
            writer.setState(9);
            String mime = this.task.contentType;
            long length;
            int code;
            long rangeStart = 0;
            long rangeEnd = 0;
            length = ds.contentLength();
            long lastModified = ds.lastModified();
            HttpFileInfo fileInfo = ds.fileInfo();
            // A range is honoured only for a positive length. A negative rangeEnd means
            // open-ended. For example, length 5000, rangeStart 1000 and rangeEnd -1 give bytes
            // 1000-4999/5000 and a Content-Length of 4000.
            if (this.task.ranged && length > 0) {
                code = 206;
                rangeStart = this.task.rangeStart;
                if ((rangeEnd = this.task.rangeEnd) < 0) {
                    rangeEnd = length - 1;
                }
            } else {
                code = 200;
            }

            HttpHeaderBuilder builder = new HttpHeaderBuilder();
            if (code == 200) {
                builder.buffer.append("HTTP/1.1 200 OK");
                builder.buffer.append("\r\n");
                builder.addHeader("Accept-Ranges", "bytes");
                // A length of -1 means unknown, so Content-Length is left out.
                if (length > -1) {
                    builder.addHeader("Content-Length", String.valueOf(length));
                }
            } else {
                builder.buffer.append("HTTP/1.1 206 Partial Content");
                builder.buffer.append("\r\n");
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                builder.addHeader("Content-Range", String.format(Locale.ENGLISH, "bytes %d-%d/%d",
                        rangeStart, rangeEnd, length));
                builder.addHeader("Content-Length", String.valueOf(rangeEnd - rangeStart + 1));
            }
            if (lastModified != 0) {
                builder.addHeader("X-MT", String.valueOf(lastModified));
            }
            if (fileInfo != null) {
                builder.addHeader("X-File-Info", fileInfo.toQueryString());
            }
            builder.addHeader("Content-Type", mime);

            try {
                builder.endHeaders();
                String header = builder.toString();
                out.write(header.getBytes());
                out.flush();
            } catch (IOException ignored) {
            }
            // After skipping to the range start, progress is reset to that offset so counting
            // resumes from there.
            ds.skip(code == 200 ? 0 : rangeStart);
            writer.setSize(code == 200 ? 0 : rangeStart);
            writer.notifyProgress(true);
            // Type 2 requests broadcast flag 0 at start, then flag 1 with status 0 on success or
            // 20 on failure.
            if (this.task.type == 2) {
                Intent intent = new Intent(Config.debugTag);
                intent.putExtra("flag", 0);
                SdkCore.appContext.sendBroadcast(intent);
            }
            if (SdkCore.debugEnabled) {
                Logger.logDebug("sender", "send " + this.task.type + " - " + this.task.fileName);
            }
            // With an unknown length of -1 on a 200 reply, nothing is copied and copyBytes returns
            // false, so state 8 follows.
            boolean success = copyBytes(ds, code != 200 ? rangeEnd - rangeStart + 1 : length);
            if (success) {
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("sender", "send success");
                }
                writer.setState(0);
                if (this.task.type == 2) {
                    Intent intent = new Intent(Config.debugTag);
                    intent.putExtra("flag", 1);
                    intent.putExtra("status", 0);
                    SdkCore.appContext.sendBroadcast(intent);
                }
            } else {
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("sender", "send fail");
                }
                writer.setState(8);
                if (this.task.type == 2) {
                    Intent intent = new Intent(Config.debugTag);
                    intent.putExtra("flag", 1);
                    intent.putExtra("status", 20);
                    SdkCore.appContext.sendBroadcast(intent);
                }
            }
            try {
                ds.close();
            } catch (IOException ignored) {
            }
            writer.notifyProgress(true);
            writer.cancel();
        } else {
            // A source that cannot be opened gets a 404 and no progress updates.
            ResponseWriter.sendStatus("HTTP/1.1 404 Not Found ", this.out);
        }

    }

    @Override
    public void close() {
        // Only raises the flag; the stream stays open and the running serve stops at its next
        // check.
        cancelled = true;
    }

    /**
     * Builds the JSON header for one batch entry. A null source marks a directory; otherwise
     * length and mtime come from the open source. Virtual entries are named by title. Real files
     * are named relative to folder with a leading separator, e.g. folder /sdcard/A and path
     * /sdcard/A/b/c.txt give /b/c.txt.
     */
    public final Fsp2FileHeader buildEntry(int seq, BatLog.FileRecord record, DataSource dg, String folder) {
        Fsp2FileHeader fi = new Fsp2FileHeader();
        if (dg == null) {
            fi.isDir = true;
        } else {
            fi.fileLength = dg.available();
            fi.mtime = dg.lastModified();
        }
        if (record.vdata != null) {
            fi.fileName = File.separator + record.title;
        } else {
            if (!TextUtils.isEmpty(folder)) {
                String rel = FileUtils2.toFile(record.path).getAbsolutePath().substring(folder.length());
                if (!rel.startsWith(File.separator)) {
                    fi.fileName = File.separator + rel;
                } else {
                    fi.fileName = rel;
                }
            } else {
                fi.fileName = File.separator + record.title;
            }
        }
        fi.fileSeq = seq;
        fi.data = record.json;
        fi.headerType = 0;
        fi.fileSizeFlag = 0;
        return fi;
    }

    /**
     * Copies up to remain bytes in 128 KiB chunks, counting each chunk into the progress writer.
     * It returns true only when remain reaches zero. Cancellation, a negative remain or any
     * exception returns false.
     */
    public final boolean copyBytes(DataSource ds, long remain) {
        int read = 0;
        final byte[] bytes = new byte[128 * 1024];
        int size = bytes.length;
        boolean success = false;
        try {
            while (!cancelled && remain > 0) {
                // The cast is within int range because the count never exceeds the buffer size.
                read = ds.read(bytes, 0, (int) (size > remain ? remain : size));
                // End of stream zeroes remain, so a source shorter than expected still reports
                // success.
                if (read < 0) {
                    remain = 0;
                    break;
                }
                out.write(bytes, 0, read);
                remain = remain - read;
                writer.addBytes(read);
            }
            out.flush();
            success = remain == 0;
        } catch (Exception ignored) {
        }
        return success;
    }
}
