/*
 * Serves one fetch request over an already-open connection. handle looks up the requested record
 * and writes a 200 status with FSP-Version 2. It then streams either a single file as a JSON
 * header plus its bytes, or, when a file sequence is given, paged BatLog entries, each a JSON
 * header with an optional body. Both paths end with a status trailer. close only sets a flag that
 * the send loops poll, so another thread can stop a transfer between chunks; the record's stream
 * field is pointed at this session.
 */
package app.server.fsp;

import android.content.Context;
import android.text.TextUtils;

import app.server.data.ByteArraySource;
import app.server.data.DataSource;
import app.server.data.FileDataSource;
import app.server.data.FileRecord;
import app.server.data.FspRequest;
import app.server.data.ResourceSource;
import app.server.data.ResponseWriter;
import app.server.data.TransferProgress;
import app.protocol.Fsp2FileHeader;
import app.protocol.HttpHeaderBuilder;
import app.transfer2.BatLog;
import app.transfer.SdkCore;
import app.transfer.media.TransferItems;
import app.util.Logger;

import app.text.StringUtils2;
import app.file2.FileUtils2;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/** One FSP web session: serves a GET request from a connected client. */
public class FspSession implements Closeable {

    public FspRequest request;
    public OutputStream output;
    public TransferProgress transfer;
    public ResourceSource resolver;
    public boolean closed;

    public FspSession(ResourceSource resolver) {
      this.resolver = resolver;
    }

    public void handle(final FspRequest req, OutputStream out) {
      // Only fetch requests are served; every other type gets a bare 501 status and nothing else.
      if (req.type != FspRequest.TYPE_FETCH) {
          ResponseWriter.sendStatus("HTTP/1.1 501 Not Implemented", out);
          return;
      }
      FileRecord fr = FileUtils2.findRecord(SdkCore.appContext, req.userId, req.fileName, req.dir);
      if (fr == null || fr.id < 0) {
          ResponseWriter.sendStatus("HTTP/1.1 404 Not Found ", out);
          return;
      }
      // FileRecord equality uses only hash, so records handled on the same thread compare equal.
      fr.hash = Thread.currentThread().getId();
      fr.stream = this;
      this.transfer = new TransferProgress(resolver);
      this.transfer.item = fr;
      this.transfer.bytesDone = fr.modified;
      this.request = req;
      // The status block below is written to the raw stream and flushed first, so it reaches the
      // client before anything buffered through output.
      this.output = new BufferedOutputStream(out);
      HttpHeaderBuilder headerBuilder = new HttpHeaderBuilder();
      headerBuilder.buffer.append("HTTP/1.1 200 OK");
      headerBuilder.buffer.append("\r\n");
      headerBuilder.addHeader("FSP-Version", "2");
      try {
          headerBuilder.endHeaders();
          byte[] b = headerBuilder.toString().getBytes();
          out.write(b);
          out.flush();
      } catch (IOException ex) {
          // ignore
      }
      if (!req.hasFileSeq) {
          DataSource dataSource = FileUtils2.openSource(this.request, this.transfer.item);
          Fsp2FileHeader response = new Fsp2FileHeader();
          response.headerType = 2;
          // Starts as a 404 trailer and is changed to 0 only after the whole body has been sent.
          response.statusCode = 404;
          if (dataSource.open()) {
              this.transfer.notifyPaused();
              this.transfer.setState(9);
              // Skips to the requested start, so the header's fileLength is read from available()
              // after the skip, while baseOffset carries rangeStart.
              dataSource.skip(this.request.rangeStart);
              this.transfer.setSize(this.request.rangeStart);
              this.transfer.notifyProgress(true);
              Fsp2FileHeader headResponse = new Fsp2FileHeader();
              headResponse.headerType = 0;
              headResponse.fileSizeFlag = 0;
              headResponse.baseOffset = this.request.rangeStart;
              headResponse.fileName = this.transfer.item.name;
              headResponse.fileLength = dataSource.available();
              headResponse.httpInfo = dataSource.fileInfo();
              OutputStream headOut = this.output;
              String headText = headResponse.toJsonV2();
              try {
                  FileUtils2.writeString(headOut, headText);
              } catch (IOException ex) {

              }
              // On a failed or closed send no trailer is written and the state becomes 8; if the
              // source cannot be opened, only the 404 trailer is sent.
              if (sendStream(dataSource, dataSource.available())) {
                  response.statusCode = 0;
                  this.transfer.setState(0);
                  OutputStream os = this.output;
                  String sResp = response.toJsonV2();
                  try {
                        FileUtils2.writeString(os,sResp);
                  } catch (IOException ex) {

                  }
              } else {
                  this.transfer.setState(8);
              }
              this.transfer.notifyProgress(true);
              this.transfer.cancel();
          } else {
              OutputStream os = this.output;
              String sResp = response.toJsonV2();
              try {
                  FileUtils2.writeString(os,sResp);
              } catch (IOException ex) {

              }
          }
          try {
              dataSource.close();
          } catch (IOException ex) {

          }
      } else {
          this.transfer.notifyPaused();
          this.transfer.setState(9);
          this.transfer.notifyProgress(true);
          Context context = SdkCore.appContext;
          String path = FileUtils2.toFile(this.request.fileName).getAbsolutePath();
          int seq = this.request.fileSeq;
          // set once the last page was sent, or when there is no valid sequence to send
          boolean finished = true;
          // A sequence below 1 sends nothing but the success trailer.
          if (seq >= 1) {
              finished = false;
              boolean first = true;
              long recordId = this.transfer.item.id;
              try {
                  while (!this.closed) {
                      // Fetches the page of entries starting at seq. seq then takes the last
                      // returned entry's sub-index and is incremented, so a page ending at 7 makes
                      // the next query start at 8.
                      List<BatLog.FileRecord> items = BatLog.queryRecords(context, recordId, seq);
                      for (BatLog.FileRecord item : items) {
                          if (this.closed) {
                              break;
                          }
                          long offset = 0;
                          seq = item.getSubIndex();
                          // Only the first entry can resume mid-file: if its sub-index equals the
                          // requested fileSeq, it starts at rangeStart, and otherwise every entry
                          // starts at 0. For fileSeq 3 and rangeStart 100, entry 3 resumes at byte
                          // 100.
                          if (first) {
                              first = false;
                              if (seq == this.request.fileSeq) {
                                  offset = this.request.rangeStart;
                              }
                          }
                          this.transfer.setSize(offset + item.pos);
                          this.transfer.item.fileSeq = seq - 1;
                          this.transfer.notifyProgress(true);
                          Fsp2FileHeader response = buildEntry(seq, item, path);
                          response.pid = recordId;
                          DataSource dataSource = null;
                          // Virtual paths are served from the entry's in-memory vdata and regular
                          // files from disk; a directory gets no source and is sent as an isDir
                          // header without a body.
                          if (TransferItems.isVirtualPath(item.path)) {
                              dataSource = new ByteArraySource(item.vdata);
                          } else if (!FileUtils2.toFile(item.path).isDirectory()) {
                              dataSource = new FileDataSource(item.path);
                          }
                          if (dataSource != null) {
                              if (dataSource.open()) {
                                  dataSource.skip(offset);
                                  response.fileSizeFlag = 0;
                                  response.fileLength = dataSource.available();
                                  response.baseOffset = offset;
                                  response.mtime = dataSource.lastModified();
                              } else {
                                  // A source that will not open is still announced, marked with
                                  // fileSizeFlag 2.
                                  response.fileSizeFlag = 2;
                              }
                          } else {
                              response.isDir = true;
                              response.fileSizeFlag = 0;
                          }
                          FileUtils2.writeString(this.output, response.toJsonV2());
                          // A body is sent only for a positive length, so an empty file sends just
                          // its header; a failed send throws to leave the loop with finished still
                          // false.
                          if (dataSource != null && response.fileLength > 0 && !sendStream(dataSource, response.fileLength)) {
                              throw new Exception("send error");
                          }
                          if (dataSource != null) {
                              try {
                                  dataSource.close();

                              } catch (IOException ex) {

                              }
                          }
                      }
                      // The loop stops when BatLog.isWithinBatchLimit accepts the page size;
                      // otherwise the next page is queried. A close or an exception ends it with
                      // finished still false.
                      if (BatLog.isWithinBatchLimit(items.size())) {
                          finished = true;
                          break;
                      }
                      seq++;
                  }
              } catch (Exception e) {
                  if (SdkCore.debugEnabled) {
                      Logger.logError("FSP2", " send ex " + e);
                  }
              }
          }
          // Only a completed sequence sends the status-0 trailer; a closed or failed one ends with
          // state 8 and no trailer.
          if (finished) {
              Fsp2FileHeader response = new Fsp2FileHeader();
              response.headerType = 2;
              response.statusCode = 0;
              OutputStream os = this.output;
              String sResp = response.toJsonV2();
              try {
                  FileUtils2.writeString(os, sResp);
              } catch (IOException ex) {

              }
              this.transfer.setState(0);
          } else {
              this.transfer.setState(8);
          }
          this.transfer.notifyProgress(true);
          this.transfer.cancel();
      }
    }

