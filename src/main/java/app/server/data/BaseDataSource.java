/*
 * Shared base for sources backed by a single DataStream. A subclass's open assigns stream and
 * totalLength, and every read, skip, available and close call forwards to that stream. Before open
 * succeeds, or after close, the stream is null, so read returns -1 and available and skip return
 * 0.
 */
package app.server.data;

import com.brivanix.transfer.protocol.HttpFileInfo;

import java.io.IOException;

import app.text.StringUtils2;
import app.fileio.DataStream;

public abstract class BaseDataSource extends DataSource {

    public DataStream stream;
    public long totalLength;

    @Override
    public long contentLength() {
        return totalLength;
    }

    @Override
    public long lastModified() {
        return 0;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (stream != null) {
            return stream.read(buffer, offset, length);
        }
        return -1;
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        stream = null;
    }

    @Override
    public long available() {
        return stream != null ? stream.length() : 0;
    }

    @Override
    public long skip(long bytes) {
        if (stream != null) {
            try {
                return stream.skip(bytes);
            } catch (IOException e) {
                // A failed skip is reported as zero bytes skipped rather than thrown.
                return 0;
            }
        }
        return 0;
    }

    @Override
    public HttpFileInfo fileInfo() {
        HttpFileInfo httpFileInfo = new HttpFileInfo();
        // The etag is built from totalLength alone, e.g. "LEN:1024" for a 1024-byte source, so two
        // sources of equal length get the same etag.
        if (!httpFileInfo.containsKey("etag")) {
            String etag = StringUtils2.newBuilder("LEN:").append(totalLength).toString();
            httpFileInfo.put("etag", etag);
        }
        return httpFileInfo;
    }
}
