/*
 * Contract for the files a preview shows, with its title and ways to remove one file or clear all.
 */
package app.preview;

import java.io.File;
import java.util.ArrayList;

public interface PreviewDataSource {
    public void clear();

    public ArrayList<File> getFiles();

    public String getTitle();

    public void remove(File file);
}
