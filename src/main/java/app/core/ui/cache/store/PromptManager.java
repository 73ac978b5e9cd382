package app.core.ui.cache.store;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Hands data from one screen to the next without an intent (the photo list of the picker to its
 * preview): values are kept by key behind weak references, so the store never keeps them alive.
 */
public class PromptManager {
    private static final PromptManager instance = new PromptManager();

    public final HashMap<String, WeakReference<Object>> map = new HashMap<>();

    public static PromptManager getInstance() {
        return instance;
    }

    public void put(String key, Object value) {
        map.put(key, new WeakReference<>(value));
    }
}
