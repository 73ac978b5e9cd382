/*
 * Picks the local storage directory for a transfer item from its category, subtype and title, and
 * points ownerRank at the thumbnail directory. Every branch returns a directory from the
 * StorageManager2 singleton, with the misc directory as the catch-all.
 */
package media.browse;

import android.text.TextUtils;

import app.file2.FileUtils2;
import app.storage.StorageManager2;
import app.transfer.model.ItemInfo;
import app.transfer.model.TransferItem;

public class MediaCategory extends TransferItem {

    public MediaCategory(ItemInfo info) {
        super(info);
        // The inherited bat1Cat takes precedence; only when it is null or empty does the plain
        // category decide the path.
        if (TextUtils.isEmpty(bat1Cat)) {
            localPath = resolvePath(category, subtype, title);
        } else {
            localPath = resolvePath(bat1Cat, subtype, title);
        }
        this.ownerRank = StorageManager2.getInstance().getThumbDir();
    }

    public MediaCategory() {
        this.ownerRank = StorageManager2.getInstance().getThumbDir();
    }

    /**
     * Matches are exact and case-sensitive, so an unknown or null category gets the misc
     * directory, e.g. resolvePath("Image", null, null) returns misc, not photos.
     */
    public final String resolvePath(String bat1Cat, String subtype, String title) {
        if ("app".equals(bat1Cat)) return StorageManager2.getInstance().getAppDir();
        if ("image".equals(bat1Cat))
            return StorageManager2.getInstance().getPhotoDir();

        if ("video".equals(bat1Cat))
            return StorageManager2.getInstance().getVideoDir();

        if ("audio".equals(bat1Cat))
            return StorageManager2.getInstance().getMusicDir();

        if ("folder".equals(bat1Cat)) {
            // For folders a "dir" subtype wins; otherwise the type code derived from the title
            // selects a directory, and a null title or unmatched code falls through to misc.
            if ("dir".equals(subtype)) return StorageManager2.getInstance().getFolderDir();
            if (title != null) {
                int fileType = FileUtils2.getFileTypeByName(title);
                if (fileType == 4)
                    return StorageManager2.getInstance().getAppDir();
                if (fileType == 1)
                    return StorageManager2.getInstance().getPhotoDir();
                if (fileType == 3)
                    return StorageManager2.getInstance().getVideoDir();
                if (fileType == 2)
                    return StorageManager2.getInstance().getMusicDir();
                if (fileType == 6)
                    return StorageManager2.getInstance().getDocumentDir();
                if (fileType == 5)
                    return StorageManager2.getInstance().getZipDir();
            }

        }
        return StorageManager2.getInstance().getMiscDir();
    }
}
