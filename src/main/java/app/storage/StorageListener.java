/*
 * Callback receiving each storage state change together with the current FileManager.
 */
package app.storage;

public interface StorageListener {
    void onStateChanged(int state, FileManager mover);
}
