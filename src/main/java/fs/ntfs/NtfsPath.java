/*
 * Names one node on an NTFS volume by its path string and answers existence and type questions by
 * asking the binding for attributes. It is also the FsNode form of a child in directory listings.
 * It converts into an NtfsFile or NtfsDirectory wrapper that shares the NTFS instance held in
 * fileSystem.
 */
package fs.ntfs;

import garvator.FsDirectory;
import garvator.FsNode;
import fs.vfs.AbstractFileEntry;

import com.brivanix.fs.UsbFile;
import com.brivanix.fs.jni.FileStat;
import com.brivanix.fs.jni.NTFS;

import java.io.IOException;

public class NtfsPath extends AbstractFileEntry implements FsNode {
    public final String path;

    public NtfsPath(NTFS fs, String path) {
        super(fs);
        this.path = path;
    }

    @Override
    public FsDirectory asDirectory() throws IOException {
        // No type check is made here, so the caller must already know the node is a directory.
        return new NtfsDirectory((NTFS) this.fileSystem, this);
    }

    /** Returns the node's attributes, or null if it does not exist. */
    public FileStat getStat() throws IOException {
        NTFS fs = (NTFS) this.fileSystem;
        synchronized (fs.lock) {
            FileStat stat = new FileStat();
            int result = fs.getAttr(stat, this.path);
            // A result of -2 is the only code mapped to a missing node; any other nonzero result
            // throws.
            if (result == -2) {
                return null;
            }
            if (result != 0) {
                throw new IOException("getAttr failed. Error code = " + result);
            }
            return stat;
        }
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public boolean exists() throws IOException {
        return getStat() != null;
    }

    @Override
    public boolean isFile() throws IOException {
        FileStat stat = getStat();
        // A missing node and a directory both give false.
        return stat != null && !stat.isDir;
    }

    @Override
    public UsbFile asUsbFile() throws IOException {
        return new NtfsFile((NTFS) this.fileSystem, this);
    }
}
