/*
 * Starts a local-only hotspot by repeatedly prodding DmLocalHotspotService and waiting for it to
 * broadcast the resulting SSID and password. startHotspot() blocks on a TaskQueue that carries its
 * own timers (what 1 to start, 4 to re-prod, 2 for the timeout), the receiver's result (3) and
 * cancel() (0). The receiver fills ssid and password, and these decide success once the loop ends.
 * The receiver is unregistered and the queue cleared before the method returns.
 */
package app.hotspot.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.transfer.SdkCore;
import app.transfer.SendOptions;
import app.util.Logger;
import app.wifi.direct.TaskQueue;

import com.brivanix.sdk.api.DmLocalHotspotService;

public class LocalHotspotStarter extends HotspotStarter {
    public TaskQueue handler;
    public String ssid;
    public String password;
    public int errorCode;

    public LocalHotspotStarter() {
        handler = new TaskQueue();
    }

    @Override
    public String buildCommand(String ssid, String passphrase, int gcSessionPort, SendOptions config, boolean use5G) {
        // This starter needs no command; startHotspot ignores its groupCmd argument.
        return "";
    }

    @Override
    public StartResult startHotspot(int gcSessionPort, String groupCmd, String passphrase, int channel) {
        if (SdkCore.debugEnabled) {
            Logger.logDebug("LocalHotspotStarter", "starting group");
        }
        StartResult result = new StartResult();
        if (cancelled) {
            result.fail(3);
            return result;
        }
        int tryCount = 0;
        // Overall deadline of 30000; what 2 then ends the wait, however many prods were sent.
        handler.enqueueDelayed(2, 30000);
        handler.send(1);

        final IntentFilter filter = new IntentFilter();
        // The receiver is registered before the loop starts the service, so a result broadcast
        // from the first start is not missed.
        filter.addAction("local_host_action");

        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and later the receiver is not exported; on older versions senders must
            // instead hold the package's LOCAL_HOST permission.
            SdkCore.appContext.registerReceiver(hotspotReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            SdkCore.appContext.registerReceiver(hotspotReceiver, filter,
                    SdkCore.appContext.getPackageName() + ".permission.LOCAL_HOST", null);
        }

        while (true) {
            TaskQueue.Task msg = handler.takeNext();
            if (msg.what == 1) {
                // At most three start cycles. what 1 comes from the initial send and from what 5,
                // and a fourth ends the wait.
                if (tryCount < 3 && !cancelled) {
                    tryCount++;
                    // Any pending re-prod is dropped, so each start cycle runs a single what 4
                    // chain.
                    handler.removeTasks(4);
                    DmLocalHotspotService.startHotspot();
                    handler.enqueueDelayed(4, 3000);
                } else {
                    // out of retries or cancelled
                    break;
                }
            } else if (msg.what == 2) {
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("LocalHotspotStarter", "local hotspot group time out");
                }
                break;
            } else if (msg.what == 3 || msg.what == 0) {
                break;
            } else if (msg.what == 5) {
                handler.send(1);
            } else if (msg.what == 4) {
                DmLocalHotspotService.startHotspot();
                // Keeps prodding the service every 1000 until the broadcast, the timeout or
                // cancel() ends the loop.
                handler.enqueueDelayed(4, 1000);
            }
        }

        SdkCore.appContext.unregisterReceiver(hotspotReceiver);
        // Success depends only on whether a broadcast delivered an SSID. A broadcast with a
        // nonzero error sets none, which gives fail(2), or fail(3) if cancelled.
        if (ssid != null) {
            result.succeed();
            result.channel = 0;
            result.ssid = ssid;
            result.password = password;
        } else {
            if (cancelled) {
                result.fail(3);
            } else {
                result.fail(2);
            }
        }
        // Leftover timers are discarded because the queue is reused by later calls.
        handler.clearTasks();
        return result;
    }

    /**
     * Receives the local hotspot result broadcast.
     */
    public BroadcastReceiver hotspotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0, so such a broadcast is taken as success.
            errorCode = intent.getIntExtra("error", 0);
            if (errorCode == 0) {
                ssid = intent.getStringExtra("ssid");
                password = intent.getStringExtra("pwd");
            }
            // Every broadcast ends the wait, whether it reports success or an error.
            handler.send(3);
        }
    };

    @Override
    public void cancel() {
        cancelled = true;
        // what 0 wakes the blocked takeNext(), so the loop exits without waiting for the timeout.
        handler.enqueue(0, 0, null);
    }

}
