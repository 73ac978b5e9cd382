/*
 * Holds a lock object and a volatile ready flag; signal sets the flag and wakes every waiter on
 * the lock.
 */
package app.connection;

public class SignalLock {
    public Object lock = new Object();
    public int count;
    public boolean flag;
    public volatile boolean ready;

    public void signal() {
        synchronized (lock) {
            ready = true;
            lock.notifyAll();
        }
    }

    public interface Listener {
    }
}
