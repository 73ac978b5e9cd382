/*
 * Parses one request from a raw socket stream. It first checks a fixed four-byte prefix, then
 * buffers bytes until the blank line that ends the headers. The path is classified into a TYPE_
 * constant, and the Range, User-Agent and custom headers are read into public fields. Every
 * failure path returns early from the constructor with type still -1, which callers can test to
 * reject the request. The content type is derived last, from the path's extension.
 */
package app.server.data;

import android.text.TextUtils;

import app.transfer.SdkCore;
import app.util.Logger;

import app.file2.FileUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** A parsed FSP web “GET” request. */
public class FspRequest {

    public static final int TYPE_THUMB = 0;
    public static final int TYPE_FETCH = 1;
    public static final int TYPE_APK = 2;
    public static final int TYPE_ASSET = 3;
    public static final int TYPE_WEBPAGE = 4;
    public static final int TYPE_PLAY = 5;
    public static final int TYPE_FILE = 6;
    public static final int TYPE_AVATAR = 100;

    /**
     * Cap on buffered header bytes; once more than this has been read with no terminator found,
     * parsing stops with type still -1.
     */
    private static final int MAX_HEADER_BYTES = 64 * 1024;

    public int type = -1;
    public String fileName;
    public String dir;
    public boolean originalContent;
    public boolean ranged;
    public long rangeStart;
    /**
     * -1 means no end offset was given, as in "bytes=100-".
     */
    public long rangeEnd = -1;
    public int fileSeq;
    public boolean hasFileSeq;
    public int downloaderVersion;
    public String contentType;
    public String userId;
    public int fspVersion;

