/*
 * Represents one path on a FATFS volume. stat() reads the entry's attributes under fs.lock and
 * caches them, and exists and isFile are derived from that cached stat. asDirectory and asUsbFile
 * wrap the same node and file system as FatDirectory and FatUsbFile views.
 */
package com.zalneren.garvator.fat;

import com.brivanix.fs.UsbFile;
import com.brivanix.fs.jni.FATFS;
import com.brivanix.fs.jni.FileStat;

import fs.vfs.AbstractFileEntry;

import java.io.IOException;

import garvator.FsDirectory;
import garvator.FsNode;

public class FatFile extends AbstractFileEntry implements FsNode {
    public final String path;
    /**
     * Stays null until a successful stat() or the three-argument constructor fills it. Once set,
     * it is returned without asking the file system again.
     */
    public FileStat cachedStat;

    public FatFile(FATFS fs, String path) {
        super(fs);
        this.path = path;
        this.cachedStat = null;
    }

    @Override
    public FsDirectory asDirectory() throws IOException {
        return new FatDirectory((FATFS) fileSystem, this);
    }

    public FileStat stat() throws IOException {
        FileStat stat = cachedStat;
        // A cached result skips the native getAttr call entirely.
        if (stat != null) return stat;

        final FATFS fs = (FATFS) this.fileSystem;
        synchronized (fs.lock) {
            stat = new FileStat();
            int err = fs.getAttr(stat, path);

            // -2 means the entry does not exist
            if (err == -2) {
                // A missing entry is not cached, so every later call queries the file system
                // again.
                return null;
            }

            if (err != 0) {
                throw new IOException("getAttr failed. Error code = " + err);
            }

            cachedStat = stat;

            return stat;
        }
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public boolean exists() throws IOException {
        // The root path is answered without a native call and always counts as existing.
        if (path.equals("/")) return true;
        return stat() != null;
    }

    @Override
    public boolean isFile() throws IOException {
        // The root is never reported as a file. Other paths are files only when they exist and
        // their stat is not a directory.
        if (path.equals("/")) return false;

        final FileStat stat = stat();
        return stat != null && !stat.isDir;
    }

    @Override
    public UsbFile asUsbFile() throws IOException {
        return new FatUsbFile((FATFS) fileSystem, this);
    }

    /**
     * Seeds the stat cache, so the first stat() call returns this value without touching the file
     * system.
     */
    public FatFile(FATFS fs, String path, FileStat cachedStat) {
        super(fs);
        this.path = path;
        this.cachedStat = cachedStat;
    }
}
