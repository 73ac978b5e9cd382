/*
 * Listens for Bluetooth LE advertisements that describe networks, decodes each distinct payload
 * once through a bounded cache, and reports the growing list of distinct networks to the listener.
 * Scanning runs only while the scanReasons bit set is empty: addScanReason and removeScanReason
 * post SCAN_OUT or SCAN_IN to the handler only when the set turns non-empty or empty. Every start,
 * stop, found result and rescan is carried out in handleMessage on the supplied looper. While
 * scanned in, the scanner registers with BroadcastHub for Bluetooth state events, which post
 * START_BLE or STOP_BLE, and each successful start schedules a stop-and-restart after
 * SCAN_PAUSE_DELAY milliseconds.
 */
package com.brivanix.sdk.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.ble.AdvDataCodec;
import app.ble.AdvPayload;
import app.connection.BitMask;
import app.connection.DmConnectionManager;
import app.transfer.SdkCore;
import app.util.Logger;
import app.wifi.BroadcastHub;
import app.wifi.broadcast.BroadcastListener;

import com.brivanix.sdk.api.DmNetworkInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressLint({"MissingPermission", "NewApi"})
public class BleWifiScanner implements BroadcastListener, Handler.Callback  {

    // Maps raw advertisement payloads to their parsed result, so repeated advertisements are not
    // decoded again; once a put makes the size 65, the oldest entry is dropped, keeping at most
    // 64.
    public static class AdvertDataResultCache extends LinkedHashMap<AdvPayload, CachedResult> {
        private static final int MAX_SIZE = 64;

        public AdvertDataResultCache() {
            // The false access-order flag keeps insertion order, so a cache hit does not refresh
            // an entry and eviction removes the first-inserted payload even if it is seen
            // constantly.
            super(8, 0.75f, false);
        }

        @Override
        public boolean removeEldestEntry(Map.Entry<AdvPayload, CachedResult> eldest) {
            return this.size() > MAX_SIZE;
        }
    }

    // A null networkInfo is cached as well, so a payload that parses to nothing is not parsed
    // again on each sighting.
    public static class CachedResult {
        public DmNetworkInfo networkInfo;
    }

    // Distinct networks reported since the last SCAN_IN, in arrival order; duplicates are detected
    // with DmNetworkInfo equality.
    public List<DmNetworkInfo> foundDevices;
    // Bit n set means reason n is pausing scans; the constructor sets bit REASON_DEF, so nothing
    // scans until that reason is removed.
    public  BitMask scanReasons = new BitMask();

    public BluetoothAdapter adapter;

    public AdvertDataResultCache resultCache;
    public ResultListener listener;
    public Handler handler;
    // Stays null when BLE or the adapter is unavailable, which is why every call on it is
    // null-checked.
    public ScanStrategy strategy;

    private static final int REASON_DEF = 0;
    private static final int REASON_TX_INIT_BLE = 4;

    private static final int SCAN_IN = 0;
    private static final int SCAN_OUT = 1;
    private static final int SCAN_UPDATE = 2;
    private static final int START_BLE = 3;
    private static final int STOP_BLE = 4;

    // Milliseconds a scan runs before UPDATE_MSG_REQUEST_SCAN stops and restarts it.
    private static final int SCAN_PAUSE_DELAY = 7000;

    private static final int EVENT_BLUETOOTH_STATE = 3;

    // Last normalized adapter state; SCAN_IN sets it to -1 so the next state event always differs
    // and posts START_BLE or STOP_BLE.
    public int bluetoothState;

    public interface ResultListener {
    }

    // Without BLE or an adapter, REASON_TX_INIT_BLE is set and strategy stays null, so scanning
    // stays paused unless that reason is removed too.
    public BleWifiScanner(Context context, ResultListener listener, Looper looper) {
        scanReasons.setBit(REASON_DEF);
        foundDevices = new LinkedList<>();

        // BLE Scan
        if (context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BluetoothAdapter adapter = null;
            try {
                // Any Throwable from the lookup is treated as having no adapter.
                adapter = BluetoothAdapter.getDefaultAdapter();
            } catch (Throwable ignored) {
            }

            this.adapter = adapter;
            if (adapter == null) {
                // cannot get adapter, skip ble
                scanReasons.setBit(REASON_TX_INIT_BLE);
            } else {
                strategy = new LeScanner();
            }
        } else {
            scanReasons.setBit(REASON_TX_INIT_BLE);
        }

        resultCache = new AdvertDataResultCache();

        this.listener = listener;
        this.handler = new Handler(looper, this);
    }

