/*
 * Keeps a static list of providers that open a BlockFSDeviceIO as a FileSystem. The static
 * initializer registers FAT first and NTFS second, so the list holds them in that order. Each
 * provider's open builds the JNI-backed class, and that constructor throws IOException when the
 * native open returns a zero handle.
 */
package com.brivanix.fs;

import garvator.FileSystem;
import garvator.FileSystemProvider;

import com.brivanix.fs.jni.FATFS;
import com.brivanix.fs.jni.NTFS;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class FileSystemFactory {

	/**
	 * As a subclass of IOException, this is also caught by any handler for IOException.
	 */
	public static class UnsupportedFileSystemException extends IOException {

	}

	public static List<FileSystemProvider> providers = new ArrayList<FileSystemProvider>();

	static {
		TimeZone.getDefault();
		FatProvider fatProvider = new FatProvider();
		// Additions lock on the class object, so any code reading the list under the same lock
		// sees complete entries.
		synchronized (FileSystemFactory.class) {
			providers.add(fatProvider);
		}
		NtfsProvider ntfsProvider = new NtfsProvider();
		synchronized (FileSystemFactory.class) {
			providers.add(ntfsProvider);
		}
	}

	public static class FatProvider implements FileSystemProvider {

		@Override
		public FileSystem open(BlockFSDeviceIO device) throws IOException {
			return new FATFS(device);
		}
		
		
	}
	
	public static class NtfsProvider implements FileSystemProvider {

		@Override
		public FileSystem open(BlockFSDeviceIO device) throws IOException {
			return new NTFS(device);
		}
		
		
	}
	
}
