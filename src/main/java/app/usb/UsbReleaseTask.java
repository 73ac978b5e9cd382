/*
 * Closes the open session of each USB volume under the VolumeManager's monitor, clears that
 * reference, and then empties the manager's USB device list.
 */
package app.usb;

import garvator.Releasable;

import java.util.Iterator;

public class UsbReleaseTask implements Runnable {
    public final VolumeManager owner;

    public UsbReleaseTask(VolumeManager volumeManager) {
        this.owner = volumeManager;
    }

    @Override // java.lang.Runnable
    public void run() {
        VolumeManager volumeManager = this.owner;
        synchronized (volumeManager) {
            Iterator<StorageVolumeInfo> it = volumeManager.usbDevices.iterator();
            while (it.hasNext()) {
                StorageVolumeInfo next = it.next();
                Releasable usbSession = next.usbSession;
                // Volumes without a session are only removed from the list.
                if (usbSession != null) {
                    usbSession.close();
                    next.usbSession = null;
                }
            }
            volumeManager.usbDevices.clear();
        }
    }
}
