/*
 * Exposes an NTFS directory through the FsDirectory interface by calling the native NTFS binding
 * with paths built from the directory's own path. Each native call runs while holding the shared
 * fs.lock, and any nonzero integer result becomes an IOException. Creating, listing and removing
 * children all build a child's full path by appending a name to this.path.toPath(). The result is
 * then wrapped in a new NtfsPath, NtfsDirectory or NtfsFile that shares the same NTFS instance.
 */
package fs.ntfs;

import garvator.FsDirectory;
import garvator.FsNode;
import fs.vfs.VfsPath;

import com.brivanix.fs.UsbFile;
import com.brivanix.fs.jni.NTFS;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class NtfsDirectory extends NtfsEntry implements FsDirectory {
    public NtfsDirectory(NTFS ntfs, NtfsPath ntfsPath) {
        super(ntfs, ntfsPath);
    }

    @Override
    public long getSize() throws IOException {
        // Returns the file system's free space as reported by the binding; a negative value is
        // treated as failure instead of being passed on.
        synchronized (this.fs.lock) {
            long freeSpace = this.fs.getFreeSpace();
            if (freeSpace < 0) {
                throw new IOException("Failed getting free space");
            }
            return freeSpace;
        }
    }

    @Override
    public FsDirectory openDir(String name) throws IOException {
        // The child path is built outside the lock because it needs no native call. makeDir then
        // creates the directory, and a wrapper is returned only if that succeeds.
        String newPath = this.path.toPath().child(name).toString();
        synchronized (this.fs.lock) {
            int result = this.fs.makeDir(newPath);
            if (result != 0) {
                throw new IOException("Failed making directory. Error code = " + result);
            }
        }
        return new NtfsDirectory(this.fs, new NtfsPath(this.fs, newPath));
    }

    @Override
    public FsDirectory.DirectoryListing list() throws IOException {
        ArrayList<String> children = new ArrayList<>();
        synchronized (this.fs.lock) {
            // Child names are copied into a local list under the lock. The NtfsPath wrappers are
            // built after the lock is released, so the returned listing is a fixed snapshot and
            // its close has nothing to release.
            int result = this.fs.readDir(this.path.path, children);
            if (result != 0) {
                throw new IOException("readDir failed. Error code = " + result);
            }
        }
        ArrayList<FsNode> entries = new ArrayList<>();
        VfsPath pathName = this.path.toPath();
        for (String name : children) {
            entries.add(new NtfsPath(this.fs, pathName.child(name).toString()));
        }
        return new FsDirectory.DirectoryListing() {
            @Override
            public Iterator<FsNode> iterator() {
                return entries.iterator();
            }

            @Override
            public void close() throws IOException {
            }
        };
    }

    @Override
    public UsbFile openFile(String name) throws IOException {
        String newPath = this.path.toPath().child(name).toString();
        synchronized (this.fs.lock) {
            // makeFile creates the file before the NtfsFile wrapper is returned; a nonzero code
            // aborts with no wrapper.
            int result = this.fs.makeFile(newPath);
            if (result != 0) {
                throw new IOException("Failed making directory. Error code = " + result);
            }
        }
        return new NtfsFile(this.fs, new NtfsPath(this.fs, newPath));
    }

    @Override
    public void delete() throws IOException {
        synchronized (this.fs.lock) {
            // rmdir is given this directory's own path, not a child path.
            int result = this.fs.rmdir(this.path.path);
            if (result != 0) {
                throw new IOException("Delete failed. Error code = " + result);
            }
        }
    }
}
