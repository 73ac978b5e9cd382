/*
 * Wraps the ntfs-3g library the same way FATFS wraps its own library. A volume handle comes from
 * openFS, the device is set first because the native open reads it, and a zero handle throws.
 * Nodes are NtfsPath objects. Unlike FATFS, read and write take an extra vcn argument, readDir
 * returns names as Strings instead of FileStat, and there is no seek. setReadOnly closes the
 * volume under the lock.
 */
package com.brivanix.fs.jni;

import garvator.FileSystem;
import garvator.FsNode;
import fs.ntfs.NtfsPath;

import com.brivanix.fs.BlockFSDeviceIO;

import java.io.IOException;
import java.util.Collection;

public class NTFS implements FileSystem {

	public final Object lock = new Object();
	public long handle;
	/** Read by the native openFS. */
	public final BlockFSDeviceIO device;
	static {
		try {
			System.loadLibrary("ntfs-3g");
		} catch (Exception e) {
		}
	}

	public NTFS(BlockFSDeviceIO device) throws IOException {
		// Assigned before openFS, which reads it from native code.
		this.device = device;
		handle = openFS();
		if (handle == 0) {
			throw new IOException("Failed opening ntfs file system");
		}
	}

	public native long openFS();

	@Override
	public void setReadOnly(boolean flash) throws IOException {
		synchronized (lock) {
			// Guarding on a non-zero handle keeps closeFS to a single call per open volume.
			if (handle != 0) {
				closeFS();
				handle = 0;
			}
		}
	}

	public native void closeFS();

	@Override
	public FsNode getRoot() throws IOException {
		return new NtfsPath(this, "/");
	}

	
	@Override
	public String getLabel() {
		return getVolumeLabel();
	}
	
	public native String getVolumeLabel();

	@Override
	public FsNode getChild(String path) throws IOException {
		return new NtfsPath(this, path);
	}

	public native int getAttr(FileStat stat, String path);

	public native long getFreeSpace();

	public native long openFile(String path);

	public native int closeFile(long h);

	public native long getSize(long h);

	/**
	 * The caller supplies the vcn along with size and length; the int result is the native status
	 * or count.
	 */
	public native int read(long h, byte[] buffer, int size, int length, long vcn);

	public native int write(long h, byte[] buffer, int size, int length, long vcn);

	public native int truncate(long h, long newSize);

	public native int rename(String from, String to);

	/**
	 * Only entry names are returned, so sizes and types need a separate getAttr per name.
	 */
	public native int readDir(String path, Collection<String> result);

	public native int makeDir(String path);
	
	public native int updateTime(String path, long time);
	
	public native int makeFile(String path);

	public native int rmdir(String path);

	public native int delete(String path);

	public native int flush(long h);
}
