/*
 * A task that does nothing but mark its result successful; it always reports the idle connection
 * state, and stop has no effect.
 */
package app.hotspot.task;

import com.brivanix.sdk.api.DmConnectionState;

public class InitTask extends WifiTask implements WifiTask.StateProvider {

    @Override
    public void run() {
        result.success = true;
    }

    @Override
    public void stop() {

    }

    @Override
    public String getTaskName() {
        return "InitTask";
    }

    @Override
    public DmConnectionState getState() {
        return DmConnectionState.STATE_IDLE;
    }

}
