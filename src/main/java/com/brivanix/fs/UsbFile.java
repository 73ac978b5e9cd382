/*
 * Adds content access to FsEntry: an input stream, an output stream that appends or overwrites, an
 * output stream starting at a given offset, random access in read or write mode, and the size.
 */
package com.brivanix.fs;

import garvator.FsEntry;
import app.fileio.FileAccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface UsbFile extends FsEntry {
	
	enum AccessMode {
		Read , Write
	}
	
	 FileAccess openAccess(AccessMode mode) throws IOException;
	
	 InputStream openInputStream() throws IOException;
	 
	 OutputStream openOutputStream(boolean append) throws IOException;
	 
	 OutputStream openOutputAt(long offset) throws IOException;
	 
	 long getSize() throws IOException;
}
