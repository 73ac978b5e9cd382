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
import app.server.protocol.FspResponse;
import app.server.protocol.HeaderBuilder;
import app.server.store.FileSeqStore;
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
      if (req.type != FspRequest.TYPE_FETCH) {
          ResponseWriter.sendStatus("HTTP/1.1 501 Not Implemented", out);
          return;
      }
      FileRecord fr = FileUtils2.findRecord(SdkCore.appContext, req.userId, req.fileName, req.dir);
      if (fr == null || fr.id < 0) {
          ResponseWriter.sendStatus("HTTP/1.1 404 Not Found ", out);
          return;
      }
      fr.hash = Thread.currentThread().getId();
      fr.stream = this;
      this.transfer = new TransferProgress(resolver);
      this.transfer.item = fr;
      this.transfer.bytesDone = fr.modified;
      this.request = req;
      this.output = new BufferedOutputStream(out);
      HeaderBuilder headerBuilder = new HeaderBuilder();
      headerBuilder.buffer.append("HTTP/1.1 200 OK");
      headerBuilder.buffer.append("\r\n");
      headerBuilder.addHeader("FSP-Version", "2");
      try {
          headerBuilder.finish();
          byte[] b = headerBuilder.toString().getBytes();
          out.write(b);
          out.flush();
      } catch (IOException ex) {
          // ignore
      }
      if (!req.hasFileSeq) {
          DataSource dataSource = FileUtils2.openDownloadSource(this.request, this.transfer.item);
          FspResponse response = new FspResponse();
          response.kind = 2;
          response.status = 404;
          if (dataSource.open()) {
              this.transfer.notifyPaused();
              this.transfer.setState(9);
              dataSource.skip(this.request.rangeStart);
              this.transfer.setSize(this.request.rangeStart);
              this.transfer.notifyProgress(true);
              FspResponse headResponse = new FspResponse();
              headResponse.kind = 0;
              headResponse.mode = 0;
              headResponse.rangeStart = this.request.rangeStart;
              headResponse.name = this.transfer.item.name;
              headResponse.length = dataSource.available();
              headResponse.fileInfo = dataSource.fileInfo();
              OutputStream headOut = this.output;
              String headText = headResponse.format();
              try {
                  FileUtils2.writeString(headOut, headText);
              } catch (IOException ex) {

              }
              if (sendStream(dataSource, dataSource.available())) {
                  response.status = 0;
                  this.transfer.setState(0);
                  OutputStream os = this.output;
                  String sResp = response.format();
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
              String sResp = response.format();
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
          String path = FileUtils2.resolvePath(this.request.fileName);
          int seq = this.request.fileSeq;
          // set once the last page was sent, or when there is no valid sequence to send
          boolean finished = true;
          if (seq >= 1) {
              finished = false;
              boolean first = true;
              long recordId = this.transfer.item.id;
              try {
                  while (!this.closed) {
                      List<FileSeqStore.Entry> items = FileSeqStore.queryAfter(context, recordId, seq);
                      for (FileSeqStore.Entry item : items) {
                          if (this.closed) {
                              break;
                          }
                          long offset = 0;
                          seq = item.getFileSeq();
                          if (first) {
                              first = false;
                              if (seq == this.request.fileSeq) {
                                  offset = this.request.rangeStart;
                              }
                          }
                          this.transfer.setSize(offset+ item.id);
                          this.transfer.item.fileSeq = seq - 1;
                          this.transfer.notifyProgress(true);
                          FspResponse response = buildEntry(seq, item, path);
                          response.position = recordId;
                          DataSource dataSource = null;
                          if (TransferItems.isVirtualPath(item.path)) {
                              dataSource = new ByteArraySource(item.data);
                          } else if (!FileUtils2.toFile(item.path).isDirectory()) {
                              dataSource = new FileDataSource(item.path);
                          }
                          if (dataSource != null) {
                              if (dataSource.open()) {
                                  dataSource.skip(offset);
                                  response.mode = 0;
                                  response.length = dataSource.available();
                                  response.rangeStart = offset;
                                  response.lastModified = dataSource.lastModified();
                              } else {
                                  response.mode = 2;
                              }
                          } else {
                              response.empty = true;
                              response.mode = 0;
                          }
                          FileUtils2.writeString(this.output, response.format());
                          if (dataSource != null && response.length > 0 && !sendStream(dataSource, response.length)) {
                              throw new Exception("send error");
                          }
                          if (dataSource != null) {
                              try {
                                  dataSource.close();

                              } catch (IOException ex) {

                              }
                          }
                      }
                      if (FileSeqStore.isLast(items.size())) {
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
          if (finished) {
              FspResponse response = new FspResponse();
              response.kind = 2;
              response.status = 0;
              OutputStream os = this.output;
              String sResp = response.format();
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

    public final FspResponse buildEntry(int seq, FileSeqStore.Entry item, String dirPath) {
        FspResponse el = new FspResponse();
        el.kind = 0;
        if (item.data != null) {
            el.name = File.separator + item.name;
        } else if (TextUtils.isEmpty(dirPath)) {
            el.name = File.separator + item.name;
        } else {
            String itemPath = FileUtils2.resolvePath(item.path);
            String name = itemPath.substring(dirPath.length());
            if (!name.startsWith(File.separator)) {
                name = StringUtils2.concat(File.separator, name);
            }
            el.name = name;
        }
        el.fileSeq = seq;
        el.category = item.category;
        el.fileId = item.id;
        return el;
    }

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
