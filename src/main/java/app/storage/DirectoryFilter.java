/*
 * File filter that passes only directories; its FileManager constructor argument is ignored.
 */
package app.storage;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFilter implements FileFilter
 {
	public DirectoryFilter(FileManager manager) {}

	public boolean accept(File pathname) 
	{
		return pathname.isDirectory();
	}
	
 }
