package app.connection;

import app.hotspot.task.PreStopTask;

/**
 * Delay before a joined member rebuilds its lost socket: one second per retry made so far, so a
 * group owner that is restarting gets time to listen again.
 */
public class ReconnectDelayProvider implements PreStopTask.DelayProvider {
    public final DmConnectionManager manager;

    public ReconnectDelayProvider(DmConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public int getDelay() {
        return 1000 * Math.max(1, manager.currentCommand.retries);
    }
}
