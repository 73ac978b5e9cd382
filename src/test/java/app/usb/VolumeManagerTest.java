package app.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Parcelable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.transfer.SdkCore;
import garvator.DiskImages;
import garvator.FsDirectory;
import garvator.FsNode;
import garvator.ShadowScsiDisk;

/** The volume list: the built-in storage and USB disks found by a scan or an attach event. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowScsiDisk.class)
public class VolumeManagerTest {
    Application app;
    VolumeManager vm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkCore.appContext = app;
        VolumeManager.instance = null;
        vm = VolumeManager.getInstance();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
    }

    @After
    public void eject() throws IOException {
        if (ShadowScsiDisk.image != null) {
            ShadowScsiDisk.image.close();
        }
    }

    static void flush(VolumeManager vm) throws Exception {
        vm.executor.submit(() -> { }).get();
    }

    @Test
    public void usbScanListsTheBuiltInStorageAndTheUsbDisk() throws Exception {
        UsbVolumeTest.insert(DiskImages.mbr(new int[]{0x0c}, DiskImages.fat12()));
        UsbDevice device = UsbVolumeTest.massStorageDevice("/dev/bus/usb/001/005");
        shadowOf(UsbVolumeTest.usbManager()).addOrUpdateUsbDevice(device, true);

        new UsbScanTask(vm).run();

        List<StorageVolumeInfo> volumes = vm.getAllVolumes();
        assertEquals(2, volumes.size());
        assertTrue(volumes.get(0).primary);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), volumes.get(0).path);
        StorageVolumeInfo usb = volumes.get(1);
        assertEquals("usb:/" + device.getDeviceId(), usb.path);
        assertEquals("Acme", usb.description);
        assertTrue(usb.removable);
        List<String> names = new ArrayList<>();
        FsDirectory root = usb.fileSystem.getRoot().asDirectory();
        for (FsNode node : root.list()) {
            names.add(node.getPath());
        }
        names.sort(null);
        assertEquals(List.of("/DOCS", "/HELLO.TXT"), names);
        assertSame(usb, vm.findVolume(usb.path + "/HELLO.TXT"));
        assertEquals("com.brivanix.kuaiya.storage_changed",
                shadowOf(app).getBroadcastIntents().get(0).getAction());

        // a second scan adds the same device once
        new UsbScanTask(vm).run();
        assertEquals(2, vm.getAllVolumes().size());
    }

    @Test
    public void attachAndDetachEventsAddAndCloseTheDisk() throws Exception {
        UsbVolumeTest.insert(DiskImages.fat12());
        UsbDevice device = UsbVolumeTest.massStorageDevice("/dev/bus/usb/001/006");
        shadowOf(UsbVolumeTest.usbManager()).addOrUpdateUsbDevice(device, true);
        VolumeManager.StorageEventReceiver receiver = vm.new StorageEventReceiver();

        receiver.onReceive(app, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        flush(vm);
        StorageVolumeInfo usb = VolumeManager.findUsbVolume(vm, device);
        assertTrue(usb.usbSession.ready);

        receiver.onReceive(app, new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        flush(vm);
        assertNull(VolumeManager.findUsbVolume(vm, device));
        assertNull(usb.usbSession);
    }

    @Test
    public void deviceWithoutMassStorageInterfaceIsIgnored() {
        UsbInterface hid = new UsbInterface(0, 0, "hid", 3, 1, 1);
        hid.setEndpoints(new Parcelable[0]);
        UsbConfiguration config = new UsbConfiguration(1, "cfg", 0x80, 50);
        config.setInterfaces(new Parcelable[]{hid});
        UsbDevice keyboard = new UsbDevice.Builder("/dev/bus/usb/001/007", 1, 2, 0, 0, 0, "Acme", "Keys", "1.00",
                new UsbConfiguration[]{config}, null, false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Default());
        vm.addUsbDevice(keyboard);
        assertTrue(vm.usbDevices.isEmpty());
    }
}
