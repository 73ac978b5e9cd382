package app.hotspot.task;

/**
 * What a WLAN group host waits for before the invited peer may join: the host's connection server
 * up (serverReady) and the join request answered (joinReady); waiter is the task that waits.
 */
public class SignalHolder {
    public boolean serverReady;
    public boolean joinReady;
    public WaitSignalTask waiter;

    public synchronized void notifyReady(boolean ready) {
        this.joinReady = ready;
    }
}
