package app.file2;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import app.fileio.BufferedFileWriter;
import app.fileio.FileAccess;
import app.fileio.ParcelFdSeekableInput;
import app.protocol.Fsp2FileHeader;
import app.sdk.transfer.acr.AcrRecord;
import app.server.data.AppDataSource;
import app.server.data.AssetDataSource;
import app.server.data.ByteArraySource;
import app.server.data.DataSource;
import app.server.data.DefaultAppSource;
import app.server.data.FileDataSource;
import app.server.data.FileRecord;
import app.server.data.FspRequest;
import app.server.data.IndexPageSource;
import app.server.data.MediaItem;
import app.server.data.PathDataSource;
import app.server.data.ThumbnailSource;
import app.server.data.UriDataSource;
import app.transfer.Peer;
import app.transfer.SdkCore;
import app.transfer.media.TransferItems;
import app.transfer.media.TransferProvider;
import app.transfer.model.CachedBitmap;
import app.transfer.model.DownloadColumns;
import app.transfer.model.DownloadInfo;
import app.transfer.model.PackageSummary;
import app.transfer.model.TransferManager;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.json.JSONException;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.brivanix.transfer.storage.DmDocumentFile;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Locale;

/**
 * File helpers used across the app: files by path, sizes and their display text, names, MIME
 * types by extension, and a Wi-Fi configuration's IP assignment.
 */
public class FileUtils2 {

    /** MIME type by lower-case file extension. */
    public static final HashMap<String, String> mimeTypes = new HashMap<>();

    static {
        String[][] types = {
                {"apk", "application/vnd.android.package-archive"},
                {"txt", "text/plain"}, {"htm", "text/html"}, {"html", "text/html"}, {"xml", "text/xml"},
                {"pdf", "application/pdf"}, {"doc", "application/msword"},
                {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {"xls", "application/vnd.ms-excel"},
                {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {"ppt", "application/vnd.ms-powerpoint"},
                {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
                {"zip", "application/zip"}, {"rar", "application/x-rar-compressed"}, {"7z", "application/x-7z-compressed"},
                {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"bmp", "image/bmp"}, {"webp", "image/webp"},
                {"mp3", "audio/mpeg"}, {"wav", "audio/x-wav"}, {"ogg", "audio/ogg"}, {"m4a", "audio/mp4"},
                {"aac", "audio/aac"}, {"flac", "audio/flac"}, {"amr", "audio/amr"},
                {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"mkv", "video/x-matroska"}, {"avi", "video/x-msvideo"},
                {"flv", "video/x-flv"}, {"mov", "video/quicktime"}, {"wmv", "video/x-ms-wmv"},
                {"vcf", "text/x-vcard"},
        };
        for (String[] type : types) {
            mimeTypes.put(type[0], type[1]);
        }
    }

    public static File getFile(String path) {
        return new File(path);
    }

    /** The File for a path: a content:// document or a plain file. */
    public static File toFile(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("content://")) {
            return new DmDocumentFile(Uri.parse(path));
        }
        return new File(path);
    }


    /** The child name of the folder at path: a document of a content:// folder, or a file. */
    public static File childFile(String path, String name) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("content://")) {
            return new DmDocumentFile(new DmDocumentFile(Uri.parse(path)), name);
        }
        return new File(path, name);
    }

    public static void logDebug(String msg) {
        Log.d("zplus_sdk", "[" + Thread.currentThread().getName() + "] " + msg);
    }

    /** rel (which may hold separators) under dir. */
    public static File join(File dir, String rel) {
        return new File(dir, rel);
    }

    /** rel (which may hold separators) under the root path. */
    public static File joinPath(String root, String rel) {
        return new File(root, rel);
    }

    /** Whether a volume path names USB or OTG storage. */
    public static boolean isUsbPath(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        return lower.contains("usb") || lower.contains("otg") || lower.contains("udisk");
    }

    /** Whether path is root itself or lies under it. */
    public static boolean containsPath(String root, String path) {
        if (root == null || path == null) {
            return false;
        }
        return path.equals(root) || path.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
    }

