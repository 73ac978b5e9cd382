package cache.list;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Empties pooled lists before they are reused.
 */
public class ListClearer implements ObjectPools.ObjectClearer {
    /**
     * Pooled objects must be Lists; any other type fails the cast with ClassCastException.
     */
    @Override
    public void clear(@NonNull Object object) {
        ((List) object).clear();
    }
}
