package app.file2;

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

import app.transfer.model.DownloadInfo;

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


    /**
     * The hidden partial file that a download writes beside its final path until it is complete,
     * e.g. "/d/a.mp3" for row 7 gives "/d/.a.mp3_7.dm".
     */
    public static String getTempPath(String path, DownloadInfo task) {
        File file = new File(path);
        return new File(file.getParent(), "." + file.getName() + "_" + task.rowId + ".dm").getPath();
    }

    /** A folder being received carries the ".dm" suffix until it is complete. */
    public static String buildSuffixedTempPath(String path, DownloadInfo task) {
        return path + ".dm";
    }
    /** The file's length, 0 when there is none. */
    public static long getFileSizeByPath(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    public static String formatFileSize(File file) {
        return formatFileSize(file == null ? 0 : file.length());
    }

    /** Bytes as "123 B", "1.5 KB", "2.25 MB", "1.02 GB". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        return String.format(Locale.US, value >= 100 ? "%.0f %s" : value >= 10 ? "%.1f %s" : "%.2f %s", value, units[unit]);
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


    /** Bytes with one decimal at most: "512 B", "1.5 KB", "20 MB". */
    public static String formatSizeShort(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        String text = String.format(Locale.US, "%.1f", value);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + " " + units[unit];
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
}
