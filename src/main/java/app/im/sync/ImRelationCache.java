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
    /** Host overrides read once from the "z_hosts" preferences: host to the path prefixes it serves. */
    public static HashMap<String, HashSet<String>> hostUrls = new HashMap<>();
    public static boolean hostsLoaded;

    static {
        loaded = false;
    }
}