    public FspRequest(InputStream input) throws IOException {
        // Becomes 1 only when the first four bytes read are 71, 69, 84 and 32 in that order; any
        // other byte, or an IOException while reading them, leaves it 0.
        int key = 0;
        try {
            int num = input.read();
            if (SdkCore.debugEnabled) {
                Logger.logDebug("FSPRequest", "request first letter " + num);
            }
            if (num == 71) {
                int res2 = input.read();
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("FSPRequest", "request second letter " + res2);
                }
                if (res2 == 69) {
                    int res3 = input.read();
                    if (SdkCore.debugEnabled) {
                        Logger.logDebug("FSPRequest", "request third letter " + res3);
                    }
                    if (res3 == 84) {
                        int res4 = input.read();
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("FSPRequest", "request forth letter " + res4);
                        }
                        if (res4 == 32) {
                            key = 1;
                        }
                    }
                }
            }
        } catch (IOException ex) {
            //ignore
        }
        if (key == 0) {
            return;
        }
        // The first four bytes were already consumed above, so the buffer starts at the character
        // that follows them.
        RequestBuffer buffer = new RequestBuffer(1024);
        byte[] bytes = new byte[1024];
        boolean found = false;
        int len;
        while ((len = input.read(bytes)) != -1) {
            buffer.write(bytes, 0, len);
            byte[] buf = buffer.getBuf();
            int total = buffer.count();
            // Rescans the whole buffered data after every read, so a terminator split across two
            // reads is still found; only bytes below count() are valid because the backing array
            // may be larger.
            if (total >= 4) {
                for (int offset = 0; offset < total - 3; offset++) {
                    if (buf[offset] == 13 && buf[offset + 1] == 10 && buf[offset + 2] == 13 &&
                            buf[offset + 3] == 10) {
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                break;
            }
            if (buffer.count() > MAX_HEADER_BYTES) {
                return;
            }
        }
        // Reached when the terminator is found or the stream ends; in the second case the partial
        // buffer is parsed anyway. Lines keep any trailing carriage return because only newline is
        // the separator.
        String[] lines = buffer.toString().split("\n");
        String requestLine = lines[0];
        int endIndex = requestLine.indexOf(' ');
        if (endIndex == -1) {
            return;
        }
        // Drops the first character and stops at the first space, so "/kuaiya.apk HTTP/1.1" gives
        // the name "kuaiya.apk", and "/ HTTP/1.1" gives an empty name, which is served as the web
        // page.
        String name = requestLine.substring(1, endIndex);
        if (name.length() == 0) {
            this.type = TYPE_WEBPAGE;
        } else if ("kuaiya.apk".equals(name)) {
            this.type = TYPE_APK;
        } else if ("avatar.jpg".equals(name)) {
            this.type = TYPE_AVATAR;
            this.fileName = SdkCore.pendingToken;
        } else if (name.startsWith("media/db/")) {
            // String.split drops trailing empty strings, so the path needs exactly six segments
            // with a non-empty last one. For "media/db/fetch/d1/a%20b.mp4/0", parts[2] is "fetch",
            // parts[3] "d1" becomes dir, and parts[4] decodes to "a b.mp4".
            String[] parts = name.split("/");
            if (parts.length != 6) {
                return;
            }
            try {
                this.fileName = URLDecoder.decode(parts[4], "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                this.fileName = parts[4];
            }

            this.dir = parts[3];
            // An unknown kind in parts[2] leaves type at -1, so the check below returns before any
            // header is read.
            if (!"thumb".equals(parts[2])) {
                if ("asset".equals(parts[2])) {
                    this.type = TYPE_ASSET;
                } else if ("fetch".equals(parts[2])) {
                    this.type = TYPE_FETCH;
                } else if ("play".equals(parts[2])) {
                    this.type = TYPE_PLAY;
                } else if ("file".equals(parts[2])) {
                    this.type = TYPE_FILE;
                } else if ("zero".equals(parts[2])) {
                    this.type = TYPE_APK;
                }
            } else {
                this.type = TYPE_THUMB;
            }
        }
        if (this.type == -1) {
            return;
        }
        // Each line is tested against one header name at a time in this order, and the first match
        // handles the whole line.
        for (int i = 1; i < lines.length; i++) {
            String ln = lines[i];
            String range = FileUtils2.findHeader(ln, "Range");
            if (range != null) {
                if (range.startsWith("bytes=")) {
                    range = range.substring(6);
                    range = FileUtils2.normalizeRange(range);
                    // For "bytes=100-199" the text after the prefix is "100-199": rangeEnd becomes
                    // 199 and ln is reused to hold "100". With "100-" the end stays -1.
                    int index = range.indexOf('-');
                    if (index > 0) {
                        String strEnd = range.substring(index + 1);
                        ln = range.substring(0, index);
                        try {
                            if (!TextUtils.isEmpty(strEnd)) {
                                this.rangeEnd = Long.parseLong(strEnd);
                            }
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                    // When the dash is missing or comes first, as in "-500", ln still holds the
                    // whole header line, so this parse fails and ranged stays false.
                    try {
                        this.rangeStart = Long.parseLong(ln);
                        this.ranged = true;
                    } catch (NumberFormatException ex) {
                        // ignore
                    }
                }
            } else {
                String value = FileUtils2.findHeader(ln, "User-Agent");
                if (value != null) {
                    // Takes the text between "id=" and the next space, so "client id=abc123 x"
                    // gives "abc123". Without a following space the result is null, and userId is
                    // overwritten with it.
                    int pos = value.indexOf("id=");
                    String result = null;
                    if (pos >= 0) {
                        int pos2 = value.indexOf(" ", pos);
                        if (pos2 > pos) {
                            result = value.substring(pos + 3, pos2);
                        }
                    }
                    this.userId = result;
                } else {
                    String value2 = FileUtils2.findHeader(ln, "fileseq");
                    if (value2 != null) {
                        try {
                            // Whitespace is stripped before parsing; an unparsable value leaves
                            // fileSeq at 0 and hasFileSeq false.
                            this.fileSeq = Integer.parseInt(value2.replaceAll("\\s", ""));
                            this.hasFileSeq = true;
                        } catch (NumberFormatException ex) {
                            // ignore
                        }
                    } else {
                        String value3 = FileUtils2.findHeader(ln, "downloader_version");
                        if (value3 != null) {
                            try {
                                this.downloaderVersion = Integer.parseInt(value3.replaceAll("\\s", ""));
                            } catch (NumberFormatException ex) {
                                // ignore
                            }
                        } else {
                            String value4 = FileUtils2.findHeader(ln, "FSP-Version");
                            if (value4 != null) {
                                try {
                                    this.fspVersion = Integer.parseInt(value4.replaceAll("\\s", ""));
                                } catch (NumberFormatException ex) {
                                    // ignore
                                }
                            } else {
                                String value5 = FileUtils2.findHeader(ln, "X-Original-Content");
                                // Only a value that parses to true sets the flag, and no later
                                // line clears it.
                                if (value5 != null && Boolean.parseBoolean(value5.replaceAll("\\s", ""))) {
                                    this.originalContent = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // pick the content type from the file extension
        if (this.type == TYPE_WEBPAGE) {
            this.contentType = "text/html";
        } else {
            this.contentType = "*/*";
            int index = name.lastIndexOf('.');
            if (index <= 0 || index == name.length() - 1) {
                return;
            }
            String ext = name.substring(index + 1);
            if (ext.equalsIgnoreCase("3gp")) {
                this.contentType = "video/3gpp";
            } else if (ext.equalsIgnoreCase("mp4")) {
                this.contentType = "video/mp4";
            } else if (ext.equalsIgnoreCase("jpg")) {
                this.contentType = "image/jpeg";
            } else if (ext.equalsIgnoreCase("gif")) {
                this.contentType = "image/gif";
            } else if (ext.equalsIgnoreCase("png")) {
                this.contentType = "image/png";
            } else if (ext.equalsIgnoreCase("bmp")) {
                this.contentType = "image/bmp";
            } else if (ext.equalsIgnoreCase("mp3")) {
                this.contentType = "audio/mpeg";
            } else if (ext.equalsIgnoreCase("wav")) {
                this.contentType = "audio/vnd.wave";
            } else if (ext.equalsIgnoreCase("html")) {
                this.contentType = "text/html";
            } else if (ext.equalsIgnoreCase("css")) {
                this.contentType = "text/css";
            } else if (ext.equalsIgnoreCase("apk")) {
                this.contentType = "application/vnd.android.package-archive";
            }
        }
    }

    /**
     * Exposes ByteArrayOutputStream's protected array and count, so the header scan reads bytes in
     * place instead of copying them with toByteArray on every read.
     */
    public static class RequestBuffer extends ByteArrayOutputStream {

        public RequestBuffer(int length) {
            super(length);
        }

        public byte[] getBuf() {
            return this.buf;
        }

        public int count() {
            return this.count;
        }
    }
}
