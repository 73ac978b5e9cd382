package cache.list;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Creates the lists handed out by an object pool.
 * Objects are created using `new ArrayList<>()`.
 */
public class ListFactory implements ObjectPools.ObjectFactory {
    /**
     * Every call returns a new, empty ArrayList, so pooled lists are never shared.
     */
    @Override
    @NonNull
    public Object create() {
        return new ArrayList<>();
    }
}
