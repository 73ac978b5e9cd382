/*
 * Static helpers used around transfers: joining values into comma-separated batches, naming a
 * download and making that name unused on disk, rewriting URLs to a peer's address through
 * SdkCore's client list, and reading the network type, a local IPv4 address and free storage.
 * generateFileName gathers a base name and extension through FileNameParts, which takes successive
 * candidate names and fills only what is still missing, and then passes the base name through
 * sanitizeFileName. makeUniqueFileName uses the shared random field to spread its retries. That
 * Random is the only state the class keeps.
 */
package com.brivanix.transfer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import app.file2.FileUtils2;
import app.transfer.Peer;
import app.transfer.SdkCore;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DmHelpers {

    /**
     * Matches only a quoted filename after "attachment;", e.g. attachment; filename="a b.txt"
     * gives group 1 "a b.txt"; an unquoted filename or an inline disposition does not match.
     */
    public static final Pattern contentDispositionPattern = Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

    /**
     * Thrown by makeUniqueFileName with code 3 when no name can be produced.
     */
    public static class GenerateSaveFileError extends Exception {
        public int errorCode;
        public String errorMessage;

        public GenerateSaveFileError(int code, String message) {
            this.errorCode = code;
            this.errorMessage = message;
        }
    }

    /**
     * Joins items into strings of up to batchSize items separated by ", ", putting String items in
     * single quotes and appending others as their text. Example: ["a", "b", 3] with batchSize 2
     * gives "'a', 'b'" and "3". A batchSize of 1 or less puts each item in its own batch, and an
     * empty collection returns null, not an empty array.
     */
    public static String[] toBatchedStrings(Collection<?> list, int batchSize) {
        if (list.isEmpty()) {
            return null;
        }
        ArrayList<String> batches = new ArrayList<>();
        StringBuilder sb = null;
        int i = 0;
        Iterator<?> it = list.iterator();
        while (it.hasNext()) {
            Object id = it.next();
            if (sb == null) {
                sb = new StringBuilder();
            }
            if (id instanceof String) {
                sb.append("'").append(id).append("'");
            } else {
                sb.append(id);
            }
            i++;
            // A full batch is flushed with no trailing separator, and the last item of a partial
            // batch gets none because hasNext is false.
            if (i < batchSize) {
                if (it.hasNext()) {
                    sb.append(", ");
                }
            } else {
                batches.add(sb.toString());
                sb = null;
                i = 0;
            }
        }
        if (sb != null) {
            batches.add(sb.toString());
        }
        return batches.toArray(new String[batches.size()]);
    }

    public static String sanitizeFileName(String fname) {
        // Replaces each of \ / : ? * | < > and the double quote with an underscore, e.g.
        // "a:b?.txt" becomes "a_b_.txt".
        return fname.replaceAll("[\\\\/:?*|<>\"]", "_");
    }

    /**
     * The URL escaped for a request (spaces and non-ASCII characters of a file name); the
     * characters listed are left as they are, so what is already escaped stays escaped.
     */
    public static String encodeUrl(String url) {
        // Example: "a b.mp4" becomes "a%20b.mp4".
        return Uri.encode(url, "-![.:/,%?&=]");
    }

    /**
     * If the URL's host is known as a peer with an IP address, the first occurrence of the host is
     * replaced by that address. When the peer's httpPort is nonzero, every ":9876" in the string
     * then becomes that port. A malformed URL or an unknown host returns the input unchanged.
     */
    public static String replaceHostInUrl(String url) {
        try {
            String host = new URL(url).getHost();
            Peer peer = findServerConfig(host);
            if (peer != null && peer.ipAddress != null) {
                url = url.replaceFirst(host, peer.ipAddress);
                if (peer.httpPort != 0) {
                    url = url.replaceAll(":9876", ":" + peer.httpPort);
                }
            }
        } catch (MalformedURLException e) {
        }
        return url;
    }

    public static Peer findServerConfig(String host) {
        // Null when SdkCore has no instance yet.
        if (SdkCore.instance != null) {
            return SdkCore.instance.engine.clients.findByAddress(host);
        }
        return null;
    }

    /**
     * The connected peer whose device id is deviceId, or null.
     */
    public static Peer findPeer(String deviceId) {
        if (SdkCore.instance != null) {
            // Uses the same findByAddress lookup as findServerConfig, with the id passed as the
            // key.
            return SdkCore.instance.engine.clients.findByAddress(deviceId);
        }
        return null;
    }

    /**
     * Net 0 marks a transfer from a peer in the group (keyed by the peer's _key); 1 and 2 are
     * downloads from the internet on Wi-Fi only or on any network.
     */
    public static boolean isCloudNet(int net) {
        return net == 0;
    }

    /**
     * The first address of an interface that is up and not loopback, or null when this device is
     * on no network.
     */
    public static String getLocalAddress(Context context) {
        try {
            // Interfaces are taken in the order the system lists them, and only an IPv4 address is
            // returned, so interfaces with only IPv6 addresses are passed over; any exception
            // yields null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String getClientIdParam() {
        // Ends with a space after the session id, e.g. "id=abc " for session "abc".
        return "id=" + SdkCore.sessionId + " ";
    }

    public static String generateFileName(String path, String url, String contentDisposition, String contentLocation, String mimeType) {
        FileNameParts fnp = new FileNameParts();
        if (path != null && !path.endsWith("/")) {
            fnp.addNamePart(path);
        }
        if (!fnp.isComplete() && contentDisposition != null) {
            String name = null;
            try {
                Matcher m = contentDispositionPattern.matcher(contentDisposition);
                if (m.find()) {
                    name = m.group(1);
                }
            } catch (IllegalStateException ex) {
                // name stays null when the header can't be parsed
            }
            if (name != null) {
                fnp.addNamePart(name);
            }
        }
        if (!fnp.isComplete() && contentLocation != null) {
            // The query is cut only when '?' is not the first character, and Uri.decode then turns
            // percent escapes into characters before the name is taken.
            int pos = contentLocation.indexOf('?');
            if (pos > 0) {
                contentLocation = contentLocation.substring(0, pos);
            }
            contentLocation = Uri.decode(contentLocation);
            if (contentLocation != null && contentLocation.contains("/")) {
                fnp.addNamePart(contentLocation);
            }
        }
        if (!fnp.isComplete()) {
            int pos = url.indexOf('?');
            if (pos > 0) {
                url = url.substring(0, pos);
            }
            url = Uri.decode(url);
            // A decoded value without any '/' is not used as a name source.
            if (url != null && url.contains("/")) {
                fnp.addNamePart(url);
            }
        }
        if (!fnp.isComplete()) {
            fnp.addNamePart("downloadfile");
        }
        fnp.baseName = sanitizeFileName(fnp.baseName);
        // The APK MIME type always forces ".apk", even over an extension taken from a name.
        if ("application/vnd.android.package-archive".equals(mimeType)) {
            fnp.extension = ".apk";
        } else if (TextUtils.isEmpty(fnp.extension)) {
            String extension = null;
            if (mimeType != null) {
                extension = android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (extension != null) {
                    extension = "." + extension;
                }
            }
            // When MimeTypeMap knows no extension, text/html gives ".html", other text types
            // ".txt" and everything else ".bin".
            if (extension == null) {
                if (mimeType != null && mimeType.toLowerCase().startsWith("text/")) {
                    if (mimeType.equalsIgnoreCase("text/html")) {
                        extension = ".html";
                    } else {
                        extension = ".txt";
                    }
                } else {
                    extension = ".bin";
                }
            }
            fnp.extension = extension;
        }
        // The directory is path without its last segment, e.g. "/sdcard/Download/f.txt" becomes
        // "/sdcard/Download". A path with no '/' is kept whole, and a null path gives an empty
        // directory, so the result starts with the separator.
        if (path != null) {
            int pos = path.lastIndexOf('/');
            if (pos >= 0) path = path.substring(0, pos);
        } else {
            path = "";
        }
        return path + File.separator + fnp.baseName + fnp.extension;
    }

    /**
     * Keeps the first non-empty base name and extension found across calls; later parts never
     * overwrite a value already set.
     */
    public static class FileNameParts {
        public String baseName;
        public String extension;

        public FileNameParts() {
        }

        public void addNamePart(String part) {
            // Keeps only the text after the last separator, then splits at the last dot when it is
            // not the first character: "a.tar.gz" gives "a.tar" and ".gz", while ".hidden" or
            // "readme" count wholly as base name.
            int pos = part.lastIndexOf((char)File.separatorChar) + 1;
            if (pos > 0) {
                part = part.substring(pos);
            }
            pos = part.lastIndexOf('.');
            if (pos > 0) {
                if (TextUtils.isEmpty(extension)) {
                    extension = part.substring(pos);
                }
                if (TextUtils.isEmpty(baseName)) {
                    baseName = part.substring(0, pos);
                }
            } else if (TextUtils.isEmpty(baseName)) {
                baseName = part;
            }
        }

        public boolean isComplete() {
            return !TextUtils.isEmpty(baseName) && !TextUtils.isEmpty(extension);
        }
    }

    /**
     * The ConnectivityManager type constant of the active network; null when there is no service,
     * no active network, or any exception.
     */
    public static Integer getNetworkType(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return null;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return null;
            }
            return info.getType();
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Queries the file system holding the parent directory of spath. A path with no '/', or only a
     * leading one, returns 0, as does any failure. If getAvailableBytes throws an Exception, the
     * older block count, less four blocks, times the block size is used.
     */
    public static long getAvailableSpace(final String spath) {
        int pos = spath.lastIndexOf("/");
        if (pos <= 0) {
            return 0;
        }
        try {
            String storagePath = spath.substring(0, pos);
            StatFs stat = new StatFs(storagePath);
            try {
                return stat.getAvailableBytes();
            } catch (Exception ex) {
                return (stat.getAvailableBlocks() - 4L) * stat.getBlockSize();
            }
        } catch (Exception ex) {
            return 0;
        }
    }

    public static String getFileNameFromUrl(String url) {
        try {
            URL l = new URL(url);
            String path = l.getPath();
            int i = path.lastIndexOf("/");
            if (i >= 0) {
                path = path.substring(i + 1);
            }
            return URLDecoder.decode(path, "UTF-8");
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Returns path unchanged when no such file exists. Otherwise it splits the name at its first
     * dot, so "song.live.mp3" tries "song-N.live.mp3", and returns dirPath, the separator and the
     * first free candidate. A path with no parent throws GenerateSaveFileError with code 3.
     */
    public static String makeUniqueFileName(String path) throws GenerateSaveFileError {
        File file = FileUtils2.toFile(path);
        String dirPath = file.getParent();
        if (dirPath == null) {
            throw new GenerateSaveFileError(3, "failed to generate an unused filename on internal download storage");
        }
        if (!FileUtils2.childFile(dirPath, file.getName()).exists()) {
            return path;
        }
        final int MAX_FILENAME_ATTEMPTS = 1000000000;
        String filenameWithoutExtension;
        String extension;
        int dotIndex = file.getName().indexOf('.');
        if (dotIndex > 0) {
            extension = file.getName().substring(dotIndex);
            filenameWithoutExtension = file.getName().substring(0, dotIndex) + "-";
        } else {
            extension = "";
            filenameWithoutExtension = file.getName() + "-";
        }
        int sequence = 1;
        // magnitude takes nine values, 1, 10, and so on up to 100000000, with nine tries each, so
        // at most 81 names are tested. Under magnitude 1 the sequence runs from 1 to 9; after that
        // each step adds a random 1 to magnitude, so the numbers spread out as tries fail.
        for (int magnitude = 1; magnitude < MAX_FILENAME_ATTEMPTS; magnitude *= 10) {
            for (int iteration = 0; iteration < 9; ++iteration) {
                String filename = filenameWithoutExtension + sequence + extension;
                if (!FileUtils2.childFile(dirPath, filename).exists()) {
                    return dirPath + File.separator + filename;
                }
                sequence += random.nextInt(magnitude) + 1;
            }
        }
        throw new GenerateSaveFileError(3, "failed to generate an unused filename on internal download storage");
    }

    /**
     * Seeded from uptime when the class loads and shared by all callers of makeUniqueFileName.
     */
    public static Random random = new Random(SystemClock.uptimeMillis());

    static public boolean isZero(int i) {
        return i == 0;
    }

    /**
     * Null, empty or unparsable input, e.g. "12x", returns def.
     */
    public static int parseIntOrDefault(String nr, int def) {
        if (!TextUtils.isEmpty(nr)) {
            try {
                return Integer.parseInt(nr);
            } catch (Exception ex) {
                // ignore and return default
            }
        }
        return def;
    }

}
