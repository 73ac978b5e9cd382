/*
 * Implements FileAccess directly on a ParcelFileDescriptor through android.system.Os calls, so
 * length, resizing, seeking and reading all act on one descriptor and its shared file offset. Each
 * ErrnoException is rethrown as an IOException by throwErrno.
 */
package app.fileio;

import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.IOException;

public class ParcelFdSeekableInput extends FileAccess {
    public ParcelFileDescriptor pfd;

    public ParcelFdSeekableInput(ParcelFileDescriptor pfd) {
        this.pfd = pfd;
    }

    /**
     * Always throws, keeping the errno message and the original exception as cause; callers follow
     * it with throw null only so the compiler accepts the missing return value.
     */
    public static void throwErrno(ErrnoException e) throws IOException {
        IOException e2 = new IOException(e.getMessage());
        e2.initCause(e);
        throw e2;
    }

    @Override
    public long length() throws IOException {
        try {
            // Size comes from fstat on each call, so a change made by setLength is seen at once.
            StructStat stat = Os.fstat(pfd.getFileDescriptor());
            return stat.st_size;
        } catch (ErrnoException e) {
            throwErrno(e);
            throw null;
        }
    }

    @Override
    public void close() throws IOException {
        if (pfd != null) {
            pfd.close();
        }
    }

    @Override
    public void setLength(long newLength) throws IOException {
        // Negative lengths are rejected before the system call; ftruncate can both shrink and
        // extend the file.
        if (newLength < 0) {
            throw new IllegalArgumentException("newLength < 0");
        }
        try {
            Os.ftruncate(pfd.getFileDescriptor(), newLength);
        } catch (ErrnoException e) {
            throwErrno(e);
        }
    }

    @Override
    public long seek(long position) throws IOException {
        try {
            return Os.lseek(pfd.getFileDescriptor(), position, OsConstants.SEEK_SET);
        } catch (ErrnoException e) {
            throwErrno(e);
            throw null;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        try {
            // Reads at the descriptor's current offset, which seek sets.
            return Os.read(pfd.getFileDescriptor(), buffer, offset, byteCount);
        } catch (ErrnoException e) {
            throwErrno(e);
            throw null;
        }
    }
}
