package app.transfer.util;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.transfer.Peer;
import app.transfer.SdkCore;
import app.sdk.log.LogConfig;
import app.util.Logger;
import app.util.SystemProperties;
import app.util.WifiUtils;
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
import app.transfer.apk.EocdRecord;
import app.transfer.apk.SigningBlock;
import app.transfer.axml.Attribute;
import app.transfer.axml.Attributes;
import app.transfer.axml.BinaryXmlParser;
import app.transfer.axml.ChunkHeader;
import app.transfer.axml.ManifestCallback;
import app.transfer.axml.ManifestInfo;
import app.transfer.axml.ParseUtils;
import app.transfer.axml.ResourceMapHeader;
import app.transfer.axml.ResourceValue;
import app.transfer.axml.StringPool;
import app.transfer.axml.StringPoolEntry;
import app.transfer.axml.StringPoolHeader;
import app.transfer.axml.XmlCallback;
import app.transfer.config.TransferConfig;
import app.transfer.core.AppIcon;
import app.transfer.model.DownloadColumns;
import app.transfer.model.DownloadInfo;
import app.transfer.core.MountPoint;
import app.transfer.model.PackageSummary;
import app.transfer.core.TransferHelper;
import app.transfer.model.TransferManager;
import app.protocol.Fsp2FileHeader;
import app.fileio.BufferedFileWriter;
import app.fileio.ParcelFdSeekableInput;
import app.transfer.io.RandomAccessInput;
import app.transfer.media.ApkFilenameFilter;
import app.transfer.media.TransferItems;
import app.transfer.media.TransferProvider;
import app.usb.VolumeManager;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.brivanix.fs.UsbFile;
import com.brivanix.transfer.apk.SignatureNotFoundException;
import com.brivanix.transfer.axml.ParserException;
import com.brivanix.transfer.storage.DmDocumentFile;
import com.brivanix.transfer.usb.DmUsbFile;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

/**
 * Holds only static methods and fields, so no instance state is shared between callers; the public
 * no-argument constructor at the end does nothing.
 */
public final class FileUtils2 {
    public static HashMap<String, String> stringMap;
    public static String baseDir;
    public static String rootPath;
    public static String tag;
    public static String dirPath;

    /**
     * Returns the configured mount point's root name only when mountPath starts with that mount
     * point's prefix. Returns null when no mount point is configured or the prefix does not match.
     * mountPath must be non-null, because startsWith is called on it before any check.
     */
    public static String resolveRootName(String mountPath) {
        MountPoint mountPoint = TransferConfig.mountPoint;
        return (mountPoint != null && mountPath.startsWith(mountPoint.prefix)) ?
                TransferConfig.mountPoint.rootName : null;
    }

    /**
     * Asks each Glide header parser in list order for the EXIF orientation and returns the first
     * answer other than -1. It returns -1 for a null stream, an empty parser list, or when no
     * parser recognises the data. Every parser must start reading at the same byte. A stream that
     * cannot mark is therefore wrapped in a RecyclableBufferedInputStream that borrows buffers
     * from byteArrayPool.
     */
    public static int getImageOrientation(@NonNull List<ImageHeaderParser> parsers, @Nullable final InputStream is, @NonNull final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }

        final InputStream markableIs;
        if (!is.markSupported()) {
            markableIs = new RecyclableBufferedInputStream(is, byteArrayPool);
        } else {
            markableIs = is;
        }