    @Override
    public void close() throws IOException {
        this.closed = true;
    }

    /**
     * Names an entry relative to dirPath by cutting dirPath's length off the entry's absolute
     * path, so dirPath "/sdcard/A" and path "/sdcard/A/b/c.txt" give "/b/c.txt". Virtual entries
     * and an empty dirPath use the separator plus the title instead. The cut relies on the entry
     * lying under dirPath.
     */
    public final Fsp2FileHeader buildEntry(int seq, BatLog.FileRecord item, String dirPath) {
        Fsp2FileHeader el = new Fsp2FileHeader();
        el.headerType = 0;
        if (item.vdata != null) {
            el.fileName = File.separator + item.title;
        } else if (TextUtils.isEmpty(dirPath)) {
            el.fileName = File.separator + item.title;
        } else {
            String itemPath = FileUtils2.toFile(item.path).getAbsolutePath();
            String name = itemPath.substring(dirPath.length());
            if (!name.startsWith(File.separator)) {
                name = StringUtils2.concat(File.separator, name);
            }
            el.fileName = name;
        }
        el.fileSeq = seq;
        el.data = item.json;
        el.offsetSize = item.pos;
        return el;
    }

    /**
     * Copies up to length bytes in 128 KiB chunks, with the last chunk shrinking to what remains,
     * so 300 KiB goes as 128, 128 and 44. Each chunk is added to the transfer's byte count, and
     * the output is flushed at the end. It returns false if the session is closed midway or on any
     * exception.
     */
    public final boolean sendStream(DataSource dataSource, long length) {
        boolean success = false;
        byte[] buf = new byte[128 * 1024];
        int bufLen = 128 * 1024;
        try {
            while (!this.closed && length > 0) {
                bufLen = (int) Math.min(bufLen, length);
                int readLen = dataSource.read(buf, 0, bufLen);
                if (readLen < 0) {
                    length = 0;
                    break;
                }
                this.output.write(buf, 0, readLen);
                length -= readLen;
                this.transfer.addBytes(readLen);
            }
            this.output.flush();
            if (length == 0) {
                success = true;
            }
        } catch (Exception ex) {
            // ignore
        }
        return success;
    }
}
