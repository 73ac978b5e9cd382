/*
 * Joins a hotspot by wrapping one or two tasks: a platform-specific join task that is always
 * built, and a Wi-Fi Direct join task that is built only when the config and controller allow it.
 * run() tries the Wi-Fi Direct task first and falls back to the platform task unless that attempt
 * succeeded or ended with error code 0. The result and connection state of whichever task decided
 * the outcome are copied into this task. stop() and attach() are forwarded to every wrapped task
 * that exists.
 */
package app.hotspot.task;

import app.transfer.NetworkConfig;
import app.transfer.SdkCore;
import app.util.NetworkUtils;
import app.wifi.direct.P2pJoinTask;
import app.wifi.direct.WifiDirectController;

import com.brivanix.sdk.api.DmConnectionState;

public class AutoJoinHotspotTask extends WifiTask implements WifiTask.StateProvider {
    public WifiTask primaryTask;
    public WifiTask secondaryTask;
    public DmConnectionState state;

    public AutoJoinHotspotTask(WifiDirectController controller, NetworkConfig config) {
        if (NetworkUtils.isAndroidQ()) {
            primaryTask = new JoinHotspotTaskForQ(config, SdkCore.appContext, controller);
        } else {
            primaryTask = new JoinHotspotTask(config);
        }

        // The Wi-Fi Direct path needs ipMode 1, device and peer P2P support, and a ready
        // controller; otherwise secondaryTask stays null and run() uses only primaryTask.
        if (config.ipMode == 1 && NetworkUtils.isP2pSupported() && config.networkInfo.p2pCapable && controller != null && controller.isReady()) {
            secondaryTask = new P2pJoinTask(controller, config);
        }
    }

    @Override
    public String getTaskName() {
        return "AutoJoinHotspotTask";
    }

    @Override
    public void stop() {
        primaryTask.stop();
        if (secondaryTask != null) {
            secondaryTask.stop();
        }
    }

    @Override
    public void onAttach(TaskQueue session) {
        primaryTask.attach(session);
        if (secondaryTask != null) {
            secondaryTask.attach(session);
        }
    }

    @Override
    public void run() {
        boolean mark = false;
        if (secondaryTask != null) {
            secondaryTask.run();
            // A failure with error code 0 also ends the attempt here, without trying the platform
            // task.
            if (secondaryTask.result.success || secondaryTask.result.errorCode == 0) {
                result = secondaryTask.result;
                // The cast requires the wrapped task to implement StateProvider, otherwise it
                // throws ClassCastException.
                state = ((StateProvider) secondaryTask).getState();
                mark = true;
            }
        }
        if (!mark) {
            primaryTask.run();
            result = primaryTask.result;
            state = ((StateProvider) primaryTask).getState();
        }
    }

    @Override
    public DmConnectionState getState() {
        return state;
    }
}
