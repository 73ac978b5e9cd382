package com.zalneren.garvator.fat;

import app.fileio.FileAccess;

import com.brivanix.fs.UsbFile;
import com.brivanix.fs.jni.FATFS;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import fs.vfs.FileOutputAdapter;
import fs.vfs.SeekableFileInputStream;
import garvator.FsFileAdapter;
import garvator.RandomAccessStream;

/**
 * File node on a FAT volume; opening for write creates the file if it is missing.
 */
public class FatUsbFile extends FatEntry implements UsbFile {
    public FatUsbFile(FATFS fs, FatFile file) {
        super(fs, file);
    }

    @Override
    public FileAccess openAccess(AccessMode mode) throws IOException {
        return new FsFileAdapter(openHandle(mode));
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return new SeekableFileInputStream(openHandle(AccessMode.Read));
    }

    @Override
    public OutputStream openOutputStream(boolean append) throws IOException {
        Handle handle = openHandle(AccessMode.Write);
        try {
            if (append) {
                handle.seek(handle.length());
            } else {
                handle.setLength(0);
            }
        } catch (IOException e) {
            handle.close();
            throw e;
        }
        return new FileOutputAdapter(handle);
    }

    @Override
    public OutputStream openOutputAt(long offset) throws IOException {
        Handle handle = openHandle(AccessMode.Write);
        try {
            handle.setLength(offset);
            handle.seek(offset);
        } catch (IOException e) {
            handle.close();
            throw e;
        }
        return new FileOutputAdapter(handle);
    }

    @Override
    public long getSize() throws IOException {
        return Objects.requireNonNull(file.stat()).size;
    }

    @Override
    public void delete() throws IOException {
        synchronized (fs.lock) {
            int result = fs.delete(file.path);
            if (result != 0) {
                throw new IOException("Delete failed. Error code = " + result);
            }
        }
    }

    public final Handle openHandle(AccessMode mode) throws IOException {
        synchronized (fs.lock) {
            if (file.stat() == null) {
                if (mode == AccessMode.Read) {
                    throw new FileNotFoundException(file.path);
                }
                int result = fs.makeFile(file.path);
                if (result != 0) {
                    throw new IOException("Failed creating file. Error code = " + result);
                }
            }
            long h = fs.openFile(file.path);
            if (h == 0) {
                throw new IOException("Failed getting file handle");
            }
            return new Handle(fs, h);
        }
    }

    /**
     * An open native file: the position is kept here and handed to the native seek before each
     * read or write.
     */
    public static class Handle implements RandomAccessStream {
        public final FATFS fs;
        public long h;
        public long position;

        public Handle(FATFS fs, long h) {
            this.fs = fs;
            this.h = h;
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
                long size = fs.getSize(h);
                if (size < 0) {
                    throw new IOException("getSize failed. Error code = " + size);
                }
                return size;
            }
        }

        @Override
        public void setLength(long newLength) throws IOException {
            synchronized (fs.lock) {
                int result = fs.truncate(h, newLength);
                if (result != 0) {
                    throw new IOException("truncate failed. Error code = " + result);
                }
            }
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
                fs.seek(h, position);
                int n = fs.read(h, buffer, length, offset);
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
            synchronized (fs.lock) {
                fs.seek(h, position);
                int n = fs.write(h, buffer, length, offset);
                if (n != length) {
                    throw new IOException("write failed. Error code = " + n);
                }
                position += n;
            }
        }

        @Override
        public void flush() throws IOException {
            synchronized (fs.lock) {
                fs.flush(h);
            }
        }

        @Override
        public void close() throws IOException {
            synchronized (fs.lock) {
                if (h != 0) {
                    fs.closeFile(h);
                    h = 0;
                }
            }
        }
    }
}
