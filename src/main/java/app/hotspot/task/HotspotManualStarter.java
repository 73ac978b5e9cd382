/*
 * Starts a hotspot by writing an AP configuration and waiting for the AP to become enabled, with
 * the wait driven by a SignalLock shared with a DmConnectionManager. startHotspot registers a
 * broadcast listener whose AP-enabled events wake the waiter. It hands the waiter to the manager
 * as its pending request and passes the timeout to every connection listener. The loop ends on
 * cancellation, on the lock's ready flag, or when the AP reports enabled. The manager is then told
 * through onSessionClosed, with waiter.flag set to the outcome.
 */
package app.hotspot.task;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;

import app.file2.FileUtils2;
import app.connection.ClientDispatcher;
import app.connection.DmConnectionManager;
import app.connection.SignalLock;
import app.transfer.ConnectionListener;
import app.transfer.SdkCore;
import app.transfer.SendOptions;
import app.util.Logger;
import app.util.SsidEncoder;
import app.util.WifiUtils;
import app.wifi.BroadcastHub;
import app.wifi.broadcast.BroadcastListener;

public class HotspotManualStarter extends HotspotStarter {
    public SignalLock waiter;
    public SignalLock.Listener callback;

    /**
     * Priority 1 and 2 pick the simple SSID form, with its last flag false or true. Any other
     * priority builds credentials with the extra flag; the ssid argument is not used.
     */
    @Override
    public String buildCommand(String psk, String ssid, int index, SendOptions config, boolean extra) {
        int greeter = config.priority;
        if (greeter == 1) {
            return SsidEncoder.buildSimpleSsid(index, psk, false);
        }
        if (greeter == 2) {
            return SsidEncoder.buildSimpleSsid(index, psk, true);
        }
        return SsidEncoder.buildCredentials(index, psk, extra);
    }

    public HotspotManualStarter(SignalLock.Listener listener) {
        super();
        callback = listener;
        waiter = new SignalLock();
    }

    /**
     * When an AP-state broadcast reports enabled, this wakes every thread waiting on the waiter's
     * lock; other states are ignored.
     */
    public BroadcastListener wifiListener = new BroadcastListener() {
        @Override
        public void onBroadcast(int eventType, Intent intent) {
            int state = FileUtils2.getApState(intent);
            if (state == WifiUtils.apStateEnabled) {
                SignalLock signalLock = waiter;
                synchronized (signalLock.lock) {
                    signalLock.lock.notifyAll();
                }
            }
        }
    };

    @Override
    public StartResult startHotspot(int timeout, String ssid, String password, int channel) {
        boolean signalled;
        boolean configurationSet;
        if (SdkCore.debugEnabled) {
            Logger.logDebug("HotspotManualStarter", "starting group");
        }
        StartResult result = new StartResult();
        BroadcastHub.EventRequest filter = new BroadcastHub.EventRequest();
        filter.addEvent(5);
        // The listener is registered before the AP configuration is applied and unregistered after
        // the wait on every path.
        BroadcastHub.getInstance().register(wifiListener, filter);
        WifiConfiguration config = WifiUtils.createApConfiguration(ssid, password, WifiUtils.is5GHzFrequency(channel));
        if (!cancelled) {
            WifiUtils.setWifiApConfiguration(config);
            // waiter.count carries the timeout, and the same value is passed to each listener's
            // onErrorCode.
            waiter.count = timeout;
            // callback must be a DmConnectionManager; any other Listener type throws
            // ClassCastException here.
            DmConnectionManager manager = (DmConnectionManager) callback;
            synchronized (manager.stateLock) {
                manager.pendingRequest = waiter;
            }
            ClientDispatcher dispatcher = manager.listeners;
            int count = waiter.count;
            for (ConnectionListener listener : dispatcher.listeners) {
                listener.onErrorCode(count);
            }
            // The loop runs until it is cancelled, the lock is signalled ready, or the AP is
            // enabled. A wakeup with none of these, such as an interrupt, waits again.
            while (true) {
                if (cancelled) {
                    configurationSet = false;
                    break;
                }
                SignalLock signalLock = waiter;
                synchronized (signalLock.lock) {
                    if (!signalLock.ready) {
                        // An AP enabled before this point has already sent its wakeup, so it is
                        // not awaited.
                        if (!WifiUtils.isApEnabled()) {
                            try {
                                signalLock.lock.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                        signalled = signalLock.ready;
                    } else {
                        signalled = true;
                    }
                }
                // a set ready flag aborts the wait
                if (signalled) {
                    configurationSet = false;
                    break;
                }
                configurationSet = WifiUtils.isApEnabled();
                if (configurationSet) {
                    break;
                }
            }
        } else {
            configurationSet = false;
        }
        BroadcastHub.getInstance().unregister(wifiListener);
        // Failure reason 3 means cancelled; reason 2 covers every other failure, including a ready
        // signal.
        if (!configurationSet) {
            if (cancelled) {
                result.fail(3);
            } else {
                result.fail(2);
            }
            waiter.flag = false;
            ((DmConnectionManager) callback).onSessionClosed(waiter);
        } else {
            result.succeed();
            // Success reports channel 0 and status 2 whatever channel was requested.
            result.channel = 0;
            result.ssid = ssid;
            result.password = password;
            result.status = 2;
            waiter.flag = true;
            ((DmConnectionManager) callback).onSessionClosed(waiter);
        }
        return result;
    }

    @Override
    public void cancel() {
        cancelled = true;
        waiter.signal();
    }
}
