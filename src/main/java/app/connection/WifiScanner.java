/*
 * Drives periodic Wi-Fi scans on a Handler looper and reports the filtered networks to the
 * listener. state is a bitmask of blockers; a scan cycle runs only while it is empty, and the
 * constructor sets bit 0, so scanning starts disabled until clearFlag(0). Each MSG_SCAN starts a
 * scan and schedules the next one scanIntervalMs later. While the device is not interactive the
 * result receiver is dropped and a listener for broadcast event 4 reschedules scanning. Results
 * arrive as MSG_SCAN_RESULT from the receiver, or are read directly each cycle when the receiver
 * could not be registered.
 */
package app.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import app.transfer.SdkCore;
import app.util.Logger;
import app.util.ScanPolicy;
import app.util.SsidEncoder;
import app.util.WifiUtils;
import app.wifi.BroadcastHub;
import app.wifi.broadcast.BroadcastListener;

import com.brivanix.sdk.api.DmNetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class WifiScanner implements Handler.Callback {
    private static final int MSG_SCAN = 2001;
    private static final int MSG_SCAN_RESULT = 2002;
    public Handler handler;
    public Context context;
    /**
     * Delay between scan cycles, 20000 ms.
     */
    public int scanIntervalMs = 20 * 1000;
    public ScanListener listener;
    /**
     * Each set bit blocks scanning; scanning runs only while no bit is set.
     */
    public BitMask state;
    public BroadcastListener powerListener;
    public boolean scanRegistered;
    public PowerManager powerManager;
    public BroadcastReceiver scanReceiver;

    public WifiScanner(Context context, Looper looper, ScanListener listener) {
        handler = new Handler(looper, this);
        this.context = context;
        this.listener = listener;
        state = new BitMask();
        state.setBit(0);
    }

    public synchronized void setFlag(int index) {
        boolean isEmpty = state.isEmpty();
        // The first bit set on an empty mask posts MSG_SCAN so the handler sees the non-empty mask
        // and tears scanning down.
        state.bits = 1 << index | state.bits;
        if (isEmpty) {
            handler.removeMessages(MSG_SCAN);
            handler.sendEmptyMessage(MSG_SCAN);
        }
    }

    public synchronized void clearFlag(int index) {
        boolean isEmpty = state.isEmpty();
        // When the mask was not empty, MSG_SCAN is posted with arg1 1; if this cleared the last
        // bit, the handler enables Wi-Fi and resumes scanning, otherwise it stays stopped.
        state.bits = ~(1 << index) & state.bits;
        if (!isEmpty) {
            handler.removeMessages(MSG_SCAN);
            handler.sendMessage(handler.obtainMessage(MSG_SCAN, 1, 0));
        }
    }

    private void performScan() {
        List<ScanResult> data = null;
        try {
            data = SdkCore.wifiManager.getScanResults();
        } catch (Exception e) {
            //
        }
        // No results or a failed read still notifies the listener, with null.
        if (data == null || data.size() == 0) {
            ((DmConnectionManager) this.listener).onNetworkListChanged(null);
            return;
        }
        List<DmNetworkInfo> result = new ArrayList<>();
        for (ScanResult sr : data) {
            if (sr != null) {
                String ssid = sr.SSID;
                // Only SSIDs that SsidEncoder can parse and that DmNetworkInfo flags as valid are
                // kept.
                if (ssid != null && ssid.length() != 0 && SsidEncoder.parseSsid(ssid) != null) {
                    DmNetworkInfo di = new DmNetworkInfo(sr);
                    if (di.valid) {
                        result.add(di);
                    }
                }
            }
        }
        ((DmConnectionManager) this.listener).onNetworkListChanged(result);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Pending scans are removed by setFlag and clearFlag before posting, so only one scan
            // chain runs at a time.
            case MSG_SCAN:
                if (state.isEmpty()) {
                    // skip while scanning is blocked
                    if (ScanPolicy.isScanBlocked()) {
                        return true;
                    }
                    // arg1 1 comes only from clearFlag, so Wi-Fi is turned on when scanning is
                    // re-enabled rather than on every periodic cycle.
                    if (msg.arg1 == 1) {
                        // enable Wi-Fi
                        WifiUtils.ensureWifiEnabled();
                    }
                    if (powerManager == null) {
                        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    }
                    if (powerManager.isInteractive()) {
                        // register scan result receiver
                        if (this.scanReceiver == null) {
                            this.scanReceiver = new ScanResultReceiver();
                            try {
                                context.registerReceiver(this.scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                                scanRegistered = true;
                            } catch (Exception e) {
                                scanRegistered = false;
                            }
                        }
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("DmWifiScanner", "do scan");
                        }
                        // Without a registered receiver no result broadcast arrives, so the
                        // results from the previous scan are read here before starting a new one.
                        if (!scanRegistered) {
                            performScan();
                        }
                        try {
                            SdkCore.wifiManager.startScan();
                        } catch (Exception e2) {
                            //
                        }
                        // Rescheduling happens only in the interactive branch, so the chain stops
                        // while the device is not interactive until PowerStateListener restarts
                        // it.
                        handler.sendEmptyMessageDelayed(MSG_SCAN, this.scanIntervalMs);
                    } else {
                        // power save mode
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("DmWifiScanner", "power save mode");
                        }
                        // Dropping the receiver makes the next interactive cycle register it
                        // again.
                        scanRegistered = false;
                        if (this.scanReceiver != null) {
                            try {
                                context.unregisterReceiver(this.scanReceiver);
                            } catch (Exception ignored) {
                            }
                            this.scanReceiver = null;
                        }
                        // start power state listening
                        if (powerListener == null) {
                            powerListener = new PowerStateListener();
                            BroadcastHub.EventRequest request = new BroadcastHub.EventRequest();
                            // Subscribes only to event type 4, which PowerStateListener uses to
                            // restart scanning.
                            request.addEvent(4);
                            BroadcastHub.getInstance().register(powerListener, request);
                        }
                    }
                } else {
                    // stop scan, unregister scan result receiver
                    if (SdkCore.debugEnabled) {
                        Logger.logDebug("DmWifiScanner", "scan disable");
                    }
                    // Scanning blocked: the receiver and power listener are both removed and no
                    // further MSG_SCAN is scheduled here.
                    scanRegistered = false;
                    if (this.scanReceiver != null) {
                        try {
                            context.unregisterReceiver(this.scanReceiver);
                        } catch (Exception ignored) {
                        }
                        this.scanReceiver = null;
                    }
                    // remove power state listening
                    if (powerListener != null) {
                        BroadcastHub.getInstance().unregister(powerListener);
                        powerListener = null;
                    }
                }
                break;
            case MSG_SCAN_RESULT:
                performScan();
                break;
        }
        return true;
    }

    public interface ScanListener {

    }

    /**
     * Restarts the scan chain after scanIntervalMs when event 4 arrives, but only while no blocker
     * bit is set.
     */
    public class PowerStateListener implements BroadcastListener {

        @Override
        public void onBroadcast(int type, Intent intent) {
            if (type == 4) {
                if (state.isEmpty()) {
                    handler.removeMessages(MSG_SCAN);
                    handler.sendEmptyMessageDelayed(MSG_SCAN, scanIntervalMs);
                }
            }
        }
    }

    /**
     * Forwards each scan-complete broadcast to the handler thread, where performScan reads and
     * filters the results.
     */
    public class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                handler.sendEmptyMessage(MSG_SCAN_RESULT);
            }
        }
    }
}
