/*
 * An OutputStream view of a RandomAccessStream that forwards every call unchanged, adding
 * position, seek and length through the ByteWriter and Seekable interfaces. Writes land at the
 * stream's current position, so a seek moves where the next write goes.
 */
package fs.vfs;

import garvator.ByteWriter;
import garvator.RandomAccessStream;
import garvator.Seekable;

import java.io.IOException;
import java.io.OutputStream;

public class FileOutputAdapter extends OutputStream implements ByteWriter, Seekable {
    public final RandomAccessStream stream;

    public FileOutputAdapter(RandomAccessStream blockDevice) throws IOException {
        this.stream = blockDevice;
    }

    @Override
    public long getPosition() throws IOException {
        return this.stream.getPosition();
    }

    @Override
    public void seek(long pos) throws IOException {
        this.stream.seek(pos);
    }

    @Override
    public long length() throws IOException {
        return this.stream.length();
    }

    /**
     * Closes the wrapped stream too, not just this adapter.
     */
    @Override // java.io.OutputStream, java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
        this.stream.close();
    }

    @Override // java.io.OutputStream, java.io.Flushable
    public void flush() throws IOException {
        this.stream.flush();
    }

    @Override // java.io.OutputStream
    public void write(int value) throws IOException {
        this.stream.write(value);
    }

    /**
     * Forwarding the bulk write avoids OutputStream's default loop of single-byte writes.
     */
    @Override // java.io.OutputStream
    public void write(byte[] buffer, int offset, int length) throws IOException {
        this.stream.write(buffer, offset, length);
    }
}