    @Override
    public void onBroadcast(int what, Intent intent) {
        if (what == EVENT_BLUETOOTH_STATE) {
            // A missing intent or missing extra is read as 10, the same as any non-12 state.
            int state = intent != null ? intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 10)
                    : 10;
            // Only 12 is kept; every other value becomes 10, so a sequence 11 then 12 from state
            // 10 posts nothing for 11 and START_BLE for 12.
            if (state == 12) {
                state = 12;
            } else {
                state = 10;
            }

            if (bluetoothState != state) {
                bluetoothState = state;
                if (state == 12) {
                    this.handler.sendMessage(
                            this.handler.obtainMessage(UPDATE_MSG, START_BLE, 0));
                } else {
                    this.handler.sendMessage(
                            this.handler.obtainMessage(UPDATE_MSG, STOP_BLE, 0));
                }
            }
        }
    }

    // Stops regardless of scanReasons, so STOP_BLE and SCAN_OUT take effect even while reasons are
    // set.
    public final void stopScanning() {
        if (strategy != null) {
            strategy.stopScan();
        }
    }

    // Synchronized with the reason methods so the emptiness check and the start see a consistent
    // bit set.
    public final synchronized void startScanning() {
        if (scanReasons.isEmpty()) {
            if (strategy != null) {
                strategy.startScan();
            }
        }
    }

    // every set bit is a reason that keeps scanning paused
    public synchronized void addScanReason(int reason) {
        // Emptiness is captured before the bit is set, so only the first reason posts SCAN_OUT:
        // from bits 0, adding reason 2 gives bits 4 and posts; adding 3 next posts nothing.
        boolean isEmpty = scanReasons.isEmpty();
        scanReasons.bits = 1 << reason | scanReasons.bits;

        if (isEmpty) {
            // Dropping queued UPDATE_MSG and rescan messages keeps an earlier unhandled SCAN_IN or
            // rescan from starting a scan after this stop.
            this.handler.removeMessages(UPDATE_MSG);
            this.handler.removeMessages(UPDATE_MSG_REQUEST_SCAN);
            this.handler.sendMessage(this.handler.obtainMessage(UPDATE_MSG, SCAN_OUT, 0));
        }
    }

    public synchronized void removeScanReason(int reason) {
        boolean isEmpty = scanReasons.isEmpty();

        // Clearing an unset bit changes nothing; with bits 0b10001, removing reason 0 leaves
        // 0b10000, so scanning stays paused and no SCAN_IN is posted.
        scanReasons.bits = ~(1 << reason) & scanReasons.bits;

        if (!isEmpty && scanReasons.isEmpty()) {
            this.handler.removeMessages(UPDATE_MSG);
            this.handler.removeMessages(UPDATE_MSG_REQUEST_SCAN);
            this.handler.sendMessage(this.handler.obtainMessage(UPDATE_MSG, SCAN_IN, 0));
        }
    }

    private static final int UPDATE_MSG = 0;
    private static final int UPDATE_MSG_FOUND = 1;
    private static final int UPDATE_MSG_REQUEST_SCAN = 3;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_MSG:
                switch (msg.arg1) {
                    case SCAN_IN: {
                        // SCAN_IN resets the known state, subscribes to Bluetooth state events,
                        // clears results, sends the listener an empty list and then tries to
                        // start.
                        bluetoothState = -1;

                        BroadcastHub.EventRequest request = new BroadcastHub.EventRequest();
                        request.addEvent(EVENT_BLUETOOTH_STATE);
                        BroadcastHub.getInstance().register(this, request);

                        foundDevices.clear();
                        ((DmConnectionManager) listener).notifyNetworkInfo(new LinkedList<DmNetworkInfo>());
                        startScanning();
                    }
                    break;
                    case SCAN_OUT: {
                        stopScanning();
                        BroadcastHub.getInstance().unregister(this);
                    }
                    break;
                    case STOP_BLE: {
                        stopScanning();
                    }
                    break;
                    case START_BLE: {
                        startScanning();
                    }
                    break;
                    // arg2 of 1 asks for a stop before the start; onScanFailed sends it that way
                    // only for an already-started scan.
                    case SCAN_UPDATE: {
                        if (msg.arg2 != 0) {
                            stopScanning();
                        }
                        startScanning();
                    }
                    break;
                }
                break;
            case UPDATE_MSG_FOUND:
                boolean notify = false;
                // A network already in the list is ignored, so the listener hears only on a new
                // arrival and then gets a copy of the whole list.
                if (!foundDevices.contains(msg.obj)) {
                    foundDevices.add((DmNetworkInfo) msg.obj);
                    notify = true;
                }

                if (notify) {
                    ((DmConnectionManager) listener).notifyNetworkInfo(new LinkedList<>(foundDevices));
                }
                break;
            // startScanning does nothing while reasons are set; otherwise the restart schedules
            // the next rescan, repeating every SCAN_PAUSE_DELAY ms while scanning.
            case UPDATE_MSG_REQUEST_SCAN:
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("BLE", "RESCAN");
                }
                if (strategy != null) {
                    strategy.stopScan();
                }
                startScanning();
                break;
        }

        return true;
    }

    public abstract static class ScanStrategy {
        public abstract void startScan();

        public abstract void stopScan();
    }

    // Parsing and caching happen in the calling callback, and the result reaches foundDevices only
    // through a message to the handler; any exception is swallowed and logged only in debug mode.
    public static void dispatchScanResult(BleWifiScanner scanner, String device, byte[] advertData) {
        try {
            AdvPayload payload = new AdvPayload(advertData);
            CachedResult result = scanner.resultCache.get(payload);
            if (result == null) {
                // cache missed, need parsing
                result = new CachedResult();
                result.networkInfo = AdvDataCodec.parseNetworkInfo(
                        advertData);
                scanner.resultCache.put(payload, result);
            }
            // Networks without a name are never reported, though they stay cached.
            if (result.networkInfo != null && result.networkInfo.name != null) {
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("BLE", "scanResult: " + result.networkInfo.name);
                }
                scanner.handler.sendMessage(
                        scanner.handler.obtainMessage(UPDATE_MSG_FOUND, result.networkInfo));
            }
        } catch (Exception e) {
            if (SdkCore.debugEnabled) {
                Logger.logWarning("BleWifiScanner", "scanResult ex " + e);
            }
        }
    }

    // Inner class so it can use the outer adapter and handler.
    public class LeScanner extends ScanStrategy {

        public ScanCallback scanCallback;

        LeScanner() {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    // Single results with no scan record are skipped.
                    if (result.getScanRecord() != null) {
                        dispatchScanResult(BleWifiScanner.this,
                                result.getDevice().getAddress(),
                                result.getScanRecord().getBytes());
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                    for (ScanResult result : results) {
                        dispatchScanResult(BleWifiScanner.this,
                                result.getDevice().getAddress(),
                                result.getScanRecord().getBytes());
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);

                    Logger.logWarning("BLE", "onScanFailed: " + errorCode);

                    // Already-started failures retry after 1000 ms with a stop first; code 6
                    // retries after 3000 ms, others after 1000 ms, both without a stop.
                    if (errorCode == ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
                        handler.sendMessageDelayed(
                                handler.obtainMessage(UPDATE_MSG, SCAN_UPDATE, 1), 1000l);
                    } else if (errorCode == 6) {
                        // scanning too frequently, wait longer
                        handler.sendMessageDelayed(
                                handler.obtainMessage(UPDATE_MSG, SCAN_UPDATE, 0), 3000l);
                    } else {
                        handler.sendMessageDelayed(
                                handler.obtainMessage(UPDATE_MSG, SCAN_UPDATE, 0), 1000l);
                    }
                }
            };
        }

        @Override
        public void startScan() {
            // With the adapter off this returns silently; a later START_BLE event retries.
            if (adapter != null && adapter.isEnabled()) {
                try {
                    // An unconfigured ScanFilter sets no criteria, so the filter list does not
                    // narrow the scan.
                    ScanFilter.Builder scanFilterBuilder = new ScanFilter.Builder();
                    scanFilterBuilder.build();

                    ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
                    scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

                    BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
                    if (bluetoothLeScanner != null) {
                        List<ScanFilter> filters = new ArrayList<>();
                        filters.add(scanFilterBuilder.build());

                        bluetoothLeScanner
                                .startScan(filters, scanSettingsBuilder.build(), scanCallback);
                        bluetoothLeScanner.flushPendingScanResults(scanCallback);
                        // Removing before scheduling keeps exactly one pending rescan.
                        handler.removeMessages(UPDATE_MSG_REQUEST_SCAN);
                        handler.sendEmptyMessageDelayed(UPDATE_MSG_REQUEST_SCAN, SCAN_PAUSE_DELAY);
                    }
                } catch (Exception e) {
                    Logger.logWarning("BLE", "startScan: " + e);
                }

            }
        }

        @Override
        public void stopScan() {
            // Runs even when the adapter is disabled; failures are only logged.
            if (adapter != null) {
                try {
                    BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
                    if (bluetoothLeScanner != null) {
                        bluetoothLeScanner.stopScan(scanCallback);
                    }
                } catch (Exception e) {
                    Logger.logWarning("BLE", "stopScan : " + e);
                }
            }
        }
    }
}
