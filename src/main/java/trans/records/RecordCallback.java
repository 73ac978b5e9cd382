/*
 * Callbacks for deleting a record, receiving a loaded list of strings, and opening an item by key.
 */
package trans.records;

import java.util.ArrayList;

public interface RecordCallback {
    void onItemDeleted(String id);
    
    void onItemsLoaded(ArrayList<String> list);
    
    void onItemOpened(String key);
}
