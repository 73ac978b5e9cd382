/*
 * Holds one storage volume's details, either a mounted platform volume or a USB device reached
 * through a session, and opens that session's first partition on demand.
 */
package app.usb;

import garvator.FileSystem;
import garvator.Releasable;

public class StorageVolumeInfo {
    public int deviceId;
    public Releasable usbSession;
    public String uuid;
    public String description;
    public String path;
    public boolean primary;
    public boolean removable;
    public boolean accessible;
    public FileSystem fileSystem;


    public StorageVolumeInfo() {
    }

    /**
     * Does nothing without a session or once it is ready; after setup it takes the first
     * partition's file system and reads its root. Exceptions are swallowed, so a failed setup
     * leaves fileSystem unset.
     */
    public void open() {
        if (this.usbSession != null && !this.usbSession.ready) {
            try {
                this.usbSession.setup();
                if (this.usbSession.ready && this.usbSession.partitions.size() > 0) {
                    this.fileSystem = this.usbSession.partitions.get(0).fileSystem;
                    this.fileSystem.getRoot();
                }
            } catch (Exception e) {
            }
        }
    }
}
