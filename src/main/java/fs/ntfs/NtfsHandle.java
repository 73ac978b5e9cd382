package fs.ntfs;

import com.brivanix.fs.UsbFile;
import com.brivanix.fs.jni.NTFS;

import garvator.RandomAccessStream;

import java.io.IOException;

/**
 * An open native NTFS file. The position is kept here and passed to each native read and write
 * as the vcn argument.
 */
public class NtfsHandle implements RandomAccessStream {
    public final NTFS fs;
    public long handle;
    public long position;
    public final UsbFile.AccessMode mode;

    public NtfsHandle(NTFS fs, long handle, long position, UsbFile.AccessMode mode) {
        this.fs = fs;
        this.handle = handle;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public void seek(long pos) {
        position = pos;
    }

    @Override
    public long length() throws IOException {
        synchronized (fs.lock) {
            long size = fs.getSize(handle);
            if (size < 0) {
                throw new IOException("getSize failed. Error code = " + size);
            }
            return size;
        }
    }

    public void truncate(long newSize) throws IOException {
        synchronized (fs.lock) {
            int result = fs.truncate(handle, newSize);
            if (result != 0) {
                throw new IOException("truncate failed. Error code = " + result);
            }
        }
    }

    @Override
    public void setLength(long newLength) throws IOException {
        truncate(newLength);
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
    }

    /** Returns -1 at the end of the file. */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        synchronized (fs.lock) {
            int n = fs.read(handle, buffer, length, offset, position);
            if (n < 0) {
                throw new IOException("read failed. Error code = " + n);
            }
            if (n == 0) {
                return -1;
            }
            position += n;
            return n;
        }
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        if (mode != UsbFile.AccessMode.Write) {
            throw new IOException("file is open for reading");
        }
        synchronized (fs.lock) {
            int n = fs.write(handle, buffer, length, offset, position);
            if (n != length) {
                throw new IOException("write failed. Error code = " + n);
            }
            position += n;
        }
    }

    @Override
    public void flush() throws IOException {
        synchronized (fs.lock) {
            fs.flush(handle);
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (fs.lock) {
            if (handle != 0) {
                fs.closeFile(handle);
                handle = 0;
            }
        }
    }
}