        // The mark limit of 5242880 bytes (5 * 1024 * 1024) is how far a parser may read while the
        // reset in the callback is still expected to return to this point.
        markableIs.mark(5242880);
        return parseWith(parsers, new HeaderParserCallback() {
            @Override
            public int parse(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(markableIs, byteArrayPool);
                } finally {
                    // Reset runs in finally, so the next parser starts from the marked position
                    // even when this parser throws or returns -1 after reading part of the header.
                    markableIs.reset();
                }
            }
        });
    }


    /**
     * Generic first-answer-wins loop over the parsers, with -1 meaning "no answer". With parsers
     * [A, B], if A yields -1 and B yields 6, the result is 6 and later parsers are never asked.
     */
    public static int parseWith(@NonNull List<ImageHeaderParser> parsers, HeaderParserCallback callback) throws IOException {
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int result = callback.parse(parser);
            if (result != -1) {
                return result;
            }
        }
        return -1;
    }


    public static PackageSummary readApkInfo(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        PackageSummary apkInfo = null;
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith(File.separator)) {
                ZipFile zipFile = null;
                InputStream inputStream = null;
                try {
                    zipFile = new ZipFile(path);
                    ZipEntry zipEntry = zipFile.getEntry("AndroidManifest.xml");
                    if (zipEntry != null) {
                        // getSize returns -1 when the size is unknown. -1 passes the 5 MiB test,
                        // and readEntryFully then falls back to its default buffer and applies its
                        // own cap while reading.
                        long size = zipEntry.getSize();
                        if (size < 5 * 1024 * 1024) {
                            inputStream = zipFile.getInputStream(zipEntry);
                            byte[] bs = readEntryFully(inputStream, size);
                            apkInfo = readApkInfoFromData(bs);
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    try {
                        if (zipFile != null) {
                            zipFile.close();
                        }
                    } catch (IOException ignored) {
                    }
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            } else {
                ZipInputStream zis = null;
                try {
                    // Without random access the stream is scanned entry by entry until the first
                    // non-directory entry named AndroidManifest.xml.
                    zis = new ZipInputStream(TransferHelper.openInputStream(FileUtils2.toFile(path)));
                    ZipEntry zipEntry = null;
                    while ((zipEntry = zis.getNextEntry()) != null) {
                        if (!zipEntry.isDirectory() && TextUtils.equals(zipEntry.getName(), "AndroidManifest.xml")) {
                            long size = zipEntry.getSize();
                            if (size < 5 * 1024 * 1024) {
                                byte[] bs = readEntryFully(zis, size);
                                if (bs != null && bs.length > 0) {
                                    apkInfo = readApkInfoFromData(bs);
                                }
                            }
                            // The loop stops at the first manifest entry even when its size fails
                            // the check, so a second entry with the same name is never examined.
                            break;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (zis != null) {
                        try {
                            zis.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        if (apkInfo == null && path.startsWith(File.separator)) {
            PackageInfo packageInfo = SdkCore.appContext.getPackageManager().getPackageArchiveInfo(path, 0);
            if (packageInfo != null) {
                apkInfo = PackageSummary.fromPackageInfo(packageInfo);
            }
        }
        return apkInfo;
    }

    /**
     * Copies the stream to its end into a byte array. The declared size is used as the initial
     * capacity when it is positive, and 8192 otherwise. Null is returned as soon as the copy grows
     * past 5 * 1024 * 1024 bytes, so a wrong declared size cannot make it grow without limit. An
     * empty stream gives an empty array. On a ZipInputStream, read returns -1 at the end of the
     * current entry, so only that entry is copied.
     */
    private static byte[] readEntryFully(InputStream in, long size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(size > 0 ? (int) size : 8192);
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            if (out.size() > 5 * 1024 * 1024) {
                return null;
            }
        }
        return out.toByteArray();
    }

    /**
     * Maps an FSP request type to the DataSource that serves it. Type 3 is a thumbnail, 100 uses
     * SdkCore.pendingToken, 4 is the index page, 2 the default app, 6 a URI or file, and 0 an
     * asset. Types 1 and 5 are dispatched further on the request's dir. Any other type, and any
     * branch that finds nothing to serve, ends at the final FileDataSource with the literal name
     * "dummy".
     */
    public static DataSource createDataSource(FspRequest fspRequest, FileRecord record) {
        int type = fspRequest.type;
        if (type == 3) {
            return new ThumbnailSource(fspRequest.fileName);
        }
        if (type == 100) {
            return new FileDataSource(SdkCore.pendingToken);
        }
        if (type == 1 || type == 5) {
            boolean isAbsOrContent = isAbsoluteOrContent(fspRequest.fileName);
            if ("video".equalsIgnoreCase(fspRequest.dir)) {
                // For the media dirs, an absolute path or content URI is served directly. Any
                // other name is appended as a path segment to the provider URI: dir "image" with
                // fileName "42" becomes imagesUri() followed by "/42".
                if (isAbsOrContent) {
                    return new FileDataSource(fspRequest.fileName);
                }
                Uri videoUri = TransferProvider.videoUri();
                videoUri = Uri.withAppendedPath(videoUri, fspRequest.fileName);
                return new UriDataSource(videoUri);
            } else if ("audio".equalsIgnoreCase(fspRequest.dir)) {
                if (isAbsOrContent) {
                    return new FileDataSource(fspRequest.fileName);
                }
                Uri audioUri = TransferProvider.audioUri();
                audioUri = Uri.withAppendedPath(audioUri, fspRequest.fileName);
                return new UriDataSource(audioUri);
            } else if ("image".equalsIgnoreCase(fspRequest.dir)) {
                if (isAbsOrContent) {
                    return new FileDataSource(fspRequest.fileName);
                }
                Uri imageUri = TransferProvider.imagesUri();
                imageUri = Uri.withAppendedPath(imageUri, fspRequest.fileName);
                return new UriDataSource(imageUri);
            } else if ("app".equalsIgnoreCase(fspRequest.dir)) {
                return new AppDataSource(fspRequest.fileName, fspRequest.originalContent);
            } else if ("contact".equalsIgnoreCase(fspRequest.dir)) {
                // A contact is served from files/contact/<record id> under the app's files
                // directory. With a null record, this branch returns nothing and control reaches
                // the "dummy" FileDataSource at the end of the method.
                if (record != null) {
                    return new FileDataSource(SdkCore.appContext.getFilesDir().getAbsolutePath() + "/contact/" + record.id);
                }
            } else {
                if (fspRequest.fileName.startsWith("content://")) {
                    Uri uri = Uri.parse(fspRequest.fileName);
                    if (!DocumentsContract.isDocumentUri(SdkCore.appContext, uri)) {
                        return new UriDataSource(uri);
                    }
                } else if (TransferItems.isVirtualPath(fspRequest.fileName)) {
                    // Virtual paths need the stored record bytes. Without a record they also fall
                    // through to a FileDataSource on the raw name.
                    if (record != null) {
                        return new ByteArraySource(record.data);
                    }
                } else if (fspRequest.fileName != null && fspRequest.fileName.startsWith(File.separator)
                        && fspRequest.fileName.endsWith(".apk") ) {
                    // Absolute paths ending in ".apk" get a PathDataSource, which also carries
                    // originalContent. Other absolute paths are read as plain files.
                    return new PathDataSource(fspRequest.fileName, fspRequest.originalContent);
                }
                return new FileDataSource(fspRequest.fileName);
            }
        } else if (type == 4) {
            return new IndexPageSource();
        } else if (type == 2) {
            return new DefaultAppSource();
        } else if (type == 6) {
            if (fspRequest.fileName.startsWith("content://")) {
                return new UriDataSource(Uri.parse(fspRequest.fileName));
            }
            return new FileDataSource(fspRequest.fileName);
        } else if (type == 0) {
            return new AssetDataSource(fspRequest.dir, fspRequest.fileName);
        }
        return new FileDataSource("dummy");
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size with rounded corners of radius roundPx;
     * pixels outside the rounded rectangle are transparent. The input bitmap is not changed or
     * recycled here; callers such as getAppIcon recycle it themselves.
     */
    public static Bitmap roundBitmap(Bitmap bitmap,  float roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // The order is required: the canvas is cleared, the opaque rounded shape is drawn, and
        // only then is SRC_IN set. That way the bitmap pixels land only where the shape already
        // has coverage. Setting the mode before drawing the shape would leave nothing to draw
        // into.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect ,rect, paint);

        return output;
    }

    /**
     * Prefixes every tag used by logInfo, logDebugMsg, logVerbose and logError. For example,
     * "Uploader" becomes "TransportRuntime.Uploader".
     */
    public static String logTag(String name) {
        return "TransportRuntime." + name;
    }

    /**
     * Chooses where a finished download is written. Paths under the configured mount point prefix
     * go into that mount point's downloadDir; any other path goes into the parent directory of the
     * path itself. The file name is always the hidden name from buildDownloadFileName. For
     * example, key "abc" and stamp 17 in parent "/sdcard/Download" give
     * "/sdcard/Download/.abc_17.dm".
     */
    public static String getDownloadPath(String path, DownloadInfo task) {
        MountPoint mountPoint = TransferConfig.mountPoint;
        if (mountPoint != null && path.startsWith(mountPoint.prefix)) {
            return TransferConfig.mountPoint.downloadDir + File.separator + buildDownloadFileName(task);
        }
        return FileUtils2.toFile(path).getParent() + File.separator + buildDownloadFileName(task);
    }

    /**
     * Same directory choice as getDownloadPath, but with the temp name that also includes
     * tempStamp. Key "abc", stamp 17 and tempStamp 3 give ".abc_17_3.dm".
     */
    public static String getTempPath(String path, DownloadInfo task) {
         MountPoint mountPoint = TransferConfig.mountPoint;
         if (mountPoint != null && path.startsWith(mountPoint.prefix)) {
            return TransferConfig.mountPoint.downloadDir + File.separator + buildTempFileName(task);
         }
        return FileUtils2.toFile(path).getParent() + File.separator + buildTempFileName(task);
    }

    /**
     * Same mark-and-reset scheme as getImageOrientation, but asks for the image type. UNKNOWN
     * plays the role of -1: it is returned for a null stream and whenever no parser recognises the
     * header.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getImageType(@NonNull List<ImageHeaderParser> parsers, @Nullable final InputStream is, @NonNull final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        final InputStream markableIs;
        if (is.markSupported()) {
            markableIs = is;
        } else {
            markableIs = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        markableIs.mark(5242880);
        return getTypeWith(parsers, new ImageTypeCallback() {
            @Override
            public ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(markableIs);
                } finally {
                    markableIs.reset();
                }
            }
        });
    }

    /**
     * Returns the first parser answer that is not UNKNOWN, in list order, and UNKNOWN for an empty
     * list or when every parser declines.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getTypeWith(@NonNull List<ImageHeaderParser> parsers, ImageTypeCallback callback)
            throws IOException {
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = callback.parse(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static String getDocumentId(String fullPath) {
        String documentId = "";
        if (fullPath.startsWith("content://")) {
            try {
                documentId = DocumentsContract.getDocumentId(Uri.parse(fullPath));
            } catch (Exception e) {
            }
        } else if(fullPath.startsWith(File.separator)) {
            documentId = fullPath;
        }
        return documentId;
    }

    /**
     * Looks up an existing transfer row, going from strict matches to loose ones. The order is:
     * exact device with status not 0 (type 1), device LIKE with status not 0 (type 3), exact
     * device with any status (type 2), then device LIKE with any status (type 4). queryTask marks
     * "not found" with id -1, and this method turns that into null after all four attempts fail.
     */
    public static FileRecord queryTransferInfo(Context context, String deviceName, String url, String category) {
        FileRecord task = queryTask(context, category, deviceName, url, 1);
        if (task.id != -1) {
            return task;
        }
        task = queryTask(context, category, deviceName, url, 3);
        if (task.id != -1) {
            return task;
        }

        task = queryTask(context, category, deviceName, url, 2);
        if (task.id != -1) {
            return task;
        }
        task = queryTask(context, category, deviceName, url, 4);
        if (task.id != -1) {
            return task;
        }
        return null;
    }

    /**
     * Formats and writes the message only when the prefixed tag is loggable at INFO, so
     * String.format does no work when logging is off. The single argument fills the one format
     * specifier in msg.
     */
    public static void logInfo(String tag, String msg, Object it) {
        tag = logTag(tag);
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format(msg, it));
        }
    }

    /**
     * True only for an existing directory whose name ends in ".apks"; a plain file with that
     * suffix returns false.
     */
    public static boolean isApksDirectory(File file) {
        return file.isDirectory() && file.getName().endsWith(".apks");
    }
    // check child is under parent
    public static boolean isParentPath(String parent, String child) {
        if (parent == null || child == null) {
            return false;
        }
        if (parent.length() > child.length()) {
            return false;
        }
        if (!child.startsWith(parent)) {
            return false;
        }
        if (child.length() == parent.length()) {
            return true;
        }
        // The character after the parent prefix must be a separator, so "/a/bc" is not under
        // "/a/b" (next char 'c'), while "/a/b/c" is (next char '/'). Equal strings return true
        // above.
        char next = child.charAt(parent.length());
        return next == File.separatorChar;
    }

    /**
     * Requires a non-null path, because startsWith is called directly; isAbsoluteOrContent is the
     * variant that returns false for null.
     */
    public static boolean isContentUri(String path) {
        return path.startsWith("content://");
    }

    public static boolean isAbsoluteOrContent(String path) {
        if (path == null) return false;
        if(path.startsWith(File.separator) || path.startsWith("content://")) {
            return true;
        }
        return false;
    }
    /**
     * On API 25 and later this returns true without any check. On older versions it reads the
     * system array config_mobile_hotspot_provision_app and the property
     * net.tethering.noprovisioning. It returns true only when the property is not true and the
     * array has exactly two entries. Any failure, including a missing resource, returns false.
     */
    public static boolean hasHotspotProvision(Context context) {
        if (Build.VERSION.SDK_INT >= 25) {
            return true;
        }
        try {
            Resources res = Resources.getSystem();
            int id = res.getIdentifier("config_mobile_hotspot_provision_app",
                    "array", "android");
            String[] provisionApp = context.getResources().getStringArray(id);
            boolean bf = SystemProperties.getBooleanProperty("net.tethering.noprovisioning", false);
            if (bf || provisionApp == null) {
                return false;
            } else {
                return provisionApp.length == 2;
            }
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Null-safe check that the URI uses the content scheme with authority "media"; other content
     * providers return false.
     */
    public static boolean isMediaUri(Uri uri) {
        return uri != null && "content".equals(uri.getScheme())
                && "media".equals(uri.getAuthority());
    }

    /**
     * Case-insensitive substring test on the path text alone. For example, "/storage/UDisk1"
     * matches through "udisk", and any path containing "usb" or "otg" anywhere also matches. The
     * argument must be non-null.
     */
    public static boolean isUsbPath(String file) {
        String path = file.toLowerCase();
        return path.contains("usb") || path.contains("otg") || path.contains("udisk");
    }

    /**
     * Calls ConnectivityManager.isTetheringSupported by reflection first. If that throws for any
     * reason, the answer is rebuilt from the global setting tether_supported (which defaults to 0
     * when ro.tether.denied is "true") and from the system array config_tether_wifi_regexs.
     */
    public static boolean isTetheringAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return (Boolean) ConnectivityManager.class.getMethod("isTetheringSupported")
                    .invoke(cm);
        } catch (Exception e) {
            String tetherDenied = SystemProperties.getProperty("ro.tether.denied");
            boolean supported = Settings.Global.getInt(context.getContentResolver(), "tether_supported",
                    tetherDenied.equals("true") ? 0 : 1) != 0;
            Resources res = Resources.getSystem();
            int id = res.getIdentifier("config_tether_wifi_regexs", "array", "android");
            boolean checkRegex = true;
            // When the regex array resource is not found its id is 0, so checkRegex stays true and
            // only the setting decides the result.
            if (id > 0) {
                String[] regexes = context.getResources().getStringArray(id);
                checkRegex = regexes != null && regexes.length != 0;
            }
            return supported && checkRegex;
        }
    }

    /**
     * Treats the device as on a VPN when an interface named tun0 or ppp0 is up and has at least
     * one address. Interfaces with other names are ignored, and any error, including an
     * enumeration failure, returns false.
     */
    public static boolean isVpnActive() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces != null) {
                for (final NetworkInterface networkInterface : Collections.list(networkInterfaces)) {
                    if (networkInterface.isUp() && networkInterface.getInterfaceAddresses().size() != 0 &&
                            ("tun0".equals(networkInterface.getName()) || "ppp0".equals(networkInterface.getName()))) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Joins the elements' toString values with the separator. An empty iterable gives "". A single
     * element gives its string, or null if that element is null. With two or more elements, null
     * entries add nothing but their separators stay, so [a, null, b] joined by "," gives "a,,b".
     */
    public static String joinWith(Iterable<?> iterable, String separator) {
        Iterator<?> iterator = iterable.iterator();
        if ( iterator != null ) {
            if ( !iterator.hasNext( ) ) {
                return ( "" );
            }

            Object firstObj = iterator.next( );
            // check for single-element iterator
            if ( !iterator.hasNext( ) ) {
                return ( firstObj != null ? firstObj.toString( ) : null );
            }

            // two or more elements
            StringBuilder buf = new StringBuilder( 256 );
            if ( firstObj != null ) {
                buf.append( firstObj );
            }

            while ( iterator.hasNext( ) ) {
                buf.append( separator );
                Object obj = iterator.next( );
                if ( obj != null ) {
                    buf.append( obj );
                }
            }

            return ( buf.toString( ) );
        }
        return null;
    }

    /**
     * Builds a hidden name from task.key and task.stamp. getDownloadPath relies on this, so
     * changing the format changes where existing downloads are looked for.
     */
    public static String buildDownloadFileName(DownloadInfo task) {
        return "." + task.key + "_" + task.stamp + ".dm";
    }

    /**
     * Writes to the fixed tag "zplus_sdk" only when LogConfig.enabled is set, prefixing the thread
     * tag so interleaved lines from worker threads can be told apart.
     */
    public static void logDebug(String msg) {
        if (LogConfig.enabled) {
            Log.d("zplus_sdk", threadTag() + msg);
        }
    }

    /**
     * Differs from buildDownloadFileName only by the extra tempStamp, so each temp file is
     * distinct from the final name and from earlier temps of the same task.
     */
    public static String buildTempFileName(DownloadInfo task) {
        return "." + task.key + "_" + task.stamp + "_" + task.tempStamp + ".dm";
    }

    /**
     * Produces the thread name and id in brackets. For example, a thread named "worker" with id 17
     * gives "[worker-17]".
     */
    public static String threadTag() {
        return "[" + Thread.currentThread().getName() + "-" + Thread.currentThread().getId() + "]";
    }

    /**
     * this method is used to interleave two strings. It works for string which length difference either
     * 0 or 1
     */
    public static String interleave(String str1, String str2) {
        final int len1 = str1.length();
        final int diff = len1 - str2.length();
        if ((diff < 0) || (diff > 1)) {
            throw new IllegalArgumentException("Invalid input received");
        }

        // Takes one char from str1, then one from str2, while str2 still has chars. "ace" and "bd"
        // give "abcde"; "ab" and "cd" give "acbd".
        StringBuilder builder = new StringBuilder(len1 + str2.length());
        for (int i = 0; i < str1.length(); i++) {
            builder.append(str1.charAt(i));
            if (str2.length() > i) {
                builder.append(str2.charAt(i));
            }
        }
        return builder.toString();
    }

    /**
     * Throws IllegalArgumentException with msg when condition is false; it has no other effect.
     */
    public static void checkArgument(boolean condition, @NonNull String msg) {
        if (!condition) {
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Returns the text after ": " only when the input starts with prefix and the first ": " sits
     * right after that prefix. With prefix "Error", "Error: disk full" gives "disk full". "Errors:
     * x" gives null because the colon is at index 6, not 5. Empty or null arguments also give
     * null.
     */
    public static String stripPrefix(String fear, String prefix) {
        if (!TextUtils.isEmpty(fear) && !TextUtils.isEmpty(prefix) && fear.startsWith(prefix)) {
            int index = fear.indexOf(": ");
            if (index == prefix.length()) {
                return fear.substring(index + 2);
            }
        }
        return null;
    }

    /**
     * Requires strictly increasing levels, min < mid < max; equal values are rejected too. The
     * first violated pair decides which message is thrown.
     */
    public static void checkZoomLevels(float minZoom, float midZoom, float maxZoom) {
        if (minZoom >= midZoom) {
            throw new IllegalArgumentException("Minimum zoom has to be less than Medium zoom. Call setMinimumZoom() with a more appropriate value");
        } else if (midZoom >= maxZoom) {
            throw new IllegalArgumentException("Medium zoom has to be less than Maximum zoom. Call setMaximumZoom() with a more appropriate value");
        }
    }

    /**
     * Walks the binary manifest chunk by chunk with the parser's buffer. It reads the XML header
     * and the string pool, then an optional resource map, then element chunks. It stops once both
     * the manifest tag and the uses-sdk tag have been seen. A summary is returned only when both
     * were seen; otherwise the result is null. Malformed data surfaces as ParserException or
     * buffer exceptions, which readApkInfo catches.
     */
    public static PackageSummary readApkInfoFromData(byte[] data) {
        ByteBuffer bb = ByteBuffer.wrap(data);
        BinaryXmlParser parser = new BinaryXmlParser(bb);
        ManifestCallback callback = new ManifestCallback();
        parser.callback = callback;
        // the first chunk is the XML header, the second the string pool
        if (parser.readChunkHeader() != null) {
            ChunkHeader poolHeader = parser.readChunkHeader();
            if (poolHeader != null) {
                short chunkType = poolHeader.chunkType;
                Charset charset = ParseUtils.UTF_8;
                // The second chunk must be the string pool (type 1); any other type aborts the
                // parse, because every later name lookup indexes into this pool.
                if (1 != chunkType) {
                    throw new ParserException("Expect chunk type:" + Integer.toHexString(1)
                            + ", but got:" + Integer.toHexString(chunkType));
                }
                ByteBuffer buffer = parser.buffer;
                StringPoolHeader stringPoolHeader = (StringPoolHeader) poolHeader;
                // headerEnd is the position just after the pool's chunk header, where the table of
                // string offsets begins.
                long headerEnd = buffer.position();
                int stringCount = stringPoolHeader.stringCount;
                int[] offsets = new int[stringCount];
                if (stringCount > 0) {
                    for (int i = 0; i < stringPoolHeader.stringCount; i++) {
                        offsets[i] = (int) (buffer.getInt() & 0xffffffffL);
                    }
                }
                boolean utf8 = (stringPoolHeader.flags & 0x100L) != 0L;
                // stringsStart in the header counts from the start of the chunk, which lies
                // headerSize bytes before headerEnd. For example, headerEnd 36, headerSize 28 and
                // stringsStart 120 give absolute offset 8 + 120 = 128.
                long stringsStart = stringPoolHeader.stringsStart + headerEnd - stringPoolHeader.headerSize;
                seekTo(buffer, stringsStart);
                StringPoolEntry[] entries = new StringPoolEntry[stringCount];
                for (int i = 0; i < stringCount; i++) {
                    entries[i] = new StringPoolEntry(i, (offsets[i] & 0xffffffffL) + stringsStart);
                }
                long lastOffset = -1L;
                StringPool stringPool = new StringPool(stringPoolHeader.stringCount);
                String value = null;
                for (int i = 0; i < stringCount; i++) {
                    StringPoolEntry entry = entries[i];
                    long offset = entry.offset;
                    // Only consecutive entries sharing an offset reuse the last decoded string.
                    // The same offset appearing later is decoded again from the buffer.
                    if (offset == lastOffset) {
                        // same offset as the previous entry, reuse its string
                        stringPool.strings[entry.index] = value;
                    } else {
                        seekTo(buffer, offset);
                        lastOffset = entry.offset;
                        if (utf8) {
                            // UTF-8 entries hold two lengths; the first is skipped and the second
                            // is the byte count to decode. The trailing terminator byte is
                            // consumed after the string.
                            ParseUtils.readLength(buffer);
                            byte[] bytes = new byte[ParseUtils.readLength(buffer)];
                            buffer.get(bytes);
                            value = new String(bytes, ParseUtils.UTF_8);
                            buffer.get();
                        } else {
                            // UTF-16 lengths are one 16-bit unit. When the high bit is set, the
                            // length spans two units: 0x8001 followed by 0x0002 gives (1 << 16) +
                            // 2 = 65538 chars. The 16-bit terminator is consumed afterwards.
                            int length = buffer.getShort() & 0xffff;
                            if ((0x8000 & length) != 0) {
                                length = ((length & 0x7fff) << 16) + (0xffff & buffer.getShort());
                            }
                            StringBuilder builder = new StringBuilder(length);
                            for (int k = 0; k < length; k++) {
                                builder.append(buffer.getChar());
                            }
                            value = builder.toString();
                            buffer.getShort();
                        }
                        stringPool.strings[entry.index] = value;
                    }
                }
                // Moves past the whole pool body, whatever the string loop consumed, so the next
                // chunk header is read at the right offset.
                seekTo(buffer, headerEnd + stringPoolHeader.bodySize());
                parser.stringPool = stringPool;
                ChunkHeader header = parser.readChunkHeader();
                if (header != null) {
                    // resource map chunk
                    if (header.chunkType == 384) {
                        // Each resource map entry is 4 bytes, so a 40-byte body holds 10 ids. Each
                        // id becomes a placeholder name, for example 0x1234 becomes
                        // "AttrId:0x1234". Attributes with empty names use these placeholders.
                        int count = ((ResourceMapHeader) header).bodySize() / 4;
                        long[] ids = new long[count];
                        for (int i = 0; i < count; i++) {
                            ids[i] = readUnsignedInt(parser.buffer);
                        }
                        parser.resourceNames = new String[count];
                        for (int i = 0; i < count; i++) {
                            String[] names = parser.resourceNames;
                            long id = ids[i];
                            names[i] = "AttrId:0x" + Long.toHexString(id);
                        }
                        header = parser.readChunkHeader();
                    }
                    for (; header != null; header = parser.readChunkHeader()) {
                        long chunkStart = parser.buffer.position();
                        short type = header.chunkType;
                        switch (type) {
                            case 256: {
                                // start namespace
                                int prefixIndex = parser.buffer.getInt();
                                int uriIndex = parser.buffer.getInt();
                                if (prefixIndex > 0) {
                                    // Namespace, end-tag and text chunks look up their strings
                                    // only to move through the chunk. Nothing from them reaches
                                    // the callback except the depth change on end tags.
                                    String prefix = parser.stringPool.strings[prefixIndex];
                                }
                                if (uriIndex > 0) {
                                    String uri = parser.stringPool.strings[uriIndex];
                                }
                                break;
                            }
                            case 257: {
                                // end namespace
                                int prefixIndex = parser.buffer.getInt();
                                int uriIndex = parser.buffer.getInt();
                                if (prefixIndex > 0) {
                                    String prefix = parser.stringPool.strings[prefixIndex];
                                }
                                if (uriIndex > 0) {
                                    String uri = parser.stringPool.strings[uriIndex];
                                }
                                break;
                            }
                            case 258: {
                                // start tag
                                int nsIndex = parser.buffer.getInt();
                                int nameIndex = parser.buffer.getInt();
                                if (nsIndex > 0) {
                                    String namespace = parser.stringPool.strings[nsIndex];
                                }
                                String tagName = parser.stringPool.strings[nameIndex];
                                // Six unsigned shorts follow the name; only the third is used, as
                                // the attribute count. The others are read only to reach the
                                // attribute array.
                                readUnsignedShort(parser.buffer);
                                readUnsignedShort(parser.buffer);
                                int attributeCount = readUnsignedShort(parser.buffer);
                                readUnsignedShort(parser.buffer);
                                readUnsignedShort(parser.buffer);
                                readUnsignedShort(parser.buffer);
                                Attributes attributes = new Attributes(attributeCount);
                                for (int i = 0; i < attributeCount; i++) {
                                    int attrNsIndex = parser.buffer.getInt();
                                    int attrNameIndex = parser.buffer.getInt();
                                    Attribute attribute = new Attribute();
                                    if (attrNsIndex > 0) {
                                        attribute.namespace = parser.stringPool.strings[attrNsIndex];
                                    }
                                    // When the pool gives an empty name, the name falls back to
                                    // the resource map placeholder at the same index, if such an
                                    // index exists.
                                    if ((attribute.name = parser.stringPool.strings[attrNameIndex]).isEmpty()) {
                                        String[] names = parser.resourceNames;
                                        if (names != null && attrNameIndex < names.length) {
                                            attribute.name = names[attrNameIndex];
                                        }
                                    }
                                    int rawIndex = parser.buffer.getInt();
                                    if (rawIndex > 0) {
                                        attribute.rawValue = parser.stringPool.strings[rawIndex];
                                    }
                                    ResourceValue typedValue = ParseUtils.readResValue(parser.buffer, parser.stringPool);
                                    attribute.typedValue = typedValue;
                                    if (parser.callback != null) {
                                        String attrValue = attribute.rawValue;
                                        // The value text is chosen in this order: the raw string,
                                        // else the typed value rendered as text, else "".
                                        if (attrValue == null) {
                                            if (typedValue != null) {
                                                attrValue = typedValue.toStringValue();
                                            } else {
                                                attrValue = "";
                                            }
                                        }
                                        // Attributes in resolvableAttributes are passed to
                                        // resolveAttributeValue only when their text is all
                                        // digits, for example "16". Non-numeric text, or a failed
                                        // resolution, keeps the original text.
                                        if (BinaryXmlParser.resolvableAttributes.contains(attribute.name)) {
                                            // resolve only values made of digits
                                            boolean numeric = false;
                                            if (attrValue != null && attrValue.length() != 0) {
                                                numeric = true;
                                                int length = attrValue.length();
                                                for (int k = 0; k < length; k++) {
                                                    if (!Character.isDigit(attrValue.charAt(k))) {
                                                        numeric = false;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (numeric) {
                                                try {
                                                    attrValue = parser.resolveAttributeValue(attribute.name, attrValue);
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                        attribute.value = attrValue;
                                        attributes.items[i] = attribute;
                                    }
                                }
                                XmlCallback current = parser.callback;
                                if (current != null) {
                                    ManifestCallback manifestCallback = (ManifestCallback) current;
                                    // uses-sdk fills minSdkVersion and the manifest tag fills
                                    // package, versionName and versionCode. Each sets its flag
                                    // whether or not the attributes were present.
                                    if (tagName.equals("uses-sdk")) {
                                        Integer minSdk = attributes.getInt("minSdkVersion");
                                        if (minSdk != null) {
                                            manifestCallback.info.minSdkVersion = minSdk;
                                        }
                                        manifestCallback.usesSdkSeen = true;
                                    } else if (tagName.equals("manifest")) {
                                        manifestCallback.info.packageName = attributes.getString("package");
                                        manifestCallback.info.versionName = attributes.getString("versionName");
                                        Integer versionCode = attributes.getInt("versionCode");
                                        if (versionCode != null) {
                                            manifestCallback.info.versionCode = versionCode;
                                        }
                                        manifestCallback.manifestSeen = true;
                                    }
                                    // Every start tag is pushed onto tagStack and increases depth;
                                    // the end-tag case decreases depth again.
                                    manifestCallback.tagStack[manifestCallback.depth++] = tagName;
                                }
                                break;
                            }
                            case 259: {
                                // end tag
                                int nsIndex = parser.buffer.getInt();
                                int nameIndex = parser.buffer.getInt();
                                if (nsIndex > 0) {
                                    String namespace = parser.stringPool.strings[nsIndex];
                                }
                                String tagName = parser.stringPool.strings[nameIndex];
                                XmlCallback current = parser.callback;
                                if (current != null) {
                                    ((ManifestCallback) current).depth--;
                                }
                                break;
                            }
                            case 260: {
                                // text
                                int textIndex = parser.buffer.getInt();
                                if (textIndex > 0) {
                                    String text = parser.stringPool.strings[textIndex];
                                }
                                ParseUtils.readResValue(parser.buffer, parser.stringPool);
                                break;
                            }
                            default: {
                                // Unknown types in the range 256 to 383 are skipped by body size;
                                // anything outside that range stops the parse with
                                // ParserException.
                                if (type < 256 || type > 383) {
                                    throw new ParserException("Unexpected chunk type:" + header.chunkType);
                                }
                                ByteBuffer chunkBuffer = parser.buffer;
                                int bodySize = header.bodySize();
                                chunkBuffer.position(chunkBuffer.position() + bodySize);
                                break;
                            }
                        }
                        XmlCallback current = parser.callback;
                        if (current != null) {
                            ManifestCallback manifestCallback = (ManifestCallback) current;
                            // Parsing ends as soon as both tags have been seen, so the rest of a
                            // large manifest is never decoded.
                            if (manifestCallback.manifestSeen && manifestCallback.usesSdkSeen) {
                                break;
                            }
                        }
                        seekTo(parser.buffer, chunkStart + header.bodySize());
                    }
                }
            }
        }
        ManifestInfo manifestInfo = callback.info;
        String packageName = manifestInfo.packageName;
        String versionName = manifestInfo.versionName;
        int versionCode = manifestInfo.versionCode;
        // Both tags are required. A manifest tag without uses-sdk gives null even though the
        // package name was read, and readApkInfo then uses its PackageManager fallback for
        // absolute paths.
        if (callback.manifestSeen && callback.usesSdkSeen) {
            PackageSummary info = new PackageSummary();
            info.packageName = packageName;
            info.versionCode = versionCode;
            info.versionName = versionName;
            return info;
        }
        return null;
    }

    /**
     * Closes a null-tolerant resource. Runtime exceptions from close are rethrown, while checked
     * exceptions such as IOException are dropped.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }

    /**
     * Moves the buffer to an absolute position. Through toIntExact, a negative position or one
     * above Integer.MAX_VALUE throws ArithmeticException before ByteBuffer can reject it.
     */
    public static void seekTo(ByteBuffer bb, long position) {
        bb.position(toIntExact(position));
    }

    /**
     * Same pattern as logInfo at DEBUG level: the tag is prefixed, and formatting happens only
     * when that tag is loggable.
     */
    public static void logDebugMsg(String x, String msg, Object msg2) {
        x = FileUtils2.logTag(x);
        if (Log.isLoggable(x, Log.DEBUG)) {
            Log.d(x, String.format(msg, msg2));
        }
    }

    /**
     * Reads the frame that writeHeader produces: the big-endian int 0x12345678, a big-endian byte
     * length, then that many UTF-8 bytes, which Fsp2FileHeader parses as JSON. Any other first int
     * is logged and raises IOException("magic lost"), so the stream must be positioned exactly at
     * a frame start.
     */
    public static Fsp2FileHeader readHeader(InputStream inputStream) throws IOException, JSONException {
        DataInputStream dis = new DataInputStream(inputStream);
        int magic = dis.readInt();
        if (magic == 0x12345678) {
            int sz = dis.readInt();
            byte[] buf = new byte[sz];
            int pos = 0;
            while (true) {
                // A single read may return fewer bytes than asked for, so reading repeats until
                // the buffer is full or the stream ends.
                int bytesRead = dis.read(buf, pos, buf.length - pos);
                if (bytesRead == -1) {
                    break;
                }
                pos += bytesRead;
                if (pos == buf.length) {
                    break;
                }
            }
            String headerString = new String(buf, StandardCharsets.UTF_8);
            return new Fsp2FileHeader(headerString);
        } else {
            Logger.logError("FspFH", "" + magic + " is not magic");
            throw new IOException("magic lost");
        }
    }

    /**
     * Accepts a variable argument list for String.format and writes only when the prefixed tag is
     * loggable at DEBUG.
     */
    public static void logVerbose(String name, String msg, Object... args) {
        String tag = logTag(name);
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.format(msg, args));
        }
    }

    /**
     * Widens a 32-bit value without sign extension: an int of -1 becomes 4294967295.
     */
    public static long readUnsignedInt(ByteBuffer buffer) {
        return buffer.getInt() & 0xffffffffl;
    }

    /**
     * Logs the message and throwable under the prefixed tag, but only when that tag is loggable at
     * ERROR.
     */
    public static void logError(String str, String msg, Throwable tr) {
        str = FileUtils2.logTag(str);
        if (Log.isLoggable(str, Log.ERROR)) {
            Log.e(str, msg, tr);
        }
    }

    /**
     * Widens a 16-bit value without sign extension: a short of -1 becomes 65535.
     */
    public static int readUnsignedShort(ByteBuffer buffer) {
        return buffer.getShort() & 0xffff;
    }

    /**
     * True for SDK levels above Q, which is Android R and later. The path helpers use it to skip
     * VolumeManager lookups there.
     */
    public static boolean isAndroidROrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }
    /**
     * Calls fn.a once for each hop. After each call, the response's field b holds a URL. When that
     * URL is non-null, a new request is built from it plus the current request's b and c, and the
     * loop repeats. It keeps going while a new request exists and the decremented budget stays at
     * least 1. With maxRedirects 2 and a server that always redirects, fn.a runs twice and the
     * second result is returned.
     */
    public static <TInput, TResult, TException extends Throwable> TResult followRedirects(
            int maxRedirects,
            TInput inputRequest,
            c.e.b.a.h.b_2<TInput, TResult, TException> fn,
            c.e.b.a.i.b0.a<TInput, TResult> retryDecider)
            throws TException {

        // With no redirects allowed, the function is still called once
        if (maxRedirects < 1) {
            return (TResult) fn.a(inputRequest);
        }

        TResult result;
        TInput currentRequest = inputRequest;

        do {
            result = fn.a(currentRequest);
            // The casts fix what TInput and TResult must be at runtime. Other types passed here
            // fail with ClassCastException after the first call.
            c.e.b.a.h.d_2.a request = (c.e.b.a.h.d_2.a) currentRequest;
            c.e.b.a.h.d_2.b_2 response = (c.e.b.a.h.d_2.b_2) result;
            URL url = response.b;
            if (url != null) {
                logDebugMsg("CctTransportBackend", "Following redirect to: %s", url);
                currentRequest = (TInput) new c.e.b.a.h.d_2.a(
                        response.b,
                        request.b,
                        request.c
                );
            } else {
                currentRequest = null;
            }
        } while (currentRequest != null && --maxRedirects >= 1);

        return result;
    }

    /**
     * Unlike Math.toIntExact, negative values are rejected as well: -1 throws, while 2147483647 is
     * returned unchanged.
     */
    public static int toIntExact(long value) {
        if ( value <0l || value> Integer.MAX_VALUE) {
            throw new ArithmeticException("unsigned integer overflow");
        } else {
            return ((int) value);
        }
    }

    /**
     * Looks only at fields declared on the target's runtime class, not on its superclasses, and
     * makes the field inaccessible again after writing.
     */
    public static void setField(Object target, String name, Object value)
            throws SecurityException, NoSuchFieldException, IllegalArgumentException,
            IllegalAccessException {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
        f.setAccessible(false);
    }

    /**
     * Reads the signing block that ends where the central directory starts. It checks the 24-byte
     * footer first, then the matching size at the block's head. The id-value pairs are split into
     * a map that keeps file order. Every failed check throws SignatureNotFoundException, and I/O
     * errors from the input propagate.
     */
    public static SigningBlock readSigningBlock(RandomAccessInput apk, EocdRecord zipEndOfCentralDir)
            throws IOException, SignatureNotFoundException {
        SigningBlock signingBlock = new SigningBlock();

        // Find the APK Signing Block. The block immediately precedes the Central Directory.
        long centralDirOffset = zipEndOfCentralDir.centralDirOffset;
        // At least 32 bytes must precede the central directory: the 24-byte footer plus the 8-byte
        // size field at the block's start.
        if (centralDirOffset < 32) {
            throw new SignatureNotFoundException("APK too small for APK Signing Block. ZIP Central"
                    + " Directory offset: " + centralDirOffset);
        }
        // Read the size and magic in the APK Signing Block footer.
        apk.seek(centralDirOffset - 24);
        byte[] footerBuf = new byte[24];
        ByteBuffer footer = ByteBuffer.wrap(footerBuf);
        footer.order(ByteOrder.LITTLE_ENDIAN);
        apk.readFully(footerBuf, 0, footerBuf.length);
        // APK Signing Block magic
        if ((footer.getLong(8) != 2334950737559900225L)
                || (footer.getLong(16) != 3617552046287187010L)) {
            throw new SignatureNotFoundException("No APK Signing Block before ZIP Central Directory");
        }
        // Read and compare size fields
        long apkSigBlockSizeInFooter = footer.getLong(0);
        if ((apkSigBlockSizeInFooter < footer.capacity())
                || (apkSigBlockSizeInFooter > Integer.MAX_VALUE - 8)) {
            throw new SignatureNotFoundException("APK Signing Block size out of range: "
                    + apkSigBlockSizeInFooter);
        }
        int totalSize = (int) (apkSigBlockSizeInFooter + 8);
        // For example, a central directory at 10000 and a footer size of 4088 give a total of
        // 4096, so the block starts at 5904.
        long apkSigBlockOffset = centralDirOffset - totalSize;
        if (apkSigBlockOffset < 0) {
            throw new SignatureNotFoundException("APK Signing Block offset out of range: "
                    + apkSigBlockOffset);
        }
        apk.seek(apkSigBlockOffset);

        byte[] bytesification = new byte[totalSize];
        ByteBuffer apkSigBlock = ByteBuffer.wrap(bytesification);
        apk.readFully(bytesification, 0, bytesification.length);
        apkSigBlock.order(ByteOrder.LITTLE_ENDIAN);

        long apkSigBlockSizeInHeader = apkSigBlock.getLong(0);
        // The size stored at the block's head must equal the footer's size; a mismatch means the
        // footer did not belong to a well-formed block.
        if (apkSigBlockSizeInHeader != apkSigBlockSizeInFooter) {
            throw new SignatureNotFoundException(
                    "APK Signing Block sizes in header and footer do not match: "
                            + apkSigBlockSizeInHeader + " vs " + apkSigBlockSizeInFooter);
        }
        Pair<ByteBuffer, Long> result = Pair.create(apkSigBlock, apkSigBlockOffset);

        signingBlock.blockOffset = result.second;
        signingBlock.zipEndOfCentralDir = zipEndOfCentralDir;
        ByteBuffer apkSig = result.first;

        // FORMAT:
        // OFFSET       DATA TYPE  DESCRIPTION
        // * @+0  bytes uint64:    size in bytes (excluding this field)
        // * @+8  bytes pairs
        // * @-24 bytes uint64:    size in bytes (same as the one above)
        // * @-16 bytes uint128:   magic
        if (apkSig.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }

        // Read the ID-value pairs of the APK Signing Block.
        ByteBuffer pairs;
        {
            // The pairs occupy the bytes from offset 8 up to the 24-byte footer. The slice shares
            // content with apkSig, and the finally block restores apkSig's position and limit so
            // the stored block is left as it was read.
            int start = 8;
            int end = apkSig.capacity() - 24;
            if (end < start) {
                throw new IllegalArgumentException("end < start: " + end + " < " + start);
            }
            int capacity = apkSig.capacity();
            if (end > apkSig.capacity()) {
                throw new IllegalArgumentException("end > capacity: " + end + " > " + capacity);
            }
            int originalLimit = apkSig.limit();
            int originalPosition = apkSig.position();
            try {
                ((Buffer) apkSig).position(0);
                ((Buffer) apkSig).limit(end);
                ((Buffer) apkSig).position(start);
                pairs = apkSig.slice();
                pairs.order(apkSig.order());
            } finally {
                ((Buffer) apkSig).position(0);
                ((Buffer) apkSig).limit(originalLimit);
                ((Buffer) apkSig).position(originalPosition);

            }
        }
        Map<Integer, byte[]> result1 = new LinkedHashMap<>();
        int entryCount = 0;
        // Each pair is an 8-byte length that covers a 4-byte id plus the value. The length must be
        // between 4 and Integer.MAX_VALUE and fit in the remaining bytes. For example, length 12
        // gives an id and an 8-byte value. A repeated id replaces the earlier value but keeps its
        // first position in the LinkedHashMap.
        while (pairs.hasRemaining()) {
            entryCount++;
            if (pairs.remaining() < 8) {
                throw new SignatureNotFoundException(
                        "Insufficient data to read size of APK Signing Block entry #" + entryCount);
            }
            long lenLong = pairs.getLong();
            if ((lenLong < 4) || (lenLong > Integer.MAX_VALUE)) {
                throw new SignatureNotFoundException("APK Signing Block entry #" + entryCount
                        + " size out of range: " + lenLong);
            }
            int len = (int) lenLong;
            int nextEntryPos = pairs.position() + len;
            if (len > pairs.remaining()) {
                throw new SignatureNotFoundException("APK Signing Block entry #" + entryCount
                        + " size out of range: " + len + ", available: " + pairs.remaining());
            }
            Integer id = pairs.getInt();
            len -= 4;
            ByteBuffer sel = pairs;
            if (len < 0) {
                throw new IllegalArgumentException("size: " + len);
            } else if (sel.remaining() < len) {
                throw new BufferUnderflowException();
            } else {
                byte[] buf = new byte[len];
                sel.get(buf);
                result1.put(id, buf);
            }
            ((Buffer) pairs).position(nextEntryPos);
        }
        signingBlock.pairs = result1;


        return signingBlock;
    }
	
	
	 public static void configureStaticIp(String nextAssignment, WifiConfiguration config2, final String address,
            String gateway) throws SecurityException, IllegalArgumentException, NoSuchFieldException,
            IllegalAccessException, UnknownHostException,
            NoSuchMethodException, ClassNotFoundException, InstantiationException,
            InvocationTargetException {
        // "DHCP" or an empty address only switches the assignment mode. Otherwise the mode is set
        // and a static configuration with a /24 address, gateway and DNS servers is built by
        // reflection on the hidden ipConfiguration classes. Enum.valueOf throws
        // IllegalArgumentException for a mode name that the enum does not define.
        if (nextAssignment.equals("DHCP") || TextUtils.isEmpty(address)) {
            resetIpAssignment(nextAssignment, config2);
            return;
        }
        final String SIGNAL_CONFIG_SSID = "\"DIRECT-";
        // The SSID is compared with its surrounding quotes, so only a quoted SSID starting with
        // DIRECT- takes the gateway as its DNS server. Every other network gets the two fixed
        // servers below.
        boolean signalConfig = config2.SSID != null && config2.SSID.startsWith(SIGNAL_CONFIG_SSID);
        if (TextUtils.isEmpty(gateway)) {
            // A missing gateway defaults to the .1 host in the same /24: an address a.b.c.7 gives
            // a.b.c.1.
            int last = address.lastIndexOf('.');
            gateway = address.substring(0, last) + ".1";
        }

        resetIpAssignment(nextAssignment, config2);
        InetAddress inetAddress = InetAddress.getByName(address);
        InetAddress gatewayAddr = InetAddress.getByName(gateway);
        Object ipConfiguration = getField2(config2,  "mIpConfiguration");
        if (ipConfiguration == null) return;
        Class staticIpConfClass = Class.forName("android.net.StaticIpConfiguration");
        Object staticIpConfiguration = staticIpConfClass.getConstructor().newInstance();
        ArrayList<InetAddress> dnsServers = (ArrayList<InetAddress>) getField2(staticIpConfiguration, "dnsServers");
        try {
            if (signalConfig) dnsServers.add(gatewayAddr);
            else {
                dnsServers.add(InetAddress.getByName("8.8.8.8"));
                dnsServers.add(InetAddress.getByName("4.4.4.4"));
            }
        } catch (UnknownHostException e) {
        }
        Object linkAddress = Class.forName("android.net.LinkAddress").
                getConstructor(InetAddress.class, int.class).
                        newInstance(inetAddress, 24);
        setField(staticIpConfiguration, "ipAddress", linkAddress);
        setField(staticIpConfiguration, "gateway", gatewayAddr);
        setField(ipConfiguration, "staticIpConfiguration", staticIpConfiguration);
    }

    /**
     * locate EOCD record from data
     */
    public static EocdRecord findEocd(RandomAccessInput data) throws IOException {
        long fileSize = data.length();
        if (fileSize < 22) {
            return null; // Input too short to include EOCD record.
        }

        // First look for an EOCD record with an empty comment, then search the whole
        // range a comment may span.
        EocdRecord result = findEocdWithin(data, 0);
        if (result == null) {
            result = findEocdWithin(data, 65535);
        }

        return result;
    }

    /**
     * Sets the public enum field ipAssignment on the configuration's mIpConfiguration to the
     * constant named nextAssignment. A missing mIpConfiguration is ignored. getField finds public
     * fields only, including inherited ones, which differs from the declared-field lookup in
     * getField2.
     */
    public static void resetIpAssignment(String nextAssignment, WifiConfiguration config2) throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
        Object ipConfiguration = getField2(config2, "mIpConfiguration");
        if (ipConfiguration == null) {
            return;
        }
        Class ipAssignmentClass = ipConfiguration.getClass();
        final String MEMBER_IPASSIGNMENT = "ipAssignment";
        Field ipAssignmentField = ipAssignmentClass.getField(MEMBER_IPASSIGNMENT);
        ipAssignmentField.set(ipConfiguration, (Enum.valueOf((Class<Enum>) ipAssignmentField.getType(), nextAssignment)));
    }

    public static EocdRecord findEocdWithin(RandomAccessInput data, int eocdWindowSize) throws IOException {
        long fileSize = data.length();
        // Reads the last 22 + min(window, fileSize - 22) bytes. fileSize must be at least 22,
        // which findEocd checks; otherwise the size here would be negative.
        int candidateSizeInBytes = (int) Math.min(eocdWindowSize, fileSize - 22);
        int suspectEocdRecordSize = 22 + candidateSizeInBytes;
        ByteBuffer suspectEocdRecord = ByteBuffer.allocate(suspectEocdRecordSize);
        suspectEocdRecord.order(ByteOrder.LITTLE_ENDIAN);

        long suspectEocdRecordOffset = fileSize - suspectEocdRecord.capacity();
        data.seek(suspectEocdRecordOffset);
        data.readFully(suspectEocdRecord.array(), suspectEocdRecord.arrayOffset(),
                suspectEocdRecord.capacity());

        // Search backward in the EOCD, starting at the end to find
        // the "PK\5\6" signature whose comment length fits the remaining bytes.
        int suspectEocdRecordStartIndex = -1;
        int capacity = suspectEocdRecord.capacity();
        if (capacity >= 22) {
            int maxCommentLength = Math.min(capacity - 22, 65535);
            // Candidate starts move backward from the end as commentLength grows. The first
            // position holding the signature whose comment-length field equals the bytes after it
            // wins. For example, in a 1000-byte buffer read from offset 0, a record at 900 with a
            // comment length of 78 matches when commentLength is 78.
            for (int commentLength = 0; commentLength <= maxCommentLength; commentLength++) {
                int eocdStart = capacity - 22 - commentLength;
                if (suspectEocdRecord.getInt(eocdStart) == 0x06054b50
                        && (suspectEocdRecord.getShort(eocdStart + 20) & 0xffff) == commentLength) {
                    suspectEocdRecordStartIndex = eocdStart;
                    break;
                }
            }
        }
        if (suspectEocdRecordStartIndex == -1) {
            // Could not find EOCD record within the last eocdWindowSize bytes of the ZIP file.
            return null;
        }

        // Found the EOCD record within the suspected candidate record.
        EocdRecord record = new EocdRecord();
        // The record's offset is made absolute by adding where the buffer was read from. The
        // comment length sits at record offset 20, and the central directory offset at 16, read as
        // unsigned.
        record.eocdOffset = suspectEocdRecordOffset + suspectEocdRecordStartIndex;
        record.commentLength =
                suspectEocdRecord.getShort(suspectEocdRecordStartIndex + 20) & 0xffff;
        record.centralDirOffset =
                suspectEocdRecord.getInt(suspectEocdRecordStartIndex + 16) & 0xffffffffL;
        if (record.commentLength > 0) {
            record.comment = new byte[record.commentLength];
            ((Buffer) suspectEocdRecord).position(suspectEocdRecordStartIndex + 22);
            suspectEocdRecord.get(record.comment);
        }
        return record;
    }

    /**
     * Only counters greater than zero are written, so zero or negative arguments leave those
     * traffic columns out of the update entirely. Returns the row count reported by the resolver
     * for TransferManager.trafficUri.
     */
    public static int updateTrafficStats(Context context, long queryMobileTx, long queryMobileRx, long queryWifiTx, long queryWifiRx
            , long queryHotspotTx, long queryHotspotRx) {
        ContentValues values = new ContentValues();
        if (queryMobileTx > 0) {
            values.put("m_tx", queryMobileTx);
        }
        if (queryMobileRx > 0) {
            values.put("m_rx", queryMobileRx);
        }
        if (queryWifiTx > 0) {
            values.put("w_tx", queryWifiTx);
        }
        if (queryWifiRx > 0) {
            values.put("w_rx", queryWifiRx);
        }
        if (queryHotspotTx > 0) {
            values.put("h_tx", queryHotspotTx);
        }
        if (queryHotspotRx > 0) {
            values.put("h_rx", queryHotspotRx);
        }
        return context.getContentResolver().update(TransferManager.trafficUri, values, null, null);
    }
	
	
	/**
	 * Builds a child of baseDir that keeps baseDir's kind: a DmUsbFile gives a DmUsbFile on the
	 * joined path, and a content URI gives a DmDocumentFile under the parent document. Anything
	 * else becomes a plain File, with a VolumeManager lookup before Android R.
	 */
	public static File resolveChildFile(File baseDir, String path) {
        if(baseDir instanceof DmUsbFile) {
            String absolutePath = baseDir.getPath() + File.separator + path;
            return new DmUsbFile(absolutePath, null);
        }
        if(isContentUri(baseDir.getAbsolutePath())){
            Uri subUri = Uri.parse(baseDir.getAbsolutePath());
            return new DmDocumentFile(new DmDocumentFile(subUri), path);
        }

        File child = new File(baseDir, path);
        if (!isAndroidROrLater()) {
            VolumeManager volumeManager = VolumeManager.getInstance();
            volumeManager.findVolumeForFile(child);
        }
        return child;
    }

    /**
     * Inserts a new upload row: status 8, zero bytes sent, the entry path as both path and _key,
     * plus the owner and receiver ids and protocol versions. Returns the id taken from the last
     * segment of the returned URI. The result is -1 when the insert returns null or anything
     * throws, including a segment that is not numeric.
     */
    public static long insertDownloadRecord(Context context, MediaItem item, Peer peer) {
        ContentValues values = new ContentValues();
        values.put("createtime", Long.valueOf(System.currentTimeMillis()));
        values.put("device", item.device);
        values.put("category", item.entry.category);
        values.put("url", item.entry.url);
        values.put("path", item.entry.path);
        values.put("_key", item.entry.path);
        Integer zero = 0;
        values.put("currentbytes", zero);
        values.put("status", Integer.valueOf(8));
        values.put("totalbytes", Long.valueOf(item.entry.size));
        values.put("title", item.entry.title);
        values.put("elapse", zero);
        values.put("logkey", Long.valueOf(item.logKey));
        values.put("thumb", item.entry.url);
        values.put("rece_zid", peer.zid);
        values.put("rece_uid", peer.uid);
        values.put("owner_uid", SdkCore.ownerUid);
        values.put("owner_zid", SdkCore.ownerZid);
        values.put("owner_zv", Integer.valueOf(TransferConfig.protocolVersion));
        values.put("rece_zv", Integer.valueOf(peer.zv));
        values.put("crew", zero);
        TransferItems.Entry entry = item.entry;
        if (entry.hasEtag) {
            values.put("etag", entry.etag);
        }
        if (!TextUtils.isEmpty(item.entry.apkPackage)) {
            TransferItems.Entry apkEntry = item.entry;
            values.put("apkinfo", TransferHelper.buildApkInfo(apkEntry.apkName, apkEntry.apkVersion, apkEntry.apkPackage));
        }
        String name = item.name;
        if (name != null) {
            values.put("name", name);
        }
        // Directory entries get isdir 2 when they belong to a batch, which also stores the batch
        // totals and replaces thumb. They get isdir 1 otherwise. Non-directories leave isdir
        // unset.
        if (!TextUtils.isEmpty(item.entry.type) && item.entry.type.equals("dir")) {
            if (item.batchCategory != null) {
                values.put("isdir", Integer.valueOf(2));
                values.put("bat_total", Integer.valueOf(item.batchTotal));
                values.put("bat_cat", item.batchCategory);
                values.put("thumb", item.thumb);
            } else {
                values.put("isdir", Integer.valueOf(1));
            }
        }
        try {
            Uri uri = context.getContentResolver().insert(TransferManager.uploadUri, values);
            if (uri != null) {
                return Long.parseLong(uri.getLastPathSegment());
            }
        } catch (Exception e) {
        }
        return -1L;
    }

    public static RandomAccessInput openFile(String path, String mode) throws IOException {
        if (path == null) {
            throw new IllegalArgumentException("path is null");
        }
        if (path.startsWith("usb:")) {
            UsbFile file = new DmUsbFile(path, null).getUsbFile();
            if (file == null) {
                throw new FileNotFoundException();
            }
            // Any mode containing "w", such as "rw", opens the USB file for writing; every other
            // mode opens it read-only.
            if (mode.contains("w"))
                return file.open(UsbFile.AccessMode.Write);
            else
                return file.open(UsbFile.AccessMode.Read);
        } else if (path.startsWith("content://")) {
            ParcelFileDescriptor pfd = SdkCore.appContext.getContentResolver()
                    .openFileDescriptor(Uri.parse(path), mode);
            return new ParcelFdSeekableInput(pfd);
        } else {
            if (isAndroidROrLater()) {
                return openParcelFd(path, mode);
            }
            VolumeManager volumeManager = VolumeManager.getInstance();
            volumeManager.findVolumeByPath(path);
            return openParcelFd(path, mode);
        }
    }


    /**
     * Runs one lookup for queryTransferInfo and returns a record whose id is -1 when no row
     * matches. Types 1 and 3 exclude rows with status 0, and types 3 and 4 match the device with
     * LIKE. Only the first row is used, and mimeType is filled with deviceName rather than a
     * column.
     */
    public static FileRecord queryTask(Context context, String category, String deviceName, String url, int type) {
        Cursor cursor = null;
        FileRecord record = new FileRecord();
        record.id = -1;
        if (type == 1) {
            String[] args = {deviceName, url, category, Integer.toString(0)};
            cursor = context.getContentResolver().query(TransferManager.uploadUri,
                    null, "device=? AND url=? AND category=? AND status!=?",
                    args, null);
        } else if (type == 2) {
            String[] args = {deviceName, url, category};
            cursor = context.getContentResolver().query(TransferManager.uploadUri,
                    null, "device=? AND url=? AND category=?",
                    args, null);
        } else if (type == 3) {
            // The literal text "null" is removed before the LIKE match: "nullPhone" becomes
            // "%Phone%". A name that is empty afterwards returns the not-found record without
            // querying.
            String devicePart = deviceName.replace("null", "");
            if (devicePart.length() == 0) {
                return record;
            }
            String[] args = {"%" + devicePart + "%", url, category, Integer.toString(0)};
            // Only this query is guarded. If it throws, cursor stays null and the not-found record
            // is returned; the other branches let resolver exceptions propagate.
            try {
                cursor = context.getContentResolver().query(TransferManager.uploadUri,
                        null, "device like ? AND url=? AND category=? AND status!=?",
                        args, null);
            } catch (Exception e) {
            }

        } else {
            String devicePart = deviceName.replace("null", "");
            if (devicePart.length() == 0) {
                return record;
            }
            String[] args = {"%" + devicePart + "%", url, category};
            cursor = context.getContentResolver().query(TransferManager.uploadUri,
                    null, "device like ? AND url=? AND category=?",
                    args, null);
        }
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Column indexes are resolved before the cursor is moved. The cursor is closed
                // whenever it is non-null, whether or not a row was read.
                DownloadColumns downloadColumns = DownloadColumns.fromCursor(cursor);
                cursor.moveToFirst();
                record.id = cursor.getLong(downloadColumns.idIndex);
                record.path = cursor.getString(downloadColumns.pathIndex);
                record.size = cursor.getLong(downloadColumns.sizeIndex);
                record.name = cursor.getString(downloadColumns.nameIndex);
                record.mimeType = deviceName;
                record.flags = cursor.getInt(downloadColumns.flagsIndex);
                record.data = cursor.getBlob(downloadColumns.dataIndex);
                record.owner = new DownloadInfo(cursor, downloadColumns);
            }
            cursor.close();
        }
        return record;
    }

    public static File toFile(String path) {
        if (path == null) return null;

        if (path.startsWith("usb:")) {
            return new DmUsbFile(path, null);
        } else if (path.startsWith("content://")) {
            Uri uri = Uri.parse(path);
            return new DmDocumentFile(uri);
        } else {
            File file = new File(path);
            if (isAndroidROrLater()) {
                return file;
            }
            VolumeManager volumeManager = VolumeManager.getInstance();
            volumeManager.findVolumeForFile(file);
            return file;
        }
    }

    /**
     * 去除所有空格
     */
    public static String removeWhitespace(String oldVal) {
        // \s matches spaces, tabs and line breaks, so "a b\tc\n" becomes "abc". A null argument
        // throws NullPointerException.
        return oldVal.replaceAll("\\s", "");
        }


    /**
     * String-based counterpart of resolveChildFile. It picks the same three kinds from the parent
     * path's prefix and returns null for a null parent path.
     */
    public static File childFile (String path, String name) {
        if(path == null) return null;
        if(path.startsWith("usb:")) {
            String absolutePath = path + File.separator + name;
            return new DmUsbFile(absolutePath, null);
        }
        if(path.startsWith("content://")){
            Uri parentUri = Uri.parse(path);
            DmDocumentFile parent = new DmDocumentFile(parentUri);
            return new DmDocumentFile(parent, name);
        }

        File file = new File(path, name);
        if (!isAndroidROrLater()) {
            VolumeManager volumeManager = VolumeManager.getInstance();
            volumeManager.findVolumeForFile(file);
        }
        return file;
    }

    /**
     * Cuts the file down to blockSize through a read-write handle, then checks the length again.
     * If the file is still longer, because opening or truncating threw or had no effect, it is
     * deleted. The file therefore ends up no longer than blockSize or gone. For example, a
     * 1500-byte file with a blockSize of 1024 becomes 1024 bytes.
     */
    public static void truncateFile(String pendingPath, long blockSize) {
        File file = FileUtils2.toFile(pendingPath);
        if (file.length() > blockSize) {
            try {
                RandomAccessInput fileAccess = FileUtils2.openFile(pendingPath, "rw");
                fileAccess.setLength(blockSize);
                fileAccess.close();
                Thread.sleep(200);
            } catch (Exception e) {

            }
        }
        if (file.length() > blockSize) {
            file.delete();
        }
    }

    /**
     * Any mode containing "w" opens read-write and creates the file if missing. No truncate flag
     * is passed, so existing content stays until setLength or writes change it. Other modes open
     * read-only and throw FileNotFoundException for a missing file.
     */
    public static RandomAccessInput openParcelFd(String path, String mode) throws FileNotFoundException {
        if (mode.contains("w")) {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(path),
                    ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
            return new ParcelFdSeekableInput(pfd);
        } else {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            return new ParcelFdSeekableInput(pfd);
        }
    }

    /**
     * Confirms that the EOCD's central directory offset points at a central directory header
     * signature. A short read, an I/O error, or a different signature returns false.
     */
    public static boolean hasCentralDirectory(RandomAccessInput access, EocdRecord eocd) {
        // Check for the central directory file header magic.
        try {
            access.seek(eocd.centralDirOffset);
            byte[] data = new byte[4];
            if (access.read(data) != 4) return false;
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            return buffer.getInt(0) == 0x02014b50;
        } catch (IOException e) {

        }
        return false;
    }

    /**
     * Reads EXTRA_WIFI_STATE from the broadcast and returns WifiUtils.apStateDisabled both for a
     * null intent and when the extra is absent.
     */
    public static int getWifiState(Intent intent) {
        return (intent == null) ? WifiUtils.apStateDisabled:intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiUtils.apStateDisabled);
    }

    /**
     * Writes the frame that readHeader expects: the int 0x12345678, the UTF-8 byte count and the
     * bytes. The count is in bytes, so a one-char "é" header is written with length 2. An empty or
     * null header throws IOException before anything is written.
     */
    public static void writeHeader(OutputStream outputStream, String header) throws IOException {
        if (TextUtils.isEmpty(header)) {
            throw new IOException("header is empty ");
        }
        byte[] bytes = header.getBytes("UTF-8");
        DataOutputStream dos = new DataOutputStream(outputStream);
        dos.writeInt(0x12345678);
        dos.writeInt(bytes.length);
        dos.write(bytes);
        outputStream.flush();
    }

    /**
     * Loads the icon of an APK file that is not installed. publicSourceDir must point at the
     * archive so the package manager can load resources from it. Returns null when the archive
     * cannot be parsed, the drawable cannot be converted, or an exception or OutOfMemoryError
     * occurs.
     */
    public static AppIcon getApkInfo(String apkPath) {
        try {
            PackageManager packageManager = SdkCore.appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if(packageInfo == null)return null;
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            applicationInfo.publicSourceDir = apkPath;

            Drawable iconDrawable = packageManager.getApplicationIcon(applicationInfo);
            if (iconDrawable != null) {
                return  drawableToAppIcon(iconDrawable);
            }
        } catch (Exception | OutOfMemoryError e) {
        }
        return null;
    }

    /**
     * Flushes, then, while holding the writer's lock, drains its buffer and closes the wrapped
     * stream. The two try blocks are separate, so a failed flush still lets the drain and close
     * run; errors from either step are dropped.
     */
    public static void closeStreamSafely(BufferedFileWriter writer) {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
            }
            try {
                synchronized (writer) {
                    writer.drainBuffer();
                    writer.out.close();
                }
            } catch (IOException e) {
            }
        }

    }

    /**
     * Returns the package manager's label for an APK given its PackageInfo. publicSourceDir is set
     * first so the label can be loaded from the archive. When the label is null, nonLocalizedLabel
     * is used. Any failure, including a null nonLocalizedLabel, returns null.
     */
    public static String getAppLabel(PackageInfo v, String apkPath) {
        try {
            ApplicationInfo applicationInfo = v.applicationInfo;
            applicationInfo.publicSourceDir = apkPath;

            CharSequence charSequence = SdkCore.appContext.
                    getPackageManager().getApplicationLabel(applicationInfo);
            if (charSequence != null) {
                return charSequence.toString();
            } else {
                return applicationInfo.nonLocalizedLabel.toString();
            }
        } catch (Exception | OutOfMemoryError e) {
        }
        return null;
    }

    /**
     * Returns 0 for anything that is not a .apks directory. Otherwise it sums the lengths of the
     * direct children accepted by ApkFilenameFilter, without descending into subdirectories.
     */
    public static long getDirectorySize(String filePath) {
        File file = toFile(filePath);
        if (!isApksDirectory(file)) return 0l;
        long size = 0l;
        File[] files = file.listFiles(ApkFilenameFilter.INSTANCE);
        if(files != null){
            for (File f : files) {
                size += f.length();
            }
        }
        return size;
    }

    /**
     * A BitmapDrawable icon is returned as-is with the flag false. An adaptive icon (API 26+) is
     * flattened, background under foreground, into a bitmap of its intrinsic size and rounded with
     * a 20dp radius; that result has the flag true. At density 3.0 the radius is 60 px. Other
     * drawable types and any exception return null.
     */
    public static AppIcon getAppIcon(PackageManager pm, String packageName) {
        try {
            Drawable drawable = pm.getApplicationIcon(packageName);
            if (drawable instanceof  BitmapDrawable) {
                return new  AppIcon(((BitmapDrawable) drawable).getBitmap(), false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable) {
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{((AdaptiveIconDrawable) drawable).getBackground(),((AdaptiveIconDrawable) drawable).getForeground()});
                Bitmap bitmap = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(),layerDrawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                layerDrawable.draw(canvas);
                int roundPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                        SdkCore.appContext.getResources().getDisplayMetrics());
                Bitmap roundBitmap = roundBitmap(bitmap, roundPx);
                // The flattened intermediate bitmap is recycled because roundBitmap draws it into
                // a separate output bitmap.
                bitmap.recycle();
                return new AppIcon(roundBitmap,true);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same conversion as getAppIcon, but starting from a drawable the caller already has;
     * getApkInfo uses it for icons loaded from APK files.
     */
    public static AppIcon drawableToAppIcon(Drawable drawable) {
        try {
            if (drawable instanceof  BitmapDrawable) {
                return new  AppIcon(((BitmapDrawable) drawable).getBitmap(), false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable) {
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{((AdaptiveIconDrawable) drawable).getBackground(),((AdaptiveIconDrawable) drawable).getForeground()});
                Bitmap bitmap = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(),layerDrawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                layerDrawable.draw(canvas);
                int roundPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                        SdkCore.appContext.getResources().getDisplayMetrics());
                Bitmap roundBitmap = roundBitmap(bitmap, roundPx);
                bitmap.recycle();
                return new AppIcon(roundBitmap,true);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reads a field declared on the target's runtime class. Unlike setField, the field is left
     * accessible afterwards.
     */
    public static Object getField2(Object target, String name) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);

    }

    /**
     * Falls back to the absolute path when canonical resolution throws, for example on an I/O
     * error while following links. A null argument is caught the same way and ends in a
     * NullPointerException from the fallback.
     */
    public static String getCanonicalPathSafe(File path) {
        try {
            return path.getCanonicalPath();
        } catch (Exception e) {
            return path.getAbsolutePath();
        }
    }

    public static boolean isValidSize(int mWidth, int mHeight) {
        // Integer.MIN_VALUE counts as unset in either dimension. Otherwise both bounds are
        // inclusive: 512 x 384 passes, and 513 x 1 fails.
        return mWidth != Integer.MIN_VALUE && mHeight != Integer.MIN_VALUE && mWidth<= 512 && mHeight<= 384;
    }


    /**
     * One probe step for getTypeWith; implementations return UNKNOWN to let the next parser try.
     */
    public interface ImageTypeCallback {
        ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException;
    }
    /**
     * One probe step for parseWith; implementations return -1 to let the next parser try.
     */
    public interface HeaderParserCallback {
        int parse(ImageHeaderParser parser) throws IOException;
    }

    public FileUtils2(){

    }
}
