package app.im.sync;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Process-wide cache from a key to its set of related ids, with loaded starting false until a load
 * sets it.
 */
public class ImRelationCache {

    public static HashMap<String, HashSet<String>> userGroups = new HashMap<>();
    public static boolean loaded;

    static {
        loaded = false;
    }
}
