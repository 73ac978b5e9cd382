/*
 * Shared base for NTFS files and directories. It holds the NTFS binding and the node's NtfsPath,
 * and implements timestamps, naming and rename on top of them.
 */
package fs.ntfs;

import garvator.FsEntry;
import fs.vfs.VfsPath;

import com.brivanix.fs.jni.FileStat;
import com.brivanix.fs.jni.NTFS;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;

public abstract class NtfsEntry implements FsEntry {
    public final NTFS fs;
    public NtfsPath path;

    public NtfsEntry(NTFS fs, NtfsPath path) {
        this.fs = fs;
        this.path = path;
    }

    @Override
    public Date getModified() throws IOException {
        // The stat's mtime counts seconds and Date takes milliseconds, so it is multiplied by
        // 1000; an mtime of 5 becomes 5000 ms.
        FileStat stat = this.path.getStat();
        // Throws when the node is missing.
        return new Date(Objects.requireNonNull(stat).mtime * 1000);
    }

    @Override
    public void setModified(Date date) throws IOException {
        synchronized (this.fs.lock) {
            // The Date's millisecond value is passed straight to the binding.
            this.fs.updateTime(this.path.path, date.getTime());
        }
    }

    @Override
    public String getName() throws IOException {
        return this.path.toPath().getName();
    }

    @Override
    public void rename(String newName) throws IOException {
        VfsPath pathName = this.path.toPath();
        synchronized (this.fs.lock) {
            int result = this.fs.rename(pathName.toString(), newName);
            if (result != 0) {
                throw new IOException("Rename failed. Error code = " + result);
            }
        }
        // After a successful native rename, the stored path is replaced so later calls on this
        // entry use the new name.
        this.path = new NtfsPath(this.fs, newName);
    }
}
