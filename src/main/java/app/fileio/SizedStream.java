/*
 * Wraps an InputStream with a count of bytes still expected, which length and available report and
 * which each read and skip lowers by the bytes actually consumed.
 */
package app.fileio;

import java.io.IOException;
import java.io.InputStream;

public class SizedStream extends DataStream {
    public InputStream input;
    public long remaining = 0;

    /**
     * Leaves input null and remaining 0; subclasses such as FileDataStream fill both fields.
     */
    public SizedStream() {
    }

    @Override
    public long length() {
        return remaining;
    }

    @Override
    public int available() throws IOException {
        return (int) remaining;
    }

    @Override
    public void close() throws IOException {
        input.close();
    }

    @Override
    public int read() throws IOException {
        int r = input.read();
        // End of stream zeroes the count even if fewer bytes arrived than the starting length
        // promised.
        if (r == -1) {
            remaining = 0;
        } else {
            remaining--;
        }
        return r;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipped = input.skip(byteCount);
        remaining -= skipped;
        return skipped;
    }

    public SizedStream(InputStream in, long length) {
        this.remaining = length;
        this.input = in;
    }

    @Override
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        int r = input.read(buffer, offset, byteCount);
        if (r == -1) {
            remaining = 0;
        } else {
            remaining -= r;
        }
        return r;
    }
}
