/*
 * Presents a file or directory on an attached USB volume as a java.io.File, so that code written
 * for File can work on paths of the form the constructor parses. The constructor splits the path
 * into a device id and a path on the device. It finds that device's file system in VolumeManager's
 * device list and resolves an FsNode for the entry and for its parent. Most queries then call
 * refresh(), which turns the node into either a UsbFile or an FsDirectory once and caches it. File
 * operations delegate to those handles and report failures as false, 0 or null instead of
 * throwing.
 */
package com.brivanix.transfer.usb;

import android.util.Log;

import garvator.FileSystem;
import garvator.FsDirectory;
import garvator.FsNode;
import app.usb.StorageVolumeInfo;
import app.usb.VolumeManager;

import com.brivanix.fs.UsbFile;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DmUsbFile extends File {
    /**
     * The string given to the constructor; getPath, getAbsolutePath and getCanonicalPath all
     * return it unchanged.
     */
    public final String path;
    public FileSystem fileSystem;
    public FsNode entry;
    public FsNode parentEntry;
    /**
     * Holds "usb:", the separator and the device id, e.g. "usb:/3"; it is put before
     * device-relative node paths to build the paths of the parent and of children.
     */
    public String rootPath;
    public String name;
    /**
     * At most one of file and directory is set, and only by refresh(); both null means not yet
     * resolved, missing, or failed.
     */
    public UsbFile file;
    public FsDirectory directory;

    /**
     * Resolves entry into a file or directory handle the first time the entry exists. Once either
     * handle is set, later calls return at once, so the cached type is kept until delete() clears
     * it. A missing entry or an IOException leaves both null, so the next call tries again.
     */
    public final void refresh() {
        if (entry == null || directory != null || file != null) {
            return;
        }
        try {
            if (entry.exists()) {
                if (entry.isFile()) {
                    file = entry.asUsbFile();
                } else {
                    directory = entry.asDirectory();
                }
            }

        } catch (IOException e) {
        }
    }

    public DmUsbFile(String path, FsNode nodeHint) {
        // The superclass gets an empty path; each path method used here is overridden to work from
        // the fields below instead.
        super("");
        this.path = path;
        rootPath = "";
        name = "";
        // path format: usb:<sep><deviceId>[<sep><path on the device>]
        if (path.startsWith("usb:")) {
            int i = path.indexOf(File.separatorChar);
            if (i < 0) {
                return;
            }
            FileSystem fs = null;
            // For "usb:/3/Music/a.mp3" with '/' as separator, i is 4 and n is 6, so deviceId is 3,
            // p is "/Music/a.mp3", rootPath is "usb:/3" and name is "a.mp3"; for "usb:/3", n
            // becomes the length, p is the separator and name is empty.
            int n = path.indexOf(File.separatorChar, i + 1);
            if (n < 0) {
                n = path.length();
            }
            int deviceId = 0;
            if (n > i && n > 0) {
                // A device id segment that is not a decimal number makes parseInt throw
                // NumberFormatException, which leaves the constructor.
                deviceId = Integer.parseInt(path.substring(i + 1, n));
            }
            String p = (n > 0 && n < path.length()) ? path.substring(n) : File.separator;
            rootPath = "usb:" + File.separator + deviceId;
            i = p.lastIndexOf(File.separatorChar);
            if (i >= 0) {
                name = p.substring(i + 1);
            }
            VolumeManager vm = VolumeManager.getInstance();
            // Reads the device list under the VolumeManager lock; the first volume with a matching
            // id supplies the file system, and with no match fileSystem stays null.
            synchronized (vm) {
                for (StorageVolumeInfo svi : vm.usbDevices) {
                    if (deviceId != svi.deviceId) {
                        continue;
                    }
                    fs = svi.fileSystem;
                    break;
                }
            }
            fileSystem = fs;
            if (fileSystem == null) {
                return;
            }
            try {
                // A node passed in, as listFiles does for each child, skips the getChild lookup by
                // path; an IOException leaves entry and parentEntry as they were.
                if (nodeHint != null) {
                    entry = nodeHint;
                } else {
                    entry = fileSystem.getChild(p);
                }
                parentEntry = entry.getParent();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public boolean canExecute() {
        return false;
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public boolean canWrite() {
        // Reports only whether a volume was found, not any permission of the entry itself.
        return fileSystem != null;
    }

    /**
     * Creates name as a file in the parent directory, only when refresh() found nothing and the
     * parent node is known; IOExceptions from asDirectory or openFile propagate. The file field
     * stays unset until a later refresh().
     */
    @Override
    public boolean createNewFile() throws IOException {
        refresh();
        if (file != null || directory != null || parentEntry == null) {
            return false;
        }
        FsDirectory d = parentEntry.asDirectory();
        d.openFile(name);
        return true;
    }

    /**
     * Deletes whichever handle refresh() produced and clears both, so the next refresh() looks
     * again; with neither handle it still returns true, and an IOException returns false.
     */
    @Override
    public boolean delete() {
        refresh();
        try {
            if (file != null) {
                file.delete();
            }
            if (directory != null) {
                directory.delete();
            }
        } catch (IOException e) {
            return false;
        }
        file = null;
        directory = null;
        return true;
    }

    /**
     * Asks the node on each call instead of using the cached handles, so it reflects changes made
     * after refresh().
     */
    @Override
    public boolean exists() {
        try {
            if (entry != null) {
                return entry.exists();
            }
        } catch (IOException e) {
        }
        return false;
    }

    @Override
    public String getAbsolutePath() {
        return path;
    }

    @Override
    public File getAbsoluteFile() {
        return this;
    }

    @Override
    public String getCanonicalPath() {
        return path;
    }

    @Override
    public File getCanonicalFile() {
        return this;
    }

    @Override
    public long getFreeSpace() {
        // Both free and total space come from getSize() on the root directory. The result is 0
        // when there is no volume or the call throws.
        if (fileSystem != null) {
            try {
                FsDirectory d = fileSystem.getRoot().asDirectory();
                return d.getSize();
            } catch (IOException e) {
            }
        }
        return 0;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParent() {
        if (parentEntry != null) {
            // Built from the parent node's device path, e.g. "usb:/3" plus "/Music"; null when the
            // constructor resolved no parent.
            return rootPath + parentEntry.getPath();
        }
        return null;
    }

    @Override
    public File getParentFile() {
        if (parentEntry != null) {
            // The new object runs the full constructor with no node hint, so the volume lookup and
            // getChild happen again.
            return new DmUsbFile(getParent(), null);
        }
        return null;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getTotalSpace() {
        if (fileSystem != null) {
            try {
                FsDirectory d = fileSystem.getRoot().asDirectory();
                return d.getSize();
            } catch (IOException e) {
            }
        }
        return 0;
    }

    @Override
    public long getUsableSpace() {
        return getFreeSpace();
    }

    @Override
    public boolean isAbsolute() {
        return true;
    }

    @Override
    public boolean isDirectory() {
        // Like isFile, this depends on refresh(), so a missing or unresolved entry is neither a
        // file nor a directory.
        refresh();
        return directory != null;
    }

    @Override
    public boolean isFile() {
        refresh();
        return file != null;
    }

    @Override
    public boolean isHidden() {
        // Only a leading dot in the name counts as hidden.
        return name.startsWith(".");
    }

    /**
     * Milliseconds from whichever handle exists; 0 for a missing entry or on IOException.
     */
    @Override
    public long lastModified() {
        refresh();
        try {
            if (file != null) {
                return file.getModified().getTime();
            } else if (directory != null) {
                return directory.getModified().getTime();
            }
        } catch (IOException e) {
        }
        return 0;
    }

    /**
     * Directories and missing entries have length 0, as do files whose size read throws.
     */
    @Override
    public long length() {
        refresh();
        if (file != null) {
            try {
                return file.getSize();
            } catch (IOException e) {
            }
        }
        return 0;
    }

    /**
     * Each child's name is the last segment of its device path, and "." and ".." are dropped.
     * Returns null when this is not a directory or the listing throws.
     */
    @Override
    public String[] list() {
        refresh();
        if (directory != null) {
            try {
                FsDirectory.DirectoryListing dirs = directory.list();
                Iterator<FsNode> iter = dirs.iterator();
                List<String> files = new ArrayList<>();
                while (iter.hasNext()) {
                    FsNode d = iter.next();
                    String p = d.getPath();
                    String name;
                    int i = p.lastIndexOf(File.separatorChar);
                    if (i >= 0) {
                        name = p.substring(i + 1);
                    } else {
                        name = "";
                    }
                    if (!".".equals(name) && !"..".equals(name)) {
                        files.add(name);
                    }
                }
                dirs.close();
                return files.toArray(new String[files.size()]);
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * Unlike list(), always returns an array, which is empty when this is not a directory or
     * listing fails. Each child is built from rootPath plus its device path, with its node passed
     * as the hint.
     */
    @Override
    public File[] listFiles() {
        refresh();
        List<File> files = new ArrayList<>();
        FsDirectory d = directory;
        if (d != null) {
            FsDirectory.DirectoryListing dirs = null;
            try {
                dirs = d.list();
                String name;
                for (FsNode child : dirs) {
                    String p = child.getPath();
                    int i = p.lastIndexOf(File.separatorChar);
                    if (i >= 0) {
                        name = p.substring(i + 1);
                    } else {
                        name = "";
                    }
                    if (".".equals(name) || "..".equals(name)) {
                        continue;
                    }
                    DmUsbFile fd = new DmUsbFile(rootPath + child.getPath(), child);
                    files.add(fd);
                }
            } catch (IOException e) {
            } finally {
                // The listing is closed in finally, also after an IOException partway through, and
                // a failure to close is ignored.
                if (dirs != null) {
                    try {
                        dirs.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return files.toArray(new DmUsbFile[0]);
    }

    @Override
    public File[] listFiles(FilenameFilter filter) {
        File[] files = listFiles();
        if (files == null) {
            return null;
        }
        List<File> ret = new ArrayList<>();
        for (File f : files) {
            if (filter == null || filter.accept(this, f.getName())) {
                ret.add(f);
            }
        }
        return ret.toArray(new File[0]);
    }

    @Override
    public File[] listFiles(FileFilter filter) {
        File[] files = listFiles();
        if (files == null) {
            return null;
        }
        List<File> ret = new ArrayList<>();
        for (File f : files) {
            if (filter == null || filter.accept(f)) {
                ret.add(f);
            }
        }
        return ret.toArray(new File[0]);
    }

    /**
     * Creates only the last level, in the parent directory, under the same conditions as
     * createNewFile; an IOException returns false.
     */
    @Override
    public boolean mkdir() {
        refresh();
        if (file != null || directory != null || parentEntry == null) {
            return false;
        }
        try {
            FsDirectory d = parentEntry.asDirectory();
            d.openDir(name);
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Collects ancestors from parentEntry upward while they do not exist, inserting each at the
     * front so the list runs top-down. It then creates them in that order from the first existing
     * ancestor and finally creates name in parentEntry. Example: with "/a" and "/a/b" missing and
     * the root present, dirs is [a, b], so the root opens "a", a opens "b", and b opens name. With
     * no existing ancestor, or on any exception, it returns false.
     */
    @Override
    public boolean mkdirs() {
        refresh();
        if (file != null || directory != null || parentEntry == null) {
            return false;
        }
        try {
            FsNode e = parentEntry;
            List<FsDirectory> dirs = new ArrayList<>();
            while (e != null && !e.exists()) {
                dirs.add(0, e.asDirectory());
                e = e.getParent();
            }
            if (e != null) {
                FsDirectory d = e.asDirectory();
                for (FsDirectory dt : dirs) {
                    d.openDir(dt.getName());
                    d = dt;
                }
                if (parentEntry != null) {
                    d = parentEntry.asDirectory();
                    d.openDir(name);
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean renameTo(File dest) {
        if (dest instanceof DmUsbFile) {
            DmUsbFile f = (DmUsbFile) dest;
            try {
                if (entry != null && f.entry != null && f.fileSystem == fileSystem) {
                    refresh();
                    if (file != null) {
                        file.rename(f.entry.getPath());
                    } else if (directory != null) {
                        directory.rename(f.entry.getPath());
                    }
                    return true;
                }
            } catch (Exception e) {
                Log.e("dcb", "DmUsbFile.renameTo", e);
            }
        }
        return false;
    }

    @Override
    public boolean setLastModified(long time) {
        refresh();
        try {
            if (file != null) {
                file.setModified(new Date(time));
            } else if (directory != null) {
                directory.setModified(new Date(time));
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * The cached file handle, or null for directories and for missing or unresolved entries.
     */
    public UsbFile getUsbFile() {
        refresh();
        return file != null ? file : null;
    }
}
