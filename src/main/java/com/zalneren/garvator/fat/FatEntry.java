/*
 * Base for entries on a FATFS volume that wraps a FatFile and runs native calls under the shared
 * fs.lock. Times are stored in seconds and exposed as milliseconds.
 */
package com.zalneren.garvator.fat;

import com.brivanix.fs.jni.FATFS;

import fs.vfs.VfsPath;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;

import garvator.FsEntry;

public abstract class FatEntry implements FsEntry {
    public final FATFS fs;
    public FatFile file;

    public FatEntry(FATFS fs, FatFile file) {
        this.fs = fs;
        this.file = file;
    }

    @Override
    public void setModified(Date date) throws IOException {
        synchronized (fs.lock) {
            // Milliseconds are cut to whole seconds, so 90500 ms is stored as 90.
            fs.updateTime(file.path, date.getTime() / 1000);
        }
    }

    @Override
    public String getName() throws IOException {
        return file.toPath().getName();
    }

    @Override
    public void rename(String newName) throws IOException {
        VfsPath oldPath = file.toPath();

        synchronized (fs.lock) {
            int err = fs.rename(oldPath.toString(), newName);

            if (err != 0) {
                throw new IOException("Rename failed. Error code = " + err);
            }
        }

        // The entry now points at a FatFile whose path is newName, with an empty stat cache.
        this.file = new FatFile(fs, newName);
    }

    @Override
    public Date getModified() throws IOException {
        // Seconds are scaled back to milliseconds. A missing entry makes stat() return null, and
        // requireNonNull then throws NullPointerException.
        return new Date(Objects.requireNonNull(file.stat()).mtime * 1000);
    }
}