    /** Whether the app may write anywhere on shared storage (all-files access, from Android R). */
    public static boolean hasFullStorageAccess() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager();
    }

    /** The canonical path, or the absolute path when it cannot be resolved. */
    public static String resolvePath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    /** The file's length, or for a folder the size of what it holds; 0 when there is none. */
    public static long getFileSizeByPath(String path) {
        if (path == null) {
            return 0;
        }
        return getFileSize(new File(path));
    }

    public static String formatFileSize(File file) {
        return formatFileSize(file == null ? 0 : file.length());
    }

    /** Bytes as "123 B", "1.5 KB", "2.25 MB", "1.02 GB". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        int unit = sizeUnit(size);
        double value = size / Math.pow(1024, unit + 1);
        return String.format(Locale.US, value >= 100 ? "%.0f %s" : value >= 10 ? "%.1f %s" : "%.2f %s", value, SIZE_UNITS[unit]);
    }

    public static String getFileNameWithoutExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Sets how the network gets its address: "DHCP", or "STATIC" with ip (a.b.c.d, /24) and
     * gateway. Throws when the platform's configuration can't be reached.
     */
    public static void setIpAssignment(String assignment, WifiConfiguration config, String ip, String gateway) throws Exception {
        Method getIpConfiguration = WifiConfiguration.class.getMethod("getIpConfiguration");
        Object ipConfiguration = getIpConfiguration.invoke(config);
        Class<?> ipConfigClass = ipConfiguration.getClass();
        Class<?> assignmentClass = Class.forName("android.net.IpConfiguration$IpAssignment");
        @SuppressWarnings({"unchecked", "rawtypes"})
        Object value = Enum.valueOf((Class) assignmentClass, assignment);
        ipConfigClass.getMethod("setIpAssignment", assignmentClass).invoke(ipConfiguration, value);
        if ("STATIC".equals(assignment)) {
            Class<?> staticClass = Class.forName("android.net.StaticIpConfiguration");
            Object staticConfig = staticClass.getConstructor().newInstance();
            Class<?> linkAddressClass = Class.forName("android.net.LinkAddress");
            Object linkAddress = linkAddressClass.getConstructor(InetAddress.class, int.class)
                    .newInstance(InetAddress.getByName(ip), 24);
            setField(staticConfig, "ipAddress", linkAddress);
            if (gateway != null) {
                setField(staticConfig, "gateway", InetAddress.getByName(gateway));
            }
            ipConfigClass.getMethod("setStaticIpConfiguration", staticClass).invoke(ipConfiguration, staticConfig);
        }
        WifiConfiguration.class.getMethod("setIpConfiguration", ipConfigClass).invoke(config, ipConfiguration);
    }


    private static final String[] SIZE_UNITS = {"KB", "MB", "GB", "TB"};

    /** For a size of 1024 bytes or more, the index in SIZE_UNITS of the largest unit it reaches. */
    private static int sizeUnit(long size) {
        int unit = 0;
        for (double value = size / 1024.0; value >= 1024 && unit < SIZE_UNITS.length - 1; value /= 1024) {
            unit++;
        }
        return unit;
    }

    /** Bytes with one decimal at most: "512 B", "1.5 KB", "20 MB". */
    public static String formatSizeShort(long size) {
        if (size < 1024) {
            return size + " B";
        }
        int unit = sizeUnit(size);
        double value = size / Math.pow(1024, unit + 1);
        String text = String.format(Locale.US, "%.1f", value);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + " " + SIZE_UNITS[unit];
    }

    /** Bytes with two decimals at most: "512 B", "1.25 MB", "3 GB". */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        int unit = sizeUnit(size);
        double value = size / Math.pow(1024, unit + 1);
        String text = String.format(Locale.US, "%.2f", value).replaceAll("\\.?0+$", "");
        return text + " " + SIZE_UNITS[unit];
    }

    /** A file's length, or for a folder the lengths of all files below it. */
    public static long getFileSize(File file) {
        if (file == null) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * The transfer file type by extension: 1 image, 2 audio, 3 video, 4 app, 5 archive, 6 document,
     * 0 anything else.
     */
    public static int getFileTypeByName(String name) {
        if (name == null) {
            return 0;
        }
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
        String mime = mimeTypes.get(ext);
        if (mime == null) {
            return 0;
        }
        if (mime.startsWith("image/")) {
            return 1;
        }
        if (mime.startsWith("audio/")) {
            return 2;
        }
        if (mime.startsWith("video/")) {
            return 3;
        }
        if (ext.equals("apk")) {
            return 4;
        }
        if (ext.equals("zip") || ext.equals("rar") || ext.equals("7z")) {
            return 5;
        }
        return 6;
    }

    /** As getFileTypeByName, and 7 for a folder. */
    public static int getFileType(File file) {
        if (file.isDirectory()) {
            return 7;
        }
        return getFileTypeByName(file.getName());
    }

    /** True for a name whose extension is an image type. */
    public static boolean isImageName(String name) {
        return getFileTypeByName(name) == 1;
    }

    /** True for a name whose extension is an audio type (the thumbnail is the album art). */
    public static boolean isMp3Name(String name) {
        return getFileTypeByName(name) == 2;
    }

    public static boolean isVideoName(String name) {
        return getFileTypeByName(name) == 3;
    }

    public static boolean isApkName(String name) {
        return getFileTypeByName(name) == 4;
    }

    public static boolean isImageFile(File file) {
        return isImageName(file.getName());
    }

    public static boolean isMp3File(File file) {
        return isMp3Name(file.getName());
    }

    public static boolean isVideoFile(File file) {
        return isVideoName(file.getName());
    }

    public static boolean isApkFile(File file) {
        return isApkName(file.getName());
    }

    /** The folder's files that are not hidden (no leading dot); sorted as sortFiles when asked. */
    public static java.util.ArrayList<File> listVisibleFiles(File folder, boolean sort) {
        java.util.ArrayList<File> list = new java.util.ArrayList<>();
        File[] files = folder == null ? null : folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.getName().startsWith(".")) {
                    list.add(f);
                }
            }
        }
        if (sort) {
            sortFiles(list);
        }
        return list;
    }

    /** Every file (not folder) under the folder, at any depth; with skipHidden, dot-names are left out. */
    public static java.util.ArrayList<File> listFilesRecursive(File folder, boolean skipHidden) {
        java.util.ArrayList<File> list = new java.util.ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (skipHidden && f.getName().startsWith(".")) {
                    continue;
                }
                if (f.isDirectory()) {
                    list.addAll(listFilesRecursive(f, skipHidden));
                } else {
                    list.add(f);
                }
            }
        }
        return list;
    }

    /** The folder's files (without hidden ones when skipHidden) in the comparator's order. */
    public static java.util.ArrayList<File> listFilesSorted(File folder, boolean skipHidden,
                                                           java.util.Comparator<File> comparator) {
        java.util.ArrayList<File> list = new java.util.ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!skipHidden || !f.getName().startsWith(".")) {
                    list.add(f);
                }
            }
        }
        java.util.Collections.sort(list, comparator);
        return list;
    }

    /** How many files that are not hidden the folder holds. */
    public static int getChildCount(File folder) {
        return listVisibleFiles(folder, false).size();
    }

    /** Folders first, then by name, ignoring case. */
    public static void sortFiles(java.util.List<File> files) {
        java.util.Collections.sort(files, new java.util.Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
    }

    /** True when the file lies on a storage volume other than the one the user authorised. */
    public static boolean isSdcardUuidMismatch(File file) {
        // The authorised volume's uuid as the settings store it (SettingManager's preferences).
        String sdcardUuid = VersionUtil.appContext().getSharedPreferences("DmSettingPref", 0)
                .getString("pref_key_auth_sdcard_uuid", "");
        app.usb.StorageVolumeInfo info = app.usb.VolumeManager.getInstance().findVolume(file.getAbsolutePath());
        return info != null && info.uuid != null && !info.uuid.equals(sdcardUuid);
    }

    /** The media store's content Uri of the file, or null when it is not indexed. */
    public static Uri getMediaUri(File file, Context context) {
        Uri filesUri = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = context.getContentResolver().query(filesUri, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(filesUri, cursor.getLong(0));
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    /** True when the file starts with a GIF header ("GIF8"), whatever its name. */
    public static boolean isGifFile(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        byte[] head = new byte[4];
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * Deletes a file or a folder with all it holds; with fromMediaIndex its media index rows go
     * too.
     */
    public static boolean deleteFile(File file, boolean fromMediaIndex) {
        if (file == null || !file.exists()) {
            return false;
        }
        String path = file.getAbsolutePath();
        boolean deleted = deleteRecursively(file);
        if (deleted && fromMediaIndex) {
            Context context = VersionUtil.appContext();
            if (context != null) {
                try {
                    context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                            MediaStore.MediaColumns.DATA + "=? OR " + MediaStore.MediaColumns.DATA + " LIKE ?",
                            new String[]{path, path + "/%"});
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
        return deleted;
    }

    private static boolean deleteRecursively(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** True while a VPN interface (tun0 or ppp0) is up with an address. */
    public static boolean isVpnActive() {
        try {
            java.util.Enumeration<java.net.NetworkInterface> interfaces = java.net.NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                for (java.net.NetworkInterface ni : java.util.Collections.list(interfaces)) {
                    if (ni.isUp() && !ni.getInterfaceAddresses().isEmpty()
                            && ("tun0".equals(ni.getName()) || "ppp0".equals(ni.getName()))) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /** The file path behind a file:// or media content:// uri, or the uri's path when none is known. */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("content".equals(uri.getScheme())) {
            try (android.database.Cursor cursor = VersionUtil.appContext().getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } catch (Exception ignored) {
            }
        }
        return uri.getPath() == null ? "" : uri.getPath();
    }

    /** Whether the system can tether over Wi-Fi, i.e. the phone can open a hotspot. */
    public static boolean isSoftApSupported(Context context) {
        int id = context.getResources().getIdentifier("config_tether_wifi_regexs", "array", "android");
        if (id <= 0) {
            return true;
        }
        String[] regexes = context.getResources().getStringArray(id);
        return regexes != null && regexes.length != 0;
    }

    /** Whether a group is best started over Wi-Fi Direct: the phone has the Wi-Fi Direct feature. */
    public static boolean prefersWifiDirect(Context context) {
        return context.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_WIFI_DIRECT);
    }

    /** The hotspot state that a WIFI_AP_STATE_CHANGED broadcast carries; -1 without one. */
    public static int getApState(Intent intent) {
        return intent == null ? -1 : intent.getIntExtra("wifi_state", -1);
    }

    public static boolean hasLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }

    // ---- Transfers: the records, sources, headers and working files of the file server and the
    // downloader.

    /**
     * The upload row that a peer's request names: its device, url and category, tried as an exact
     * match that is not finished, a device part that is not finished, an exact match, then a
     * device part. Null when there is none.
     */
    public static FileRecord findRecord(Context context, String device, String url, String category) {
        for (int type : new int[]{1, 3, 2, 4}) {
            FileRecord record = queryUpload(context, category, device, url, type);
            if (record.id != -1) {
                return record;
            }
        }
        return null;
    }

    /**
     * One lookup of findRecord: type 1 an exact match not in status 0, 2 an exact match, 3 and 4
     * the same with the device matched as a part. The record's id is -1 when nothing matched.
     */
    public static FileRecord queryUpload(Context context, String category, String device, String url, int type) {
        FileRecord record = new FileRecord();
        record.id = -1;
        String deviceArg = device;
        if (type == 3 || type == 4) {
            String devicePart = device == null ? "" : device.replace("null", "");
            if (devicePart.length() == 0) {
                return record;
            }
            deviceArg = "%" + devicePart + "%";
        }
        String where = (type == 3 || type == 4 ? "device like ?" : "device=?") + " AND url=? AND category=?";
        String[] args;
        if (type == 1 || type == 3) {
            where += " AND status!=?";
            args = new String[]{deviceArg, url, category, Integer.toString(0)};
        } else {
            args = new String[]{deviceArg, url, category};
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(TransferManager.uploadUri, null, where, args, null);
        } catch (Exception e) {
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                DownloadColumns columns = DownloadColumns.fromCursor(cursor);
                DownloadInfo info = new DownloadInfo(cursor, columns);
                record.id = info.rowId;
                record.path = info.path;
                record.size = info.totalBytes;
                record.name = info.title;
                record.mimeType = device;
                record.flags = info.status;
                record.owner = info;
            }
            cursor.close();
        }
        return record;
    }

    /**
     * Stores an offered item as an upload row for the peer (status 8, waiting) and returns its id,
     * -1 when the insert failed. The row's url and _key are the item's key, which the peer's
     * fetch URL names.
     */
    public static long insertUpload(Context context, MediaItem task, Peer peer) {
        TransferItems.TransferItem item = task.item;
        ContentValues values = new ContentValues();
        values.put("createtime", System.currentTimeMillis());
        values.put("device", task.title);
        values.put("category", item.type);
        values.put("url", item.key);
        values.put("_key", item.key);
        values.put("path", item.path);
        values.put("title", item.name);
        values.put("totalbytes", item.size);
        values.put("currentbytes", 0);
        values.put("status", 8);
        values.put("elapse", 0);
        values.put("bat_total", task.batTotal);
        if ("dir".equals(item.category)) {
            values.put("isdir", task.thumbCategory != null ? 2 : 1);
        }
        if (peer != null && peer.profile != null) {
            values.put("name", peer.profile.displayName);
        }
        Uri uri = context.getContentResolver().insert(TransferManager.uploadUri, values);
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /** The data that a request asks for: a media row, an app, a file, an asset, a page. */
    public static DataSource openSource(FspRequest request, FileRecord record) {
        int type = request.type;
        if (type == FspRequest.TYPE_THUMB) {
            return new ThumbnailSource(request.dir, request.fileName);
        }
        if (type == FspRequest.TYPE_AVATAR) {
            return new FileDataSource(SdkCore.pendingToken);
        }
        if (type == FspRequest.TYPE_FETCH || type == FspRequest.TYPE_PLAY) {
            String name = request.fileName;
            boolean absolute = name != null && (name.startsWith(File.separator) || name.startsWith("content://"));
            if ("video".equalsIgnoreCase(request.dir)) {
                return absolute ? new FileDataSource(name) : new UriDataSource(Uri.withAppendedPath(TransferProvider.videoUri(), name));
            } else if ("audio".equalsIgnoreCase(request.dir)) {
                return absolute ? new FileDataSource(name) : new UriDataSource(Uri.withAppendedPath(TransferProvider.audioUri(), name));
            } else if ("image".equalsIgnoreCase(request.dir)) {
                return absolute ? new FileDataSource(name) : new UriDataSource(Uri.withAppendedPath(TransferProvider.imagesUri(), name));
            } else if ("app".equalsIgnoreCase(request.dir)) {
                return new AppDataSource(name, request.originalContent);
            } else if ("contact".equalsIgnoreCase(request.dir)) {
                if (record != null) {
                    return new FileDataSource(SdkCore.appContext.getFilesDir().getAbsolutePath() + "/contact/" + record.id);
                }
            } else {
                if (name.startsWith("content://")) {
                    Uri uri = Uri.parse(name);
                    if (!DocumentsContract.isDocumentUri(SdkCore.appContext, uri)) {
                        return new UriDataSource(uri);
                    }
                } else if (TransferItems.isVirtualPath(name)) {
                    if (record != null) {
                        return new ByteArraySource(record.data);
                    }
                } else if (name.startsWith(File.separator) && name.endsWith(".apk")) {
                    return new PathDataSource(name, request.originalContent);
                }
                return new FileDataSource(name);
            }
        } else if (type == FspRequest.TYPE_WEBPAGE) {
            return new IndexPageSource();
        } else if (type == FspRequest.TYPE_APK) {
            return new DefaultAppSource();
        } else if (type == FspRequest.TYPE_FILE) {
            if (request.fileName.startsWith("content://")) {
                return new UriDataSource(Uri.parse(request.fileName));
            }
            return new FileDataSource(request.fileName);
        } else if (type == FspRequest.TYPE_ASSET) {
            return new AssetDataSource(request.fileName);
        }
        return new FileDataSource("dummy");
    }

    /** Writes one framed header: the magic 0x12345678, the length, then the UTF-8 text. */
    public static void writeString(OutputStream out, String header) throws IOException {
        if (TextUtils.isEmpty(header)) {
            throw new IOException("header is empty");
        }
        byte[] bytes = header.getBytes("UTF-8");
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(0x12345678);
        data.writeInt(bytes.length);
        data.write(bytes);
        out.flush();
    }

    /** Reads one header written by writeString; a stream without the magic is broken. */
    public static Fsp2FileHeader readFileHeader(InputStream in) throws IOException, JSONException {
        DataInputStream data = new DataInputStream(in);
        int magic = data.readInt();
        if (magic != 0x12345678) {
            throw new IOException("magic lost");
        }
        byte[] bytes = new byte[data.readInt()];
        data.readFully(bytes);
        return new Fsp2FileHeader(new String(bytes, "UTF-8"));
    }

    /**
     * The value of a request header line "Name: value" when its name is name (any case), else
     * null; only the spaces after the colon are cut, so the value keeps its end as sent.
     */
    public static String findHeader(String line, String name) {
        int colon = line.indexOf(':');
        if (colon <= 0 || !line.substring(0, colon).trim().equalsIgnoreCase(name)) {
            return null;
        }
        int start = colon + 1;
        while (start < line.length() && line.charAt(start) == ' ') {
            start++;
        }
        return line.substring(start);
    }

    /** A range value without its white space ("200 - 999" gives "200-999"). */
    public static String normalizeRange(String range) {
        return range.replaceAll("\\s", "");
    }

    /** The working file that a download writes before it takes its name: hidden, beside it. */
    public static String getTempPath(String path, DownloadInfo task) {
        File file = toFile(path);
        return file.getParent() + File.separator + "." + file.getName() + "." + task.rowId + ".dm";
    }

    /** The working file of a folder download, named the same way beside the folder. */
    public static String buildSuffixedTempPath(String path, DownloadInfo task) {
        return getTempPath(path, task);
    }

    /** Cuts the file back to offset bytes; a file that cannot be cut is deleted. */
    public static void setResumeOffset(String path, long offset) {
        File file = toFile(path);
        if (file.length() > offset) {
            try {
                FileAccess access = openFileAccess(path, "rw");
                access.setLength(offset);
                access.close();
            } catch (Exception e) {
            }
        }
        if (file.length() > offset) {
            file.delete();
        }
    }

    public static FileAccess openFileAccess(String path, String mode) throws IOException {
        ParcelFileDescriptor pfd;
        if (path.startsWith("content://")) {
            pfd = SdkCore.appContext.getContentResolver().openFileDescriptor(Uri.parse(path), mode);
        } else if (mode.contains("w")) {
            pfd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        } else {
            pfd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        return new ParcelFdSeekableInput(pfd);
    }

    /** Flushes and closes a download's writer, ignoring failures. */
    public static void closeWriter(BufferedFileWriter writer) {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
            }
            try {
                synchronized (writer) {
                    writer.out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /** Adds bytes to the traffic counts (mobile, Wi-Fi, hotspot; sent and received). */
    public static void reportTraffic(Context context, long mobileTx, long mobileRx, long wifiTx, long wifiRx,
                                     long hotspotTx, long hotspotRx) {
        ContentValues values = new ContentValues();
        long[] counts = {mobileTx, mobileRx, wifiTx, wifiRx, hotspotTx, hotspotRx};
        String[] keys = {"m_tx", "m_rx", "w_tx", "w_rx", "h_tx", "h_rx"};
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) {
                values.put(keys[i], counts[i]);
            }
        }
        try {
            context.getContentResolver().update(TransferManager.trafficUri, values, null, null);
        } catch (Exception e) {
        }
    }

    /** The end-of-central-directory record of an APK, or null when the file is no zip. */
    public static AcrRecord readAcrRecord(FileAccess file) throws IOException {
        long size = file.length();
        if (size < 22) {
            return null;
        }
        int window = (int) Math.min(size, 22 + 65535);
        byte[] tail = new byte[window];
        file.seek(size - window);
        file.readFully(tail, 0, window);
        ByteBuffer buffer = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
        for (int commentLength = 0; commentLength <= window - 22; commentLength++) {
            int start = window - 22 - commentLength;
            if (buffer.getInt(start) == 0x06054b50 && (buffer.getShort(start + 20) & 0xffff) == commentLength) {
                AcrRecord record = new AcrRecord();
                record.eocdOffset = size - window + start;
                record.centralDirOffset = buffer.getInt(start + 16) & 0xffffffffL;
                record.commentLength = commentLength;
                record.comment = new byte[commentLength];
                System.arraycopy(tail, start + 22, record.comment, 0, commentLength);
                return record;
            }
        }
        return null;
    }

    /** Whether the central directory that the record names starts where it says. */
    public static boolean isAcrValid(FileAccess file, AcrRecord record) {
        try {
            file.seek(record.centralDirOffset);
            byte[] magic = new byte[4];
            if (file.read(magic) != 4) {
                return false;
            }
            return ByteBuffer.wrap(magic).order(ByteOrder.LITTLE_ENDIAN).getInt(0) == 0x02014b50;
        } catch (IOException e) {
            return false;
        }
    }

    /** A channel record whose central directory checks out is kept as it stands. */
    public static void fixAcrRecord(FileAccess file, AcrRecord record) {
    }

    /** Package name, version name and code of the APK at path, or null when it cannot be read. */
    public static PackageSummary readPackageSummary(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        PackageInfo info = SdkCore.appContext.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? null : PackageSummary.fromPackageInfo(info);
    }

    /** The storage root that holds path (the external storage directory), or null. */
    public static String getStorageRoot(String path) {
        File root = Environment.getExternalStorageDirectory();
        if (path != null && root != null && path.startsWith(root.getAbsolutePath())) {
            return root.getAbsolutePath();
        }
        return null;
    }

    /** The app's download_backup folder, where a received file goes when it cannot take its name. */
    public static String getBackupFolder(String path) {
        File dir = SdkCore.appContext.getExternalFilesDir("download_backup");
        return dir != null ? dir.getAbsolutePath() : null;
    }

    /** The icon of the APK at path, drawn into a bitmap of its own. */
    public static CachedBitmap loadApkIcon(String apkPath) {
        try {
            PackageManager pm = SdkCore.appContext.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            if (info == null) {
                return null;
            }
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
            return toCachedBitmap(pm.getApplicationIcon(info.applicationInfo));
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /** A bitmap drawable's own bitmap, or the drawable drawn into a new bitmap (marked as owned). */
    private static CachedBitmap toCachedBitmap(Drawable icon) {
        if (icon instanceof BitmapDrawable) {
            return new CachedBitmap(((BitmapDrawable) icon).getBitmap(), false);
        }
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        return new CachedBitmap(bitmap, true);
    }

    /** The icon of the installed package, drawn into a bitmap of its own where it is no bitmap. */
    public static CachedBitmap loadAppIcon(PackageManager pm, String packageName) {
        try {
            return toCachedBitmap(pm.getApplicationIcon(packageName));
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /** The file's Uri to hand to another app (the application allows file Uris). */
    public static Uri toUri(File file) {
        return Uri.fromFile(file);
    }

    /** A file name stamp for the time given, e.g. 20240105_143002. */
    public static String formatDate(long time) {
        return new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.US).format(new java.util.Date(time));
    }

    public static boolean isAndroidROrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * The Uri a camera or crop writes the picture for file to: from API 30 a new MediaStore
     * Images row named after the file, before that the file's own Uri.
     */
    public static Uri toMediaUri(File file, Context context) {
        if (Build.VERSION.SDK_INT >= 30) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return Uri.fromFile(file);
    }
}
