/*
 * Resolves one path through ApkInstaller and caches the URL in the shared map when it is valid. An
 * invalid result leaves any existing entry for the path unchanged.
 */
package trans.records;

import app.permission.ApkInstaller;

public class PathCacheTask implements Runnable {
    public final HistoryCache cache;
    public final String path;
    
    public PathCacheTask(HistoryCache cache,String path) {
        this.cache = cache;
        this.path = path;
    }
    
    @Override
    public void run() {
        String url = ApkInstaller.resolve(path);
        if (!ApkInstaller.isInvalid(url)) {
            cache.valuesByKey.put(path, url);
        }
    }
    
}
