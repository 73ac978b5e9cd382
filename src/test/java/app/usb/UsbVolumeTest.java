package app.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.fileio.BufferedFileWriter;
import app.transfer.model.FileUtils2;

import com.brivanix.transfer.usb.DmUsbFile;

import garvator.DiskImages;
import garvator.FsNode;
import garvator.Releasable;
import garvator.ShadowScsiDisk;

/** A USB mass storage device whose far end is a disk image file (see ShadowScsiDisk). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowScsiDisk.class)
public class UsbVolumeTest {

    /** A device with one mass storage interface (class 8, SCSI, bulk-only) and its two bulk endpoints. */
    static UsbDevice massStorageDevice(String name) {
        UsbInterface intf = new UsbInterface(0, 0, "msc", 8, 6, 80);
        intf.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 2, 512, 0), new UsbEndpoint(0x02, 2, 512, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "cfg", 0x80, 50);
        config.setInterfaces(new Parcelable[]{intf});
        return new UsbDevice.Builder(name, 0x1234, 0x5678, 0, 0, 0, "Acme", "Stick", "1.00",
                new UsbConfiguration[]{config}, null, false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
    }

    static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    static void insert(byte[] disk) throws IOException {
        File f = File.createTempFile("usb", ".img");
        f.deleteOnExit();
        Files.write(f.toPath(), disk);
        ShadowScsiDisk.image = new RandomAccessFile(f, "rw");
    }

    static StorageVolumeInfo volume(UsbDevice device) {
        UsbInterface intf = device.getInterface(0);
        StorageVolumeInfo info = new StorageVolumeInfo();
        info.usbSession = new Releasable(usbManager(), device, intf, intf.getEndpoint(0), intf.getEndpoint(1));
        return info;
    }

    @After
    public void eject() throws IOException {
        if (ShadowScsiDisk.image != null) {
            ShadowScsiDisk.image.close();
        }
    }

    @Test
    public void usbDiskIsOpenedAndItsFilesRead() throws IOException {
        insert(DiskImages.mbr(new int[]{0x01}, DiskImages.fat12()));
        UsbDevice device = massStorageDevice("/dev/bus/usb/001/002");
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);

        StorageVolumeInfo info = volume(device);
        info.open();
        assertTrue(info.usbSession.ready);
        assertEquals("USBDISK", info.fileSystem.getLabel());
        FsNode hello = info.fileSystem.getChild("/HELLO.TXT");
        try (InputStream in = hello.asUsbFile().openInputStream()) {
            assertEquals(DiskImages.helloText(), new String(in.readAllBytes(), "US-ASCII"));
        }
        info.usbSession.close();
        assertFalse(info.usbSession.ready);
    }

    /** A received file is saved onto the disk's NTFS volume; a broken download then resumes at its offset. */
    @Test
    public void downloadIsSavedOntoTheUsbVolumeAndResumed() throws Exception {
        insert(DiskImages.mbr(new int[]{0x07}, DiskImages.ntfs("hello ntfs")));
        UsbDevice device = massStorageDevice("/dev/bus/usb/001/005");
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
        StorageVolumeInfo info = volume(device);
        info.open();
        info.deviceId = device.getDeviceId();
        VolumeManager.instance = null;
        VolumeManager.getInstance().usbDevices.add(info);
        String path = "usb:/" + info.deviceId + "/got.txt";

        BufferedFileWriter writer = new BufferedFileWriter(new DmUsbFile(path, null), 4, 0, null, null);
        writer.write("first part, ".getBytes(StandardCharsets.US_ASCII), 0, 12);
        writer.write("lost".getBytes(StandardCharsets.US_ASCII), 0, 4);
        writer.flush();
        writer.out.close();
        writer = new BufferedFileWriter(new DmUsbFile(path, null), 4, 12, null, null);
        writer.write("second part".getBytes(StandardCharsets.US_ASCII), 0, 11);
        writer.flush();
        writer.out.close();

        try (InputStream in = FileUtils2.openInputStream2(new DmUsbFile(path, null))) {
            assertEquals("first part, second part", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
        }
        assertEquals(23, new DmUsbFile(path, null).length());
        info.usbSession.close();
        VolumeManager.instance = null;
    }

    @Test
    public void unpartitionedDiskIsOneVolume() throws IOException {
        insert(DiskImages.fat12());
        UsbDevice device = massStorageDevice("/dev/bus/usb/001/003");
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
        StorageVolumeInfo info = volume(device);
        info.open();
        assertEquals(1, info.usbSession.partitions.size());
        assertTrue(info.fileSystem.getChild("/DOCS/NOTE.TXT").isFile());
    }

    @Test
    public void withoutPermissionNothingIsOpened() throws IOException {
        insert(DiskImages.fat12());
        UsbDevice device = massStorageDevice("/dev/bus/usb/001/004");
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, false);
        StorageVolumeInfo info = volume(device);
        info.open();
        assertFalse(info.usbSession.ready);
        assertNull(info.fileSystem);
    }
}
