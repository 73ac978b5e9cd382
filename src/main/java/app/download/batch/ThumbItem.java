/*
 * Describes one thumbnail request: its source url, the cache key that names the local file, the
 * encoded flag and the tasks waiting on it. Hashing uses url alone. Equality needs both url and
 * key to be non-null and equal, so equal items always share a hash.
 */
package app.download.batch;

import java.util.LinkedList;
import java.util.List;

public class ThumbItem {
    public String url;
    public String key;
    /**
     * Passed to DmHelpers.isCloudNet to decide whether the url host is rewritten.
     */
    public int encoded = 0;
    public List<DownloadTask> tasks = new LinkedList<>();

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (ThumbItem.class != obj.getClass())
            return false;
        ThumbItem other = (ThumbItem) obj;
        // An item with a null url or key equals only itself, through the identity check above.
        if (url == null) {
            return false;
        } else if (!url.equals(other.url))
            return false;

        if (key == null) {
            return false;
        } else if (!key.equals(other.key))
            return false;
        return true;
    }
}
