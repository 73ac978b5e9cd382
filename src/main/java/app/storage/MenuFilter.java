/*
 * Filename filter matching only entries named exactly ".menu"; its FileManager constructor
 * argument is unused.
 */
package app.storage;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

public class MenuFilter implements FilenameFilter
 {
	public MenuFilter(FileManager manager) {}

	public boolean accept(File dir, String filename) 
	{
		return TextUtils.equals(".menu",filename);
	}
 }
