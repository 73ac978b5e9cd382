/*
 * Refreshes the manager's volumes, adds each USB device that UsbManager currently lists, and then
 * signals a storage change. A null UsbManager or device list skips only the adding step.
 */
package app.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbScanTask implements Runnable {
    public final VolumeManager owner;

    public UsbScanTask(VolumeManager volumeManager) {
        this.owner = volumeManager;
    }

    @Override // java.lang.Runnable
    public void run() {
        VolumeManager.refreshVolumes(this.owner);
        VolumeManager volumeManager = this.owner;
        UsbManager usbManager = volumeManager.usbManager;
        if (!(usbManager == null || usbManager.getDeviceList() == null)) {
            for (UsbDevice usbDevice : volumeManager.usbManager.getDeviceList().values()) {
                volumeManager.addUsbDevice(usbDevice);
            }
        }
        VolumeManager.notifyStorageChanged(this.owner);
    }
}
