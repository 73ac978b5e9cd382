/*
 * Extends the data source with the current index, selection tracking and per-position replacement
 * used by the preview screen.
 */
package app.preview;

import java.io.File;
import java.util.ArrayList;

public interface PreviewPresenter extends PreviewDataSource {
    public int getIndex();

    public ArrayList<File> getSelectedFiles();

    public void onChanged(boolean isSelected, int selectedCount, File file);

    public boolean replace(int i, File file);

    public void refresh();
}
