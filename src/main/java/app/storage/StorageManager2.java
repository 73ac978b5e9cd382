/*
 * Keeps one process-wide storage setup: the active StorageDirs2 layout, a set of app-private
 * directories, and a numeric state reported to StorageListener callbacks. Work runs through a
 * MessageHandler. The constructor queues message 0, which does a one-time relocation of an old
 * download root with media-index and transfer-record updates, creates directories, then settles
 * the storage path. Message 4 comes from a storage-changed broadcast, and message 3 carries an
 * explicit path. Each path choice passes validatePath against the VolumeManager volume list, then
 * setStoragePath, which picks the default layout for paths under its root.
 */
package app.storage;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.boot.AppContext;
import app.crash.Logger;
import app.message.MessageHandler;
import app.message.MessageHandler.MessageCallback;
import app.message.ScheduledJob;
import app.prefs.DownloadPrefs;
import app.transfer.SdkCore;
import app.transfer.model.TransferManager;
import app.usb.StorageVolumeInfo;
import app.usb.UsbReleaseTask;
import app.usb.VolumeManager;
import app.file2.FileUtils2;
import app.transfer.model.OwnerInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements MessageCallback so the handler built in the constructor routes every queued message
 * to handleMessage.
 */
public class StorageManager2 implements MessageCallback {
    /**
     * Created lazily by getInstance and cleared by release; both synchronize on the class.
     */
    public static StorageManager2 instance;
    public final Context context;
    public final VolumeManager dataCache;
    public StorageDirs2 defaultStorage;
    /**
     * Either the defaultStorage object itself or a StorageDirs built for a path outside the
     * default root.
     */
    public StorageDirs2 storage;
    /**
     * Last value passed to setState: 0 until message 0 runs, 2 while the one-time move runs, 1
     * after it, 3 once directories and the storage path are settled.
     */
    public int state;
    public List<StorageListener> listeners = new ArrayList<>();
    public BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only forwards to message 4, so the re-check runs through the same handler as every
            // other path update.
            StorageManager2.this.notifier.sendEmptyMessage(4);
        }
    };
    public File logDir;
    public File stringsDir;
    public File thumbDir;
    public File galleryThumbDir;
    public File wf2Dir;
    public File wfDir;
    public File updateDir;
    public OwnerInfo config;
    /**
     * Set only inside message 0's move branch and nulled right after setState(1), so listeners
     * added later receive null.
     */
    public FileManager mover;
    public final MessageHandler notifier;

    @TargetApi(11)
    public StorageManager2(Context context) {
        this.context = context;
        defaultStorage = new DefaultStorageDirs();
        config = new OwnerInfo();
        config.name = defaultStorage.rootPath;
        // config.name is the fallback root that validatePath returns for unknown paths.
        config.group = context.getExternalFilesDir("temp").getAbsolutePath();
        config.level = defaultStorage.miscDir.getAbsolutePath();
        logDir = context.getExternalFilesDir("log");
        stringsDir = context.getFileStreamPath("strings");
        thumbDir = context.getExternalFilesDir("thumb");
        galleryThumbDir = context.getExternalFilesDir("gallery_thumb");
        wf2Dir = context.getExternalFilesDir("wf2");
        wfDir = context.getExternalFilesDir("wf");
        updateDir = context.getExternalFilesDir("update");
        String path = DownloadPrefs.getInstance().getDefaultDisk();
        if (TextUtils.isEmpty(path)) {
            path = config.name;
        }
        // Runs before the handler exists so storage is non-null before any getter or queued
        // message uses it; an empty saved default disk falls back to the default root.
        setStoragePath(path);
        dataCache = VolumeManager.getInstance();
        notifier = new MessageHandler(this);
        // Queues initialisation; the move, directory creation and state changes happen when
        // message 0 is handled, not here.
        notifier.sendEmptyMessage(0);
        IntentFilter filter = new IntentFilter("com.brivanix.kuaiya.storage_changed");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.registerReceiver(storageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(storageReceiver, filter);
        }
    }

    /**
     * Tears down the current instance before dropping it, so the next getInstance builds a fresh
     * manager and registers the receiver again.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.onDestroy();
        }
        instance = null;
    }

    public synchronized static StorageManager2 getInstance() {
        if (instance == null) {
            instance = new StorageManager2(AppContext.app);
        }

        return instance;
    }

    @Override
    public boolean handleMessage(ScheduledJob message) {
        switch (message.what) {
            case 0:
                Logger.info("pcmMover", "MSG_INIT_PATH:Check move Flag:" + DownloadPrefs.getInstance().prefs.getBoolean("dm_scoped_move", false));
                // The move is tried at most once while this preference is kept: the flag is
                // written true at the end of this branch whether or not the rename succeeded.
                if (!DownloadPrefs.getInstance().prefs.getBoolean("dm_scoped_move", false)) {
                    mover = new FileManager();
                    // State 2 is published with the new mover before anything is renamed.
                    setState(2);
                    // One-time move of the old root into the new location, then fix media and transfer records
                    if (!mover.downloadRoot.exists() && mover.externalRoot.exists() && mover.externalRoot.renameTo(mover.downloadRoot)) {
                        // Reached only when downloadRoot was absent, externalRoot existed and
                        // renameTo succeeded; otherwise only the flag below is written.
                        mover.documentPath = new File(mover.externalRoot, "photo").getAbsolutePath();
                        mover.musicPath = new File(mover.externalRoot, "music").getAbsolutePath();
                        mover.folderPath = new File(mover.externalRoot, "video").getAbsolutePath();
                        (mover.miscDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                "ZapyaGo.photo")).mkdirs();
                        (mover.photoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                                "ZapyaGo.video")).mkdirs();
                        (mover.videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                                "ZapyaGo.music")).mkdirs();
                        ContentResolver contentResolver = context.getContentResolver();
                        String absolutePath = mover.externalRoot.getAbsolutePath();
                        // Below API 29, media index rows under the old root are deleted, since
                        // their files were just renamed away; from 29 this step is skipped.
                        if (android.os.Build.VERSION.SDK_INT < 29) {
                            // LIKE pattern for everything under the old root, '/' is the escape character
                            String pattern = absolutePath.replace("/", "//").replace("'", "''").replace("[", "/[")
                                    .replace("]", "/]").replace("%", "/%").replace("&", "/&").replace("_", "/_")
                                    .replace("(", "/(").replace(")", "/)") + "%";
                            // Slashes are doubled first so the escapes added afterwards are not
                            // doubled again; for example /sdcard/a_b becomes //sdcard//a/_b%,
                            // matching the old root and everything beneath it.
                            contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data like ? escape '/'",
                                    new String[]{pattern});
                            contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data like ? escape '/'",
                                    new String[]{pattern});
                            contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data like ? escape '/'",
                                    new String[]{pattern});
                        }
                        mover.deleteDmFiles(mover.downloadRoot);
                        // In each subdirectory of music, only the first file MenuFilter accepts is
                        // renamed to .m3u; a null listing skips the loop.
                        File[] folders = new File(mover.downloadRoot, "music").listFiles(new DirectoryFilter(mover));
                        if (folders != null) {
                            for (File folder : folders) {
                                File[] playlists = folder.listFiles(new MenuFilter(mover));
                                if (playlists != null && playlists.length > 0) {
                                    playlists[0].renameTo(new File(folder, ".m3u"));
                                }
                            }
                        }
                        Logger.info("pcmMover", "updateDatabase:");
                        // Reads every transfer row. Columns by index are 0 _id, 1 status, 2
                        // currentbytes, 3 isdir and 4 path.
                        Cursor cursor = contentResolver.query(TransferManager.transferUri,
                                new String[]{"_id", "status", "currentbytes", "isdir", "path"}, null, null, null);
                        if (cursor != null) {
                            ArrayList<FileManager.Record> updates = new ArrayList<>();
                            try {
                                while (cursor.moveToNext()) {
                                    String oldPath = cursor.getString(4);
                                    if (!TextUtils.isEmpty(oldPath)) {
                                        // && binds before ||, so the flag is true when status is
                                        // 0, or when currentbytes is at least 0 and isdir is
                                        // non-zero; e.g. status 2, currentbytes 10, isdir 1 gives
                                        // true, and isdir 0 gives false.
                                        String newPath = mover.redirectPath(oldPath,
                                                cursor.getInt(1) == 0 || cursor.getLong(2) >= 0L && cursor.getInt(3) != 0);
                                        if (!TextUtils.equals(newPath, oldPath)) {
                                            // Record serves as a pair here: kind carries the row
                                            // _id and label the new path; rows with an empty or
                                            // unchanged path are left out.
                                            FileManager.Record update = new FileManager.Record();
                                            update.kind = cursor.getInt(0);
                                            update.label = newPath;
                                            updates.add(update);
                                        }
                                    }
                                }
                            } finally {
                                // Closed in finally so a failure while reading still releases the
                                // cursor, and before any update is applied.
                                cursor.close();
                            }
                            if (updates.size() > 0) {
                                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                                for (FileManager.Record update : updates) {
                                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                                            ContentUris.withAppendedId(TransferManager.transferUri, update.kind));
                                    builder.withValue("path", update.label);
                                    operations.add(builder.build());
                                }
                                try {
                                    // All updates go in one batch to the transfer authority; an
                                    // OperationApplicationException or RemoteException is
                                    // swallowed and initialisation continues.
                                    contentResolver.applyBatch(TransferManager.authority, operations);
                                } catch (OperationApplicationException | RemoteException e) {

                                }
                            }
                        }
                        // Hands the renamed tree's music, video and photo folders to moveMedia,
                        // each with one of the public directories assigned above as target.
                        mover.moveMedia(new File(mover.downloadRoot, "music"), mover.videoDir);
                        mover.moveMedia(new File(mover.downloadRoot, "video"), mover.photoDir);
                        mover.moveMedia(new File(mover.downloadRoot, "photo"), mover.miscDir);
                        // Rescans both the public targets and the source folders so the media
                        // index covers the new and the vacated locations.
                        mover.scanMedia(mover.videoDir, context);
                        mover.scanMedia(mover.photoDir, context);
                        mover.scanMedia(mover.miscDir, context);
                        mover.scanMedia(new File(mover.downloadRoot, "music"), context);
                        mover.scanMedia(new File(mover.downloadRoot, "video"), context);
                        mover.scanMedia(new File(mover.downloadRoot, "photo"), context);
                    }
                    DownloadPrefs.getInstance().editor.putBoolean("dm_scoped_move", true).apply();
                }
                // Runs on every handling of message 0; listeners get state 1 with the current
                // mover before it is cleared.
                setState(1);
                mover = null;
                // App-owned directories are created here rather than in the constructor, after any
                // move has finished.
                if (!logDir.exists()) {
                    logDir.mkdirs();
                }

                if (!stringsDir.exists()) {
                    stringsDir.mkdirs();
                }

                if (!thumbDir.exists()) {
                    thumbDir.mkdirs();
                }
                if (!galleryThumbDir.exists()) {
                    galleryThumbDir.mkdirs();
                }

                if (!wfDir.exists()) {
                    wfDir.mkdirs();
                }
                if (!wf2Dir.exists()) {
                    wf2Dir.mkdirs();
                }
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }

                // A saved disk that cannot be written falls back to the external storage root;
                // validatePath then replaces anything that is not exactly a known volume path with
                // config.name.
                String path = DownloadPrefs.getInstance().getDefaultDisk();
                if (!FileUtils2.toFile(path).canWrite()) {
                    path = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                path = validatePath(path);

                // The layout object is only replaced when the root differs, but its directories
                // are ensured either way.
                if (!TextUtils.equals(storage.rootPath, path)) {
                    setStoragePath(path);
                }
                storage.getPackageManager();

                // State 3 is set only after the storage directories exist.
                setState(3);
                break;

            case 4:
                // Sent by storageReceiver; repeats message 0's path selection without the move,
                // the app directories or any state change.
                path = DownloadPrefs.getInstance().getDefaultDisk();
                if (!FileUtils2.toFile(path).canWrite()) {
                    path = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                path = validatePath(path);

                if (!TextUtils.equals(storage.rootPath, path)) {
                    setStoragePath(path);
                }
                storage.getPackageManager();
                break;

            case 3:
                // The caller's path in obj skips the writability check, so only validatePath can
                // replace it.
                path = (String) message.obj;
                path = validatePath(path);

                if (!TextUtils.equals(storage.rootPath, path)) {
                    setStoragePath(path);
                }
                storage.getPackageManager();
                break;
        }

        return true;
    }

    /**
     * Getters read whichever layout storage holds at call time, so results change after
     * setStoragePath switches layouts.
     */
    public String getAppDir() {
        return storage.appDir.getAbsolutePath();
    }

    public String getCacheDir() {
        return context.getExternalCacheDir().getAbsolutePath();
    }

    public String getDocumentDir() {
        return storage.documentDir.getAbsolutePath();
    }

    public String getFolderDir() {
        return storage.folderDir.getAbsolutePath();
    }

    public String getMiscDir() {
        return storage.miscDir.getPath();
    }

    public String getMusicDir() {
        return storage.musicDir.getAbsolutePath();
    }

    public String getPhotoDir() {
        return storage.photoDir.getAbsolutePath();
    }

    public String getThumbDir() {
        return thumbDir.getAbsolutePath();
    }

    public String getVideoDir() {
        return storage.videoDir.getAbsolutePath();
    }

    public String getZipDir() {
        return storage.zipDir.getAbsolutePath();
    }

    /**
     * Prefix match: with a default root of /storage/emulated/0, both that root and
     * /storage/emulated/0/Download select defaultStorage, while /storage/ABCD-1234 builds a new
     * StorageDirs.
     */
    public final void setStoragePath(String path) {
        if (path.startsWith(defaultStorage.rootPath)) {
            storage = defaultStorage;
        } else {
            storage = new StorageDirs(path);
        }
    }

    public final void onDestroy() {
        notifier.sendEmptyMessage(1);
        VolumeManager volumeManager = this.dataCache;
        // dirty is cleared before releasing, so a second call skips this block; unregister
        // failures, such as a receiver that is not registered, are ignored.
        if (volumeManager.dirty) {
            volumeManager.dirty = false;
            try {
                SdkCore.appContext.unregisterReceiver(volumeManager.receiver);
            } catch (Exception e) {

            }
            volumeManager.executor.execute(new UsbReleaseTask(volumeManager));
        }
        try {
            context.unregisterReceiver(storageReceiver);
        } catch (Exception e) {

        }
    }

    public synchronized void addListener(StorageListener listener) {
        listeners.add(listener);
        // Calls back at once with the current state and mover, so a listener never misses a state
        // set before it joined; both this and setState lock the instance.
        listener.onStateChanged(state, mover);
    }

    public final String validatePath(String path) {
        // Accepts only an exact string match with a volume path; a subfolder of a volume, or any
        // path when the list is empty, yields config.name.
        List<StorageVolumeInfo> volumes = dataCache.getAllVolumes();
        for (StorageVolumeInfo volume : volumes) {
            if (TextUtils.equals(path, volume.path)) {
                return path;
            }
        }
        return config.name;
    }

    public final synchronized void setState(int state) {
        this.state = state;
        // Callbacks run on the calling thread while the instance lock is held.
        for (StorageListener listener : listeners) {
            listener.onStateChanged(state, mover);
        }
    }

}
