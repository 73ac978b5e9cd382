/*
 * An InputStream view of a RandomAccessStream that forwards reads, seek, position and length. Only
 * skip has logic of its own: it moves by seeking and clamps the move to the bytes left before the
 * end.
 */
package fs.vfs;

import garvator.ByteReader;
import garvator.RandomAccessStream;
import garvator.Seekable;

import java.io.IOException;
import java.io.InputStream;

public class SeekableFileInputStream extends InputStream implements ByteReader, Seekable {
    public final RandomAccessStream stream;

    public SeekableFileInputStream(RandomAccessStream blockDevice) {
        this.stream = blockDevice;
    }

    @Override
    public void seek(long offset) throws IOException {
        this.stream.seek(offset);
    }

    @Override
    public long getPosition() throws IOException {
        return this.stream.getPosition();
    }

    @Override
    public long length() throws IOException {
        return this.stream.length();
    }

    /**
     * Closes the wrapped stream as well.
     */
    @Override // java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
        this.stream.close();
    }

    @Override // java.io.InputStream
    public int read() throws IOException {
        return this.stream.read();
    }

    @Override // java.io.InputStream
    public long skip(long count) throws IOException {
        // Zero or negative counts skip nothing and return 0, as the InputStream contract allows.
        if (count <= 0) {
            return 0L;
        }
        long position = this.stream.getPosition();
        // Bytes left before the end; for example, length 100 at position 90 makes skip(50) seek to
        // 100 and return 10.
        long length = this.stream.length() - position;
        // At or past the end, nothing moves and 0 is returned.
        if (length <= 0) {
            return 0L;
        }
        if (count > length) {
            count = length;
        }
        this.stream.seek(position + count);
        return count;
    }

    @Override // java.io.InputStream
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Returns whatever count or end-of-stream value the wrapped stream reports.
        return this.stream.read(buffer, offset, length);
    }
}
