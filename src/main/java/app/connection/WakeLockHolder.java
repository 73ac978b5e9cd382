/*
 * Keeps the device awake for networking by holding a partial CPU wake lock and a full Wi-Fi lock
 * together. acquire and release are synchronized on the holder and record the requested state in
 * enabled. Both locks are created lazily and are not reference counted, so repeated acquires hold
 * each lock once and one release frees it.
 */
package app.connection;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import app.transfer.SdkCore;
import app.transfer.WakeLockController;

public class WakeLockHolder {
    public boolean enabled;
    public WakeLockController lock;

    public WakeLockHolder() {
        lock = new WakeLockImpl(SdkCore.appContext);
    }

    public synchronized void acquire() {
        enabled = true;
        if (lock != null) {
            ((WakeLockImpl) lock).acquire();
        }
    }

    public synchronized void release() {
        enabled = false;
        if (lock != null) {
            ((WakeLockImpl) lock).release();
        }
    }

    public class WakeLockImpl implements WakeLockController {
        public Context context;
        public PowerManager.WakeLock wakeLock = null;
        public WifiManager.WifiLock wifiLock = null;


        public WakeLockImpl(Context context) {
            this.context = context;
        }

        public void acquire() {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // PARTIAL_WAKE_LOCK keeps the CPU running; the other two flags also wake the
                // screen on acquire and keep it on briefly after release.
                int flag = PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
                wakeLock = pm.newWakeLock(flag, "z");
                wakeLock.setReferenceCounted(false);
            }
            // Checked so a repeated acquire does not re-acquire a lock already held.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            if (wifiLock == null) {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "z");
                wifiLock.setReferenceCounted(false);
            }
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }

        }

        public void release() {
            if (wakeLock != null) {
                // Released until no longer held, then both fields are nulled so the next acquire
                // builds fresh locks.
                while (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
            if (wifiLock != null) {
                while (wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
            wakeLock = null;
            wifiLock = null;
        }
    }
}
