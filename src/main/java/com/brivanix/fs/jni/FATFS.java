/*
 * Wraps a native FAT/exFAT library through a volume handle returned by openFS. Nodes are FatFile
 * objects built on a path, starting from "/". File operations take a file handle from openFile,
 * and read, write, seek, truncate, flush and closeFile act on it. setReadOnly closes the native
 * volume under the lock and zeroes the handle, whatever flag is passed.
 */
package com.brivanix.fs.jni;

import garvator.FileSystem;
import garvator.FsNode;
import com.zalneren.garvator.fat.FatFile;

import com.brivanix.fs.BlockFSDeviceIO;

import java.io.IOException;
import java.util.Collection;

public class FATFS implements FileSystem {

	public final Object lock = new Object();
	public long handle;
	/** Read by the native openFS. */
	public final BlockFSDeviceIO device;
	
	static {
		try {
			System.loadLibrary("fatfs");
		} catch (Exception e) {
		}
	}

	public FATFS(BlockFSDeviceIO device) throws IOException {
		// The device must be set before openFS, because the native code reads this field.
		this.device = device;
		handle = openFS();
		// A zero handle means the native open failed, so no object with a dead volume escapes the
		// constructor.
		if (handle == 0) {
			throw new IOException("Failed opening fat/exfat file system");
		}
	}

	public native long openFS();

	@Override
	public void setReadOnly(boolean flash) throws IOException {
		synchronized (lock) {
			// The zero check makes repeated calls harmless, so closeFS runs at most once per open.
			if (handle != 0) {
				closeFS();
				handle = 0;
			}
		}
	}

	@Override
	public FsNode getRoot() throws IOException {
		return new FatFile(this, "/");
	}

	
	@Override
	public String getLabel() {
		return getVolumeLabel();
	}
	
	public native String getVolumeLabel();

	@Override
	public FsNode getChild(String path) throws IOException {
		return new FatFile(this, path);
	}

	/**
	 * Fills the given FileStat for the path; the int is the native status.
	 */
	public native int getAttr(FileStat stat, String path);

	public native long getFreeSpace();

	public native long openFile(String path);

	public native int closeFile(long h);

	public native long getSize(long h);

	public native int read(long h, byte[] buffer, int size, int offset);

	public native int write(long h, byte[] buffer, int size, int offset);

	public native int truncate(long h, long newSize);
	
	public native int updateTime(String path, long time);

	public native int rename(String from, String to);

	/**
	 * Adds one FileStat per directory entry to the given collection.
	 */
	public native int readDir(String path, Collection<FileStat> result);

	public native int makeDir(String path);

	public native int makeFile(String path);

	public native int rmdir(String path);

	public native int delete(String path);

	public native int flush(long h);
	
	public native int seek(long h, long offset);

	public native int closeFS();
}
