/*
 * Lazily created shared store mapping numeric ranges to secret keys and to names; lookups wrap
 * start and end in a RangeKey, so their order does not matter.
 */
package app.crypto.keys;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

public class KeyCache {

    public static KeyCache instance;
    public static synchronized KeyCache getInstance() {
        if (instance == null) {
            instance = new KeyCache();
        }
        return instance;
    }

    public Map<RangeKey,SecretKeySpec> keys = new HashMap<RangeKey, SecretKeySpec>();
    public Map<RangeKey,String> names = new HashMap<RangeKey, String>();
    
    /**
     * Returns null when nothing was stored for the pair.
     */
    public SecretKeySpec getKey(String start, String end) {
        RangeKey key = new RangeKey(start, end);
        SecretKeySpec spec = keys.get(key);
        return spec;
    }
    
}
