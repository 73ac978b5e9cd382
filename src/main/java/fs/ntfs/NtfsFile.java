/*
 * Implements UsbFile for an NTFS regular file, with every stream or access object built on a
 * native handle from openHandle. Reads need the file to exist, while writes create it on demand.
 * Output streams first position or cut the handle, then wrap it in FileOutputAdapter. Input
 * streams wrap the handle in SeekableFileInputStream, and random access wraps it in FsFileAdapter.
 */
package fs.ntfs;

import garvator.RandomAccessStream;
import garvator.FsFileAdapter;
import fs.vfs.SeekableFileInputStream;
import fs.vfs.FileOutputAdapter;
import app.fileio.FileAccess;

import com.brivanix.fs.UsbFile;
import com.brivanix.fs.jni.FileStat;
import com.brivanix.fs.jni.NTFS;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class NtfsFile extends NtfsEntry implements UsbFile {
    public NtfsFile(NTFS ntfs, NtfsPath ntfsPath) {
        super(ntfs, ntfsPath);
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return new SeekableFileInputStream(openHandle(UsbFile.AccessMode.Read));
    }

    @Override
    public long getSize() throws IOException {
        // Throws if the file does not exist.
        FileStat stat = this.path.getStat();
        return Objects.requireNonNull(stat).size;
    }

    @Override
    public FileAccess openAccess(UsbFile.AccessMode mode) throws IOException {
        return new FsFileAdapter(openHandle(mode));
    }

    @Override
    public OutputStream openOutputStream(boolean append) throws IOException {
        RandomAccessStream handle = openHandle(UsbFile.AccessMode.Write);
        // If seeking or truncating fails, the handle is closed and a new IOException is thrown, so
        // the caller never receives a half-prepared stream. The casts rely on openHandle returning
        // an NtfsHandle.
        try {
            // Append seeks to the current length so writes extend the file; otherwise the file is
            // cut to zero bytes before writing.
            if (append) {
                NtfsHandle ntfsHandle = (NtfsHandle) handle;
                ntfsHandle.seek(ntfsHandle.length());
            } else {
                ((NtfsHandle) handle).truncate(0L);
            }
        } catch (IOException e) {
            ((NtfsHandle) handle).close();
            throw new IOException("Failed truncate file");
        }
        return new FileOutputAdapter(handle);
    }

    @Override
    public OutputStream openOutputAt(long offset) throws IOException {
        RandomAccessStream handle = openHandle(UsbFile.AccessMode.Write);
        try {
            NtfsHandle ntfsHandle = (NtfsHandle) handle;
            // Truncating at offset and then seeking there makes writes replace everything from
            // offset onward. For a 100-byte file and offset 40, the file shrinks to 40 bytes and
            // writing starts at byte 40.
            ntfsHandle.truncate(offset);
            ntfsHandle.seek(offset);
        } catch (IOException e) {
            ((NtfsHandle) handle).close();
            throw new IOException("Failed truncate file");
        }
        return new FileOutputAdapter(handle);
    }

    @Override
    public void delete() throws IOException {
        synchronized (this.fs.lock) {
            int result = this.fs.delete(this.path.path);
            if (result != 0) {
                throw new IOException("Delete failed. Error code = " + result);
            }
        }
    }

    /**
     * Locks both this object and the shared fs.lock, so stat, create and open run as one step with
     * no other fs.lock holder in between.
     */
    public final synchronized RandomAccessStream openHandle(UsbFile.AccessMode mode) throws IOException {
        synchronized (this.fs.lock) {
            FileStat stat = this.path.getStat();
            if (mode == UsbFile.AccessMode.Read && stat == null) {
                throw new FileNotFoundException();
            }
            // Missing file is created when opened for writing
            if (stat == null) {
                // After makeFile succeeds, the file is checked again, and a node that is still
                // missing is reported as an error.
                int result = this.fs.makeFile(this.path.path);
                if (result != 0) {
                    throw new IOException("Failed creating file. Error code = " + result);
                } else if (this.path.getStat() == null) {
                    throw new IOException("File node is null");
                }
            }
            long handle = this.fs.openFile(this.path.path);
            // A zero handle means the binding could not open the file. A new NtfsHandle starts at
            // position 0 with the requested mode.
            if (handle == 0) {
                throw new IOException("Failed getting file handle");
            }
            return new NtfsHandle(this.fs, handle, 0L, mode);
        }
    }
}
