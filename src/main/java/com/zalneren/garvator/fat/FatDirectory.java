package com.zalneren.garvator.fat;

import com.brivanix.fs.UsbFile;
import com.brivanix.fs.jni.FATFS;
import com.brivanix.fs.jni.FileStat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import garvator.FsDirectory;
import garvator.FsNode;

/**
 * Directory node on a FAT volume; every native call is made while holding fs.lock.
 */
public class FatDirectory extends FatEntry implements FsDirectory {
    public FatDirectory(FATFS fs, FatFile file) {
        super(fs, file);
    }

    /** The free space of the volume. */
    @Override
    public long getSize() throws IOException {
        synchronized (fs.lock) {
            long freeSpace = fs.getFreeSpace();
            if (freeSpace < 0) {
                throw new IOException("Failed getting free space");
            }
            return freeSpace;
        }
    }

    @Override
    public FsDirectory openDir(String name) throws IOException {
        String newPath = file.toPath().child(name).toString();
        synchronized (fs.lock) {
            int result = fs.makeDir(newPath);
            if (result != 0) {
                throw new IOException("Failed making directory. Error code = " + result);
            }
        }
        return new FatDirectory(fs, new FatFile(fs, newPath));
    }

    /** readDir fills one FileStat per entry; each child node keeps its stat. */
    @Override
    public DirectoryListing list() throws IOException {
        ArrayList<FileStat> stats = new ArrayList<>();
        synchronized (fs.lock) {
            int result = fs.readDir(file.path, stats);
            if (result != 0) {
                throw new IOException("readDir failed. Error code = " + result);
            }
        }
        final ArrayList<FsNode> entries = new ArrayList<>();
        for (FileStat stat : stats) {
            entries.add(new FatFile(fs, file.toPath().child(stat.name).toString(), stat));
        }
        return new DirectoryListing() {
            @Override
            public Iterator<FsNode> iterator() {
                return entries.iterator();
            }

            @Override
            public void close() {
            }
        };
    }

    @Override
    public UsbFile openFile(String name) throws IOException {
        String newPath = file.toPath().child(name).toString();
        synchronized (fs.lock) {
            int result = fs.makeFile(newPath);
            if (result != 0) {
                throw new IOException("Failed making file. Error code = " + result);
            }
        }
        return new FatUsbFile(fs, new FatFile(fs, newPath));
    }

    @Override
    public void delete() throws IOException {
        synchronized (fs.lock) {
            int result = fs.rmdir(file.path);
            if (result != 0) {
                throw new IOException("Delete failed. Error code = " + result);
            }
        }
    }
}
