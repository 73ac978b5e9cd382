/*
 * Sync flags and holder, guarded by the instance monitor that both setDone and TaskRunner lock.
 */
package app.hotspot.task;

/**
 * Holder of sync state.
 */
public class SyncState {

    public boolean active;
    public boolean done;
    public Syncable holder;

    public synchronized void setDone(boolean done) {
        this.done = done;
    }

    public interface Syncable {
    }
}
