/*
 * Starts a hotspot and prefers a Wi-Fi Direct group (P2pStartTask) when a ready controller exists,
 * falling back to the legacy StartHotspotTask. run() copies the result and state from whichever
 * task ran last. If the Wi-Fi Direct attempt fails with code 505 and the legacy start also fails,
 * the Wi-Fi Direct task is run a second time with its frequency fallback flag cleared. Missing
 * send options are replaced by a default SendOptions, so config is never null.
 */
package app.hotspot.task;

import android.os.Build;

import app.file2.FileUtils2;
import app.connection.SignalLock;
import app.transfer.SdkCore;
import app.transfer.SendOptions;
import app.wifi.direct.P2pStartTask;
import app.wifi.direct.WifiDirectController;

import com.brivanix.sdk.api.DmConnectionState;

public class AutoStartHotspotTask extends WifiTask implements WifiTask.StateProvider {
    public StartHotspotTask startTask;
    public SendOptions config;
    public P2pStartTask hotspotTask;
    public DmConnectionState state;

    public AutoStartHotspotTask(WifiDirectController controller, String password, Request.Payload params, SignalLock.Listener listener) {
        if (controller != null && controller.isReady()) {
            hotspotTask = new P2pStartTask(controller, password, params);
        }
        startTask = new StartHotspotTask(password, params, listener);
        SendOptions connectConfig = params.options;
        if (connectConfig == null) {
            this.config = new SendOptions();
        } else {
            this.config = connectConfig;
        }
    }

    @Override
    public String getTaskName() {
        return "AutoStartHotspotTask";
    }

    @Override
    public void stop() {
        startTask.stop();
        if (hotspotTask != null) {
            // The Wi-Fi Direct start is cancelled through its inner p2pTask rather than through
            // its own stop().
            hotspotTask.p2pTask.cancel();
        }
    }

    @Override
    public void onAttach(TaskQueue session) {
        startTask.attach(session);
        if (hotspotTask != null) {
            hotspotTask.attach(session);
        }
    }

    @Override
    public void run() {
        boolean checkSsid = false;
        boolean hotspotDone = false;
        // On API 26 and above the Wi-Fi Direct path is allowed whenever a controller task exists.
        // Below API 26 it is skipped only when location permission is granted but location is
        // switched off.
        if ((Build.VERSION.SDK_INT >= 26 || !FileUtils2.hasLocationPermission(SdkCore.appContext) || FileUtils2.isLocationEnabled(SdkCore.appContext)) && hotspotTask != null) {
            // Non-secure options mark the frequency fallback as already done before the first run.
            if (!this.config.secure) {
                this.hotspotTask.frequencyFallbackDone = true;
            }

            this.hotspotTask.run();
            if (this.hotspotTask.result.success || this.hotspotTask.result.errorCode == 0) {
                hotspotDone = true;
                result = this.hotspotTask.result;
                state = this.hotspotTask.getState();
            } else if (this.hotspotTask.result.errorCode == 505) {
                checkSsid = true;
            }
        }

        if (!hotspotDone) {
            this.startTask.run();
            result = this.startTask.result;
            state = this.startTask.getState();
            if (!this.startTask.result.success && this.startTask.result.errorCode != 0 && checkSsid && hotspotTask != null) {
                // retry the Wi-Fi Direct start without the frequency fallback
                this.hotspotTask.frequencyFallbackDone = false;
                this.hotspotTask.result.success = true;
                // The extras are cleared so the rerun's result does not carry values left over
                // from the first attempt.
                if (this.hotspotTask.result.extras != null) {
                    this.hotspotTask.result.extras.clear();
                }
                this.hotspotTask.run();
                result = this.hotspotTask.result;
                state = this.hotspotTask.getState();
            }
        }
    }

    @Override
    public DmConnectionState getState() {
        return state;
    }
}
