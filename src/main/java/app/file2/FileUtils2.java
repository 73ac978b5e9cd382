package app.file2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;

import java.io.File;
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

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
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
