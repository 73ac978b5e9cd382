/*
 * Owns one USB mass-storage interface. setup checks permission, opens a transport through either
 * libusb or the Android USB API, and asks for the highest logical unit number. It then wraps each
 * unit as block storage and probes it, first for a file system covering the whole unit and,
 * failing that, for a partition table whose entries are detected one by one. close switches every
 * found file system to read-only and closes the transport. The partitions list is complete only
 * once ready is true.
 */
package garvator;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.zalneren.usb.AndroidTransport;
import com.zalneren.usb.LibUsbTransport;
import com.zalneren.usb.Transport;
import com.zalneren.usb.TransportConfig;

import garvator.BlockDevice;
import com.zalneren.usb.lun.LunStorage;
import com.zalneren.usb.lun.scsi.ScsiLun;

import com.brivanix.fs.BlockFSDeviceIO;
import com.brivanix.fs.FileSystemFactory;
import com.brivanix.fs.partition.mbr.MasterBootRecord;
import com.brivanix.usb.jni.LibUsb;

import fs.probe.FileSystemHandle;
import fs.probe.FsDetector;
import fs.probe.FsRegistry;
import fs.probe.PartitionInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Releasable {
    public static final String TAG = "l";

    public final UsbManager usbManager;
    public final UsbDevice usbDevice;
    public final UsbInterface usbInterface;
    public final UsbEndpoint inEndpoint;
    public final UsbEndpoint outEndpoint;

    /**
     * Holds one FsDetector per file system found, either covering a whole unit or a single
     * partition.
     */
    public final List<FsDetector> partitions = new ArrayList<>();
    public Transport transport;
    public boolean ready = false;
    /**
     * Holds one block device per logical unit, in unit order, filled by setup.
     */
    public final List<BlockDevice> lunStorages = new ArrayList<>();

    public Releasable(UsbManager usbManager, UsbDevice usbDevice, UsbInterface usbInterface, UsbEndpoint inEndpoint, UsbEndpoint outEndpoint) {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
        this.usbInterface = usbInterface;
        this.inEndpoint = inEndpoint;
        this.outEndpoint = outEndpoint;
    }

    /**
     * Each mass storage device may have several logical units.
     * Each lun may have several partitions and filesystems on it
     */
    public void close() {
        // Does nothing if setup never created a transport or it was already closed.
        Log.d(TAG, "close device");
        if (transport == null) {
            return;
        }

        // File systems are made read-only before the transport closes. Errors are ignored so the
        // remaining volumes and the transport still get handled.
        for (FsDetector p : partitions) {
            final FileSystem fs = p.fileSystem;
            if (fs != null) try {
                fs.setReadOnly(true);
            } catch (IOException ignore) {
            }
        }
        partitions.clear();

        try {
            transport.close();
        } catch (IOException ignore) {
        }
        // Clearing the transport makes a second close a no-op.
        transport = null;
        ready = false;
    }

    public void setup() throws IOException {
        // A missing permission is reported as IllegalStateException, not IOException, so callers
        // catching only IOException will not see it.
        if (!usbManager.hasPermission(usbDevice))
            throw new IllegalStateException("Missing permission to access usb device: " + usbDevice);

        Log.d(TAG, "setup device");

        // Reads the transport configuration before the transport is chosen
        int transportFlags = TransportConfig.flags;
        // LibUsb.UseLibusb selects the transport. Both transports get the endpoints in out-then-in
        // order.
        transport = LibUsb.UseLibusb ? new LibUsbTransport(usbManager, usbDevice, usbInterface, outEndpoint, inEndpoint) :
                new AndroidTransport(usbManager, usbDevice, usbInterface, outEndpoint, inEndpoint);

        // Request the highest logical unit number of the device
        byte[] maxLun = new byte[1];

        // The request uses value 0 and index set to this interface's id, and reads one byte into
        // maxLun.
        transport.controlTransfer(161, 254, 0, usbInterface.getId(), maxLun, 1);
        Log.i(TAG, "MAX LUN " + maxLun[0]);

        // The bound is inclusive, so a reported value of 0 gives one unit and 1 gives units 0 and
        // 1.
        for (byte lun = 0; lun <= maxLun[0]; lun++) {
            ScsiLun logicalUnit = new ScsiLun(transport, lun);
            LunStorage lunStorage = new LunStorage(logicalUnit);
            // The unit is initialised before its block size is read, and the buffer is sized to
            // exactly one block.
            logicalUnit.init();
            lunStorage.buffer = new byte[lunStorage.device.getBlockSize()];
            lunStorage.position = -1;
            lunStorages.add(lunStorage);
        }

        for (BlockDevice lunStorage : lunStorages) {
            FsDetector mbrDescriptor;

            try {
                mbrDescriptor = new FsDetector();
                // Offset 0 treats the whole unit as a single volume with no partition table.
                BlockFSDeviceIO device = new BlockFSDeviceIO(lunStorage, 0);
                final Iterator<FileSystemProvider> iterator = FileSystemFactory.providers.iterator();

                // Providers are tried in order and the first non-null file system wins. An
                // exception or a null result moves on to the next provider. Running out of
                // providers throws UnsupportedFileSystemException, which the catch below turns
                // into a null descriptor.
                while (true) {
                    if (iterator.hasNext()) {
                        FileSystemProvider provider = iterator.next();
                        FileSystem fs;
                        try {
                            fs = provider.open(device);
                        } catch (Exception ignore) {
                            continue;
                        }
                        if (fs != null) {
                            mbrDescriptor.fileSystem = fs;
                            break;
                        }
                    } else {
                        throw new FileSystemFactory.UnsupportedFileSystemException();
                    }
                }
            } catch (FileSystemFactory.UnsupportedFileSystemException e) {
                Log.w(FsDetector.TAG, "Unsupported fs on partition");
                mbrDescriptor = null;
            }

            if (mbrDescriptor != null) partitions.add(mbrDescriptor);

            // Without a whole-unit file system, the registry factories are asked in order for a
            // partition table, and the first non-null handle is used.
            if (mbrDescriptor == null) {

                FileSystemHandle fsHandle = null;

                for (FsRegistry.Factory f : FsRegistry.factories) {
                    fsHandle = f.probe(lunStorage);
                    if (fsHandle != null) {
                        break;
                    }
                }

                if (fsHandle != null) {
                    // The handle is read as a MasterBootRecord, and each partition entry is
                    // detected on its own, with only non-null detections kept. If no factory
                    // matched, the unit adds nothing to partitions.
                    for (PartitionInfo partition : ((MasterBootRecord) fsHandle).partitions) {
                        FsDetector p = FsDetector.detect(partition, lunStorage);
                        if (p != null) partitions.add(p);
                    }
                }
            }
        }
        // ready is set only after every unit has been probed.
        ready = true;
    }
}
