/*
 * Serves an in-memory byte array. setBytes wraps it in a ByteArrayInputStream and records its
 * size, and reads and skips advance that stream's position. open does nothing, so the bytes must
 * be set before reading, and close leaves the stream as it is.
 */
package app.server.data;

import com.brivanix.transfer.protocol.HttpFileInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import app.text.StringUtils2;

public class ByteArraySource extends DataSource {
    public ByteArrayInputStream buffer;
    public int size;

    public ByteArraySource(byte[] bytes) {
        setBytes(bytes);
    }

    public ByteArraySource() {
    }

    public void setBytes(byte[] bytes) {
        if (bytes != null) {
            buffer = new ByteArrayInputStream(bytes);
        } else {
            // Null input becomes an empty stream, so size is 0 and the first read returns -1.
            buffer = new ByteArrayInputStream(new byte[0]);
        }
        // Taken once, before any read, so size stays the full length while available shrinks as
        // data is read or skipped.
        size = buffer.available();
    }

    public boolean open() {
        return true;
    }

    public long contentLength() {
        return size;
    }

    public int read(byte[] buffer, int offset, int count) throws IOException {
        return this.buffer.read(buffer, offset, count);
    }

    public void close() throws IOException {
    }

    public long available() {
        return buffer.available();
    }

    public long skip(long bytes) {
        return buffer.skip(bytes);
    }

    public long lastModified() {
        return 0;
    }

    public HttpFileInfo fileInfo() {
        HttpFileInfo info = new HttpFileInfo();
        info.put("etag", StringUtils2.newBuilder("LEN:").append(size).toString());
        return info;
    }
}
