/*
 * Random-access file interface: subclasses supply length, resizing, absolute seek and ranged
 * reads, and the array reads here build on the ranged read.
 */
package app.fileio;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;

public abstract class FileAccess implements Closeable {
    public abstract long length() throws IOException;
    public abstract void setLength(long newLength) throws IOException;
    public abstract long seek(long position) throws IOException;
    public abstract int read(byte[] buffer, int offset, int byteCount) throws IOException;
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }
    /**
     * Repeats read at advancing offsets until byteCount bytes are filled, throwing EOFException if
     * the source reports end of data first.
     */
    public final void readFully(byte[] buffer, int offset, int byteCount) throws IOException {
        int total = 0;
        do {
            int nread = read(buffer, offset + total, byteCount - total);
            if (nread < 0) {
                throw new EOFException();
            }
            total += nread;
        } while (total < byteCount);
    }
}
