/*
 * Process-wide cache for transfer history. It keeps an in-memory map from file path to resolved
 * URL, filled by the loader tasks, plus values stored in the history_preference shared
 * preferences. save writes preference entries and then, on a new background thread, stores a
 * thumbnail for the peer found under the key.
 */
package trans.records;

import android.content.SharedPreferences;

import app.boot.AppContext;
import app.transfer.Peer;
import app.transfer.SdkCore;
import app.ui.radar.ServerAddress;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class HistoryCache {
    public static HistoryCache instance;
    
    /**
     * Cleared when setUpdated is called with false.
     */
    public List<Integer> pendingIds;
    /**
     * key : /sdcard/xxx.mp3
     */
    public Map<String, String> valuesByKey = new HashMap<>(20);
    
    public HistoryCache() {
        new HashMap<>();
        new HashMap<>();
        pendingIds = new ArrayList<>();
    }
    
    /**
     * Creates the single instance lazily. The method is synchronized so that concurrent first
     * calls get the same object.
     */
    public synchronized static HistoryCache getInstance() {
        if (instance == null) {
            instance = new HistoryCache();
        }
        return instance;
    }
    
    public String getSavedValue(String key) {
        SharedPreferences share = AppContext.app.getSharedPreferences("history_preference", 0);
        // Returns null when nothing was saved under the key.
        return share.getString(key, null);
    }
    
    public String getOsType(String key) {
        SharedPreferences share = AppContext.app.getSharedPreferences("history_preference", 0);
        // Reads the entry that save writes under key plus _osType, which holds save's thumbH5url
        // argument.
        return share.getString(key + "_osType", null);
    }
    
    /**
     * Writes three entries: key maps to url, url maps to url followed by osType, and key_osType
     * maps to thumbH5url. apply persists them asynchronously.
     */
    public synchronized void save(final String key, final String url, String osType, String thumbH5url) {
        SharedPreferences share = AppContext.app.getSharedPreferences("history_preference", 0);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(key, url);
        editor.putString(url, url + osType);
        editor.putString(key + "_osType", thumbH5url);
        editor.apply();
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Peer peer = SdkCore.getInstance().getPeer(key);
                    // With no peer found for the key, no thumbnail is saved.
                    if (peer != null) {
                        String uid = peer.profile.imei;
                        image.cache.ImageCaches.getHistoryCache().saveThumbnail(new ServerAddress(new URL(url), uid));
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Removes every entry whose value equals the value stored under the given key, including that
     * key. For example, with a->u, b->u and c->v, removeByValue("a") drops a and b. An absent key
     * removes nothing.
     */
    public synchronized void removeByValue(String value) {
        String path = valuesByKey.get(value);
        List<String> removeKeys = new ArrayList<String>();
        // Keys are collected first and removed afterwards, because removing while iterating keySet
        // would throw ConcurrentModificationException.
        for (String key : valuesByKey.keySet()) {
            if (valuesByKey.get(key).equals(path)) {
                removeKeys.add(key);
            }
        }
        for (int i = 0; i < removeKeys.size(); ++i) {
            valuesByKey.remove(removeKeys.get(i));
        }
    }
    
    public synchronized void setUpdated(boolean useraction) {
        if (!useraction) {
            // Pending ids are cleared only when the flag is false; the flag is stored either way.
            pendingIds.clear();
        }
        SharedPreferences share = AppContext.app.getSharedPreferences("history_preference", 0);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean("history_update", useraction);
        editor.apply();
    }
}
