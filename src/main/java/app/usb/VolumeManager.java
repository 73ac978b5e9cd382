/*
 * Keeps the app's view of storage: platform-mounted volumes gathered by refreshVolumes, and USB
 * mass-storage devices opened directly through the USB host API and kept in usbDevices.
 * refreshVolumes builds new usableVolumes and allVolumes lists and swaps them in under the
 * instance lock, while the lookup methods copy or scan them under that same lock.
 * StorageEventReceiver reacts to USB permission, attach and detach broadcasts and to media mount
 * changes by queuing work on a single-thread executor, so refreshes and device changes run one at
 * a time, then broadcasts that storage changed. The instance is created lazily by getInstance.
 */
package app.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import app.file2.FileUtils2;
import app.transfer.SdkCore;
import garvator.Releasable;

import com.brivanix.usb.jni.UsbHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VolumeManager {
    /**
     * Supplies the Context used for system services and volume descriptions; the constructor fills
     * it from SdkCore.appContext.
     */
    public ContextHolder contextHolder;
    public boolean dirty;
    /**
     * Volumes the app can write to, where a volume may be replaced by the app's own directory on
     * it; refreshVolumes replaces the whole list.
     */
    public List<StorageVolumeInfo> usableVolumes;
    /**
     * Every mounted volume with a nonzero block count, whether or not it is writable;
     * refreshVolumes replaces the whole list.
     */
    public List<StorageVolumeInfo> allVolumes;

    public BroadcastReceiver receiver;
    public boolean registered;
    public static VolumeManager instance;
    public UsbManager usbManager;
    /**
     * Zero core threads, at most one thread and an unbounded queue, so queued tasks run one at a
     * time in submission order and the thread ends after 60 idle seconds.
     */
    public ExecutorService executor;
    /**
     * USB devices registered by addUsbDevice, matched by device id; every read and write of it
     * holds the instance lock.
     */
    public final List<StorageVolumeInfo> usbDevices;

    /**
     * Rebuilds both volume lists in four steps: collect mounted volumes that have a path, mark
     * USB-backed ones through the hidden VolumeInfo API, make sure a primary volume exists, then
     * filter by block count and probe write access. It does blocking file I/O on the calling
     * thread; the receiver calls it from the executor.
     */
    public static void refreshVolumes(VolumeManager volumeManager) {
        ContextHolder contextHolder = volumeManager.contextHolder;

        StorageManager storageManager = (StorageManager) contextHolder.context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolumeInfo> volumes;
        // Below API 24 there is no public getStorageVolumes, so the volume array comes from the
        // hidden getVolumeList through reflection.
        if (Build.VERSION.SDK_INT < 24) {
            Context context = contextHolder.context;
            Method method = StorageReflect.volumePathMethod;
            volumes = new ArrayList<>();
            try {
                // If getVolumeListMethod is null this throws, the catch below leaves volumes
                // empty, and the primary fallback further down still adds one entry.
                Object iterator = StorageReflect.getVolumeListMethod.invoke(storageManager);
                int len = Array.getLength(iterator);
                for (int i = 0; i < len; i++) {
                    Object obj = Array.get(iterator, i);
                    // Only volumes whose state equals MEDIA_MOUNTED are kept; a missing getState
                    // yields null and skips the volume.
                    String state = StorageReflect.invokeString(StorageReflect.getStateMethod, obj, null);
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        StorageVolumeInfo volumeInfo = new StorageVolumeInfo();
                        volumeInfo.path = StorageReflect.invokeString(StorageReflect.volumePathMethod, obj, null);
                        if (volumeInfo.path != null) {
                            volumeInfo.primary = StorageReflect.invokeBoolean(StorageReflect.isPrimaryMethod, obj);
                            volumeInfo.removable = StorageReflect.invokeBoolean(StorageReflect.isRemovableMethod, obj);

                            String description;
                            volumeInfo.uuid = StorageReflect.invokeString(StorageReflect.getUuidMethod, obj, "");
                            description = StorageReflect.invokeString(StorageReflect.getDescriptionMethod, obj, "", context);
                            volumeInfo.description = description;
                            // accessible starts as FileUtils2's verdict on the path and may be
                            // overwritten by the isUsb check below.
                            volumeInfo.accessible = FileUtils2.isUsbPath(volumeInfo.path);
                            volumes.add(volumeInfo);
                        }
                    }
                }

            } catch (Throwable ignored) {
            }
        } else {
            // From API 24 the public StorageVolume API is used directly.
            List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
            volumes = new ArrayList<>();
            for (StorageVolume storageVolume : storageVolumes) {
                if (Environment.MEDIA_MOUNTED.equals(storageVolume.getState())) {
                    StorageVolumeInfo volumeInfo = new StorageVolumeInfo();
                    // getDirectory is used only above Q; on older versions, or when it returns
                    // null, the hidden getPath supplies the path.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && storageVolume.getDirectory() != null) {
                        volumeInfo.path = storageVolume.getDirectory().getAbsolutePath();
                    } else {
                        volumeInfo.path = StorageReflect.invokeString(StorageReflect.volumePathMethod, storageVolume, null);
                    }
                    if (volumeInfo.path != null) {
                        volumeInfo.primary = storageVolume.isPrimary();
                        volumeInfo.uuid = storageVolume.getUuid();
                        volumeInfo.description = storageVolume.getDescription(contextHolder.context);
                        volumeInfo.removable = storageVolume.isRemovable();
                        volumeInfo.accessible = FileUtils2.isUsbPath(volumeInfo.path);
                        volumes.add(volumeInfo);
                    }
                }
            }
        }
        // The hidden getVolumes list ties each volume path to a disk object, which tells whether
        // the volume sits on USB.
        if (StorageReflect.getVolumesMethod != null) {
            try {
                // Any reflection failure in this block abandons the rest of the pass but keeps the
                // volumes already collected.
                List list1 = (List) StorageReflect.getVolumesMethod.invoke(storageManager);
                if (list1 != null) {
                    Method isUsbMethod = null;
                    for (Object storageVolume : list1) {
                        StorageVolumeInfo volumeInfo = null;
                        String str = StorageReflect.invokeString(StorageReflect.infoPathMethod, storageVolume, null);
                        // Takes the first collected volume whose path starts with this VolumeInfo
                        // path, a plain prefix match; for example VolumeInfo path /storage/1A2B
                        // matches the volume at /storage/1A2B.
                        if (str != null && volumes.size() >= 1) {
                            for (StorageVolumeInfo item : volumes) {
                                if (item.path.startsWith(str)) {
                                    volumeInfo = item;
                                    break;
                                }
                            }
                        }
                        if (volumeInfo == null) {
                            continue;
                        }
                        StorageVolumeInfo deviceVolumeInfo =
                                (StorageVolumeInfo) volumeInfo;
                        Object disk = StorageReflect.invokeQuietly(StorageReflect.getDiskMethod,
                                storageVolume);
                        if (disk != null) {
                            // isUsb is resolved once, from the first disk's class, and reused for
                            // every later disk.
                            if (isUsbMethod == null) {
                                isUsbMethod = disk.getClass().getDeclaredMethod("isUsb");
                            }
                            // Replaces the path-based accessible value; a failed call reads as
                            // false.
                            deviceVolumeInfo.accessible = StorageReflect.invokeBoolean(isUsbMethod, disk);
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        // If no collected volume reported itself as primary, the shared external storage directory
        // goes in at index 0 as the primary entry.
        boolean exists = false;
        for (StorageVolumeInfo volume : volumes) {
            if (volume.primary) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            // add built-in volume as primary if it wasn't found above
            StorageVolumeInfo volumeInfo = new StorageVolumeInfo();
            volumeInfo.primary = true;
            volumeInfo.path = Environment.getExternalStorageDirectory().getAbsolutePath();
            volumeInfo.uuid = "primary";
            volumeInfo.description = "primary";
            volumeInfo.removable = Environment.isExternalStorageRemovable();
            volumes.add(0, volumeInfo);
        }
        List<StorageVolumeInfo> usable = new ArrayList<>();
        List<StorageVolumeInfo> all = new ArrayList<>();
        for (StorageVolumeInfo volume : volumes) {

            // A volume whose StatFs fails or reports zero blocks is dropped from both lists.
            long size = 0;
            try {
                StatFs fs = new StatFs(volume.path);
                size = fs.getBlockCountLong();
            } catch (Exception e) {
            }
            if (size == 0) {
                continue;
            }
            // allVolumes takes every volume that has blocks, before any access check.
            all.add(volume);

            // Primary volumes, and every volume when the app has full storage access, count as
            // usable without probing.
            if (volume.primary || FileUtils2.hasFullStorageAccess()) {
                usable.add(volume);
                continue;
            }


            boolean accessible;

            // probe write access with a temporary file
            String tempPath = "_ud_" + System.currentTimeMillis() + "_ud";
            // The name carries the current time so it is unlikely to meet an existing file; if one
            // does exist, a successful delete counts as write access.
            File tempFile = new File(volume.path, tempPath);
            if (tempFile.exists()) {
                accessible = tempFile.delete();
            } else {
                try {
                    accessible = tempFile.createNewFile();
                } catch (IOException e) {
                    accessible = false;
                } finally {
                    // The probe file is removed whether or not creation succeeded, so the volume
                    // is left as it was.
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                }
            }
            if (!accessible) {

                // fall back to the app's own directory on that volume
                String selectedPath = null;
                    try {
                        // getExternalFilesDirs gives one app directory per shared storage volume
                        // and may hold null entries; the last directory whose path starts with
                        // this volume's path is chosen and created if missing.
                        File[] dirs = SdkCore.appContext.getExternalFilesDirs(null);

                        for (File dir : dirs) {
                            if (dir != null && dir.getPath().startsWith(volume.path)) {
                                selectedPath = dir.getPath();
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }


                // The new entry copies the volume's flags but points at the app directory, and it
                // goes into usableVolumes in place of the volume; with no matching directory the
                // volume is left out of usableVolumes.
                StorageVolumeInfo virtualInfo = null;
                if (selectedPath != null) {
                    virtualInfo = new StorageVolumeInfo();
                    virtualInfo.description = volume.description;
                    virtualInfo.accessible = volume.accessible;
                    virtualInfo.primary = volume.primary;
                    virtualInfo.removable = volume.removable;
                    virtualInfo.path = selectedPath;
                }
                if (virtualInfo != null) {
                    usable.add(virtualInfo);
                }
            }else {
                usable.add(volume);
            }
        }
        // Each list is swapped in as a new object under the lock, so readers that copy under the
        // same lock see either the old list or the new one, never a half-built one.
        synchronized (volumeManager) {
            volumeManager.usableVolumes = usable;
        }
        synchronized (volumeManager) {
            volumeManager.allVolumes = all;
        }
    }


    /**
     * Broadcasts the storage-changed action through SdkCore.appContext.
     */
    public static void notifyStorageChanged(VolumeManager volumeManager) {
        Intent intent = new Intent("com.brivanix.kuaiya.storage_changed");
        SdkCore.appContext.sendBroadcast(intent);
    }

    /**
     * Returns the usbDevices entry with the same device id, or null; the scan holds the instance
     * lock.
     */
    public static StorageVolumeInfo findUsbVolume(VolumeManager volumeManager, UsbDevice device) {
        synchronized (volumeManager) {
            for (StorageVolumeInfo volumeInfo : volumeManager.usbDevices) {
                if (device.getDeviceId() == volumeInfo.deviceId) {
                    return volumeInfo;
                }
            }
        }
        return null;
    }


    /**
     * Starts with empty lists so lookups work before the first refresh; a failed USB service
     * lookup leaves usbManager null.
     */
    public VolumeManager() {
        this.usableVolumes = new ArrayList<>();
        this.allVolumes = new ArrayList<>();
        this.usbDevices = new ArrayList<>();
        this.contextHolder = new ContextHolder(SdkCore.appContext);
        try {
            this.usbManager = (UsbManager) contextHolder.context.getSystemService(Context.USB_SERVICE);
        } catch (Exception e) {
        }

        this.executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
    }

    /**
     * Creates the instance on the first call, checking again inside the class lock so concurrent
     * first calls build only one.
     */
    public static VolumeManager getInstance() {
        if (VolumeManager.instance == null) {
            synchronized (VolumeManager.class) {
                if (VolumeManager.instance == null) {
                    VolumeManager.instance = new VolumeManager();
                    Context context = SdkCore.appContext;
                    // forces UsbHelper class initialization
                    boolean usbLoaded = UsbHelper.loaded;
                }

            }


        }


        return VolumeManager.instance;
    }

    /**
     * Scans a snapshot of allVolumes followed by the USB devices, so the search runs outside the
     * lock; the first entry for which FileUtils2.containsPath(entry path, path) holds is returned.
     */
    public StorageVolumeInfo findVolume(String path) {
        List<StorageVolumeInfo> volumeInfos;
        synchronized (this) {
            volumeInfos = new ArrayList<>(this.allVolumes);
            volumeInfos.addAll(this.usbDevices);

        }

        for (StorageVolumeInfo volumeInfo : volumeInfos) {
            if (FileUtils2.containsPath(volumeInfo.path, path)) {
                return volumeInfo;
            }
        }
        return null;
    }

    /**
     * Resolves the file's path through FileUtils2, returns null for any path starting with /data,
     * and otherwise searches usableVolumes only.
     */
    public StorageVolumeInfo findVolumeForFile(File file) {
        String path = FileUtils2.resolvePath(file);

        if (path.startsWith("/data")) {
            return null;
        }
        return findVolumeByPath(path);
    }

    /**
     * Unlike findVolume, this scans usableVolumes, which may hold app-directory entries in place
     * of whole volumes, and skips USB devices.
     */
    public synchronized StorageVolumeInfo findVolumeByPath(String s) {
        for (StorageVolumeInfo deviceVolumeInfo : this.usableVolumes) {
            if (FileUtils2.containsPath(deviceVolumeInfo.path, s)) {
                return deviceVolumeInfo;
            }
        }
        return null;
    }

    /**
     * Returns a new list of usableVolumes followed by usbDevices; the list is a copy, but its
     * entries are the same shared objects.
     */
    public synchronized List<StorageVolumeInfo> getAllVolumes() {
        List<StorageVolumeInfo> volumeInfos;
        volumeInfos = new ArrayList<>(this.usableVolumes);
        volumeInfos.addAll(this.usbDevices);
        return volumeInfos;
    }

    /**
     * Returns a copy of allVolumes only, with no probing and no USB devices.
     */
    public synchronized List<StorageVolumeInfo> getUsableVolumes() {
        return new ArrayList<>(this.allVolumes);// get all volume
    }

    /**
     * Dispatches each broadcast by its action; every branch that opens, closes or rescans storage
     * hands that work to the executor, so it runs off the receiver's thread and in order.
     */
    public class StorageEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Permission reply: the device is opened only if it is already in usbDevices and
            // permission was granted; otherwise the grant broadcast goes out at once with just the
            // device id.
            if ("com.github.mjdev.libaums.USB_PERMISSION".equals(action)) {
                final UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice == null) {
                    return;
                }
                if (VolumeManager.findUsbVolume(VolumeManager.this, usbDevice) != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {

                    executor.execute(new Runnable() {
                        public void run() {
                            // The device is looked up again inside the task, since a detach task
                            // queued earlier may have removed it.
                            StorageVolumeInfo volumeInfo = VolumeManager.findUsbVolume(VolumeManager.this, usbDevice);
                            Intent intent = new Intent("com.brivanix.kuaiya.usb.grant");
                            // The grant broadcast always carries the device id; path is added only
                            // when a file system was opened.
                            intent.putExtra("usb", usbDevice.getDeviceId());
                            if (volumeInfo != null) {
                                if (usbManager.hasPermission(volumeInfo.usbSession != null ? volumeInfo.usbSession.usbDevice : null)) {
                                    try {
                                        volumeInfo.open();
                                        if (volumeInfo.fileSystem != null) {
                                            intent.putExtra("path", volumeInfo.path);
                                        }
                                    } catch (Exception e) {
                                    }
                                    VolumeManager.notifyStorageChanged(VolumeManager.this);
                                }
                            }
                            // Sent even when the entry is gone or permission is missing, so
                            // listeners always get a reply.
                            SdkCore.appContext.sendBroadcast(intent);
                        }
                    });
                } else {
                    SdkCore.appContext.sendBroadcast(new Intent("com.brivanix.kuaiya.usb.grant").putExtra("usb", usbDevice.getDeviceId()));
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                final UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice != null) {
                    executor.execute(new Runnable() {
                        public void run() {
                            // Under the lock, closes and removes every entry with the detached
                            // device's id, removing through the iterator so the loop can go on.
                            synchronized (VolumeManager.this) {
                                Iterator<StorageVolumeInfo> iterator = usbDevices.iterator();
                                while (iterator.hasNext()) {
                                    StorageVolumeInfo volumeInfo = iterator.next();
                                    if (usbDevice.getDeviceId() == volumeInfo.deviceId) {
                                        if (volumeInfo.usbSession != null) {
                                            volumeInfo.usbSession.close();
                                            volumeInfo.usbSession = null;
                                        }

                                        iterator.remove();
                                    }
                                }
                            }
                            VolumeManager.notifyStorageChanged(VolumeManager.this);
                        }
                    });
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {

                // Attach: addUsbDevice runs on the executor and returns early for a device id
                // already listed.
                final UsbDevice usbDevice2 = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if (usbDevice2 != null) {
                    executor.execute(new Runnable() {
                        public void run() {
                            addUsbDevice(usbDevice2);
                            VolumeManager.notifyStorageChanged(VolumeManager.this);
                        }
                    });
                }

            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {

                // Media mount or unmount: rebuilds both volume lists, then broadcasts the change.
                executor.execute(new Runnable() {
                    public void run() {
                        refreshVolumes(VolumeManager.this);
                        VolumeManager.notifyStorageChanged(VolumeManager.this);
                    }
                });

            }


        }
    }

    /**
     * Registers a USB mass-storage device: returns if its id is already listed, finds the first
     * interface with the bulk-only mass-storage signature and both a bulk IN and a bulk OUT
     * endpoint, wraps them in a Releasable session and opens it. A device with no such interface
     * is not added.
     */
    public final void addUsbDevice(UsbDevice usbDevice) {
        boolean found = false;
        synchronized (this) {
            Iterator<StorageVolumeInfo> iterator = usbDevices.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    if (usbDevice.getDeviceId() == iterator.next().deviceId) {
                        found = true;
                        break;
                    }

                } else {
                    break;
                }
            }
        }

        if (found) {
            return;
        }


        int interfaceCount = usbDevice.getInterfaceCount();
        Releasable session = null;
        for (int i = 0; i < interfaceCount; i++) {
            UsbInterface usbInterface = usbDevice.getInterface(i);
            Log.i(Releasable.TAG, "found usb interface: " + usbInterface);
            // mass storage class, SCSI transparent command set, bulk-only transport
            if (usbInterface.getInterfaceClass() == 8 && usbInterface.getInterfaceSubclass() == 6 && usbInterface.getInterfaceProtocol() == 80) {
                int endpointCount = usbInterface.getEndpointCount();
                // A count other than two is only logged; the endpoint scan below still decides
                // whether the interface is used.
                if (endpointCount != 2) {
                    Log.w(Releasable.TAG, "inteface endpoint count != 2");
                }
                UsbEndpoint inEndpoint = null;
                UsbEndpoint outEndpoint = null;
                // If several bulk endpoints share a direction, the last one found in each
                // direction is kept.
                for (int j = 0; j < endpointCount; j++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                    Log.i(Releasable.TAG, "found usb endpoint: " + endpoint);
                    // bulk endpoints only; direction 0 is host-to-device
                    if (endpoint.getType() == 2) {
                        if (endpoint.getDirection() == 0) {
                            outEndpoint = endpoint;
                        } else {
                            inEndpoint = endpoint;
                        }
                    }
                }
                // The first interface with both directions ends the search; otherwise the next
                // interface is tried.
                if (outEndpoint != null && inEndpoint != null) {
                    session = new Releasable(this.usbManager, usbDevice, usbInterface, inEndpoint, outEndpoint);
                    break;
                }
                Log.e(Releasable.TAG, "Not all needed endpoints found!");
            } else {
                Log.i(Releasable.TAG, "device interface not suitable!");
            }
        }

        if (session != null) {
            StorageVolumeInfo volumeInfo = new StorageVolumeInfo();
            // description is the manufacturer name, which the platform may report as null.
            volumeInfo.description = usbDevice.getManufacturerName();

            if (volumeInfo.usbSession != null) {
                volumeInfo.usbSession.close();
                volumeInfo.usbSession = null;
            }
            volumeInfo.usbSession = session;
            volumeInfo.deviceId = session.usbDevice.getDeviceId();
            session.usbDevice.getDeviceName();
            session.usbDevice.getManufacturerName();
            session.usbDevice.getProductName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                session.usbDevice.getVersion();
            }
            // USB entries get a made-up path from the device id; for example, id 1003 gives
            // usb:/1003 where File.separator is /.
            volumeInfo.path = "usb:" + File.separator + volumeInfo.deviceId;
            volumeInfo.accessible = true;
            volumeInfo.removable = true;
            // If setup fails here, fileSystem stays null but the entry is still added; the
            // permission branch of the receiver calls open() again, which retries only while the
            // session is not ready.
            volumeInfo.open();
            synchronized (this) {
                usbDevices.add(volumeInfo);
            }
        }
    }
}
