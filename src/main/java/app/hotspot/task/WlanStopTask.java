/*
 * A no-op stop step: run() always succeeds, the reported state is always idle, and stop() does
 * nothing.
 */
package app.hotspot.task;

import com.brivanix.sdk.api.DmConnectionState;

public class WlanStopTask extends WifiTask implements WifiTask.StateProvider {
    @Override
    public String getTaskName() {
        return "WlanStopTask";
    }

    @Override
    public void stop() {
    }

    @Override
    public DmConnectionState getState() {
        return DmConnectionState.STATE_IDLE;
    }

    @Override
    public void run() {
        result.success = true;
    }
}
