/*
 * Always reports a delay of 0 for the pre-stop task, whatever manager it was built with.
 */
package app.connection;

import app.hotspot.task.PreStopTask;

public class NoOpPriority implements PreStopTask.DelayProvider {
    public NoOpPriority(DmConnectionManager connectionManager) {
    }

    @Override
    public int getDelay() {
        return 0;
    }
}
