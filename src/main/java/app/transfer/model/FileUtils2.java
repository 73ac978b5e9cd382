/*
 * Static helpers for the transfer layer. They open streams over plain, USB and document-backed
 * File subclasses, and name cache files by an MD5 of their source path. They read Cursor columns
 * with a fallback value, pack package identity into an "APK:" key and unpack it again, and build
 * HTTP URLs for files and thumbnails. The stream openers dispatch on the runtime File type, so
 * callers can pass any File. The key builder and the three extractors share one format and must
 * change together.
 */
package app.transfer.model;

import android.database.Cursor;
import android.net.Uri;

import com.brivanix.fs.UsbFile;
import com.brivanix.transfer.storage.DmDocumentFile;
import com.brivanix.transfer.usb.DmUsbFile;

import app.usb.VolumeManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils2 {
	private static final String apkPrefix = "APK:";

	/**
	 * USB files open through their UsbFile handle, and document files through the content resolver
	 * on their uri. Anything else opens as a local FileInputStream. A USB file with no handle is
	 * treated as missing.
	 */
	public static InputStream openInputStream2(File f) throws IOException {
        if (f instanceof DmUsbFile) {
        	UsbFile usbFile = ((DmUsbFile) f).getUsbFile();
            if (usbFile == null) {
                throw new FileNotFoundException();
            }
            return usbFile.openInputStream();
        }else if(f instanceof DmDocumentFile) {
        	DmDocumentFile df = ((DmDocumentFile) f);
        	try {
        		return df.context.getContentResolver().openInputStream(df.uri);
        	} catch (Exception e) {
        		// Every resolver failure surfaces as FileNotFoundException, so callers catch a
        		// single type; only an original FileNotFoundException keeps its message.
        		if (e instanceof FileNotFoundException)
        			throw (FileNotFoundException) e;
        		throw new FileNotFoundException();
        	}
		}else {
            return new FileInputStream(f);
        }
    }


	
	public static OutputStream openOutputStream(File f)
        throws IOException {
    	
    	return openOutputStreamMode(f, false);
    }
    
    /**
     * A USB target without a handle is created first and the handle is fetched again; if it is
     * still missing, the call throws FileNotFoundException. Other files open as a FileOutputStream
     * that appends when append is true.
     */
    public static OutputStream openOutputStreamMode(File f, boolean append)
            throws IOException {
        if (f instanceof DmUsbFile) {
        	DmUsbFile dmUsbFile = (DmUsbFile) f;
        	UsbFile usbFile= dmUsbFile.getUsbFile();
            if (usbFile == null) {
            	dmUsbFile.createNewFile();
            	if(usbFile == null)
            		usbFile = dmUsbFile.getUsbFile();
            }
            if (usbFile == null) {
                throw new FileNotFoundException();
            }
            return usbFile.openOutputStream(append);
        }
        // Both branches open the same FileOutputStream; on Q and earlier the volume lookup runs
        // first.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
            return new FileOutputStream(f, append);
        } else {
        	VolumeManager.getInstance().findVolumeForFile(f);
        	FileOutputStream out = new FileOutputStream(f, append);
            return out;
        }
    }
    
	/**
	 * Returns desPath, a separator, then 32 lowercase hex characters of the MD5 of sourcePath's
	 * bytes in the default charset. Returns null if MD5 is unavailable. desPath is only joined,
	 * never hashed.
	 */
	public static String md5Path(String sourcePath, String desPath) {
		MessageDigest algorithm = null;
		try {
			algorithm = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		byte[] bytes = sourcePath.getBytes();
		algorithm.update(bytes);
		byte[] digest = algorithm.digest();
		StringBuilder builder = new StringBuilder();
		for (byte b : digest) {
			String shaHex = Integer.toHexString(b & 0xFF);
			// Pads single-digit hex so every byte takes two characters, e.g. 0x0A becomes "0a"
			// rather than "a".
			if (shaHex.length() == 1) {
				builder.append('0');
			}
			builder.append(shaHex);
			builder.append("");
		}
		StringBuilder sb2 = new StringBuilder();
		sb2.append(desPath);
		sb2.append(File.separator);
		sb2.append(builder.toString());
		return sb2.toString();
	}

	/**
	 * If the column is missing, getColumnIndexOrThrow throws and this helper returns 0; the long
	 * helper also returns 0 and the string helper returns null.
	 */
	public static int getIntColumn(Cursor c, String col) {
		int ret = 0;
		try {
			ret = c.getInt(c.getColumnIndexOrThrow(col));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static long getLongColumn(Cursor c, String col) {
		long ret = 0;
		try {
			ret = c.getLong(c.getColumnIndexOrThrow(col));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns the text between the first "{" and the first "}", which is the package name from
	 * buildApkKey. Returns "" for a non-APK key or for missing or reversed braces. A package name
	 * containing "}" is cut at it.
	 */
	public static String extractBraceValue(String key) {
		if(!isApkKey(key))
			return "";
		
		int index = key.indexOf("{");
		int end = key.indexOf("}");
		if(index < 0 || end < 0 || index > end)
			return "";
		
		return key.substring(index + 1, end);
	}

	public static String getStringColumn(Cursor c, String col) {
		String ret = null;
		try {
			ret = c.getString(c.getColumnIndexOrThrow(col));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Parses the version code between "(" and ")". The result is -1 both for an unusable key and
	 * when buildApkKey was given -1. Non-numeric text throws NumberFormatException.
	 */
	public static int extractParenInt(String key) {
		if(!isApkKey(key))
			return -1;
		int index = key.indexOf("(");
		int end = key.indexOf(")");
		if(index < 0 || end < 0 || index > end)
			return -1;
		
		return Integer.valueOf(key.substring(index + 1, end));
	}

	/**
	 * Returns the version name between the first "[" and the first "]", with the same "" fallback
	 * as extractBraceValue.
	 */
	public static String extractBracketValue(String key) {
		if(!isApkKey(key))
			return "";
		
		int index = key.indexOf("[");
		int end = key.indexOf("]");
		if(index < 0 || end < 0 || index > end)
			return "";
		
		return key.substring(index + 1, end);
	}

	public static boolean isApkKey(String key) {
		return key != null && key.startsWith(apkPrefix);
	}

	/**
	 * Produces "APK:(code)[name]{package}", e.g. (12, "1.2", "a.b") gives "APK:(12)[1.2]{a.b}".
	 */
	public static String buildApkKey(int verCode, String verName, String pkgName) {
		StringBuilder sb = new StringBuilder();
		sb.append(apkPrefix);
		sb.append("(");
		sb.append(verCode);
		sb.append(")");
		sb.append("[");
		sb.append(verName);
		sb.append("]");
		sb.append("{");
		sb.append(pkgName);
		sb.append("}");
		
		return sb.toString();
	}
	
	public static String buildFileUrl(String category, String devId, String localPath, String ip, int port) throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		builder.append("/media/db/file/");
		builder.append(category);
		builder.append("/");
		builder.append(URLEncoder.encode(devId,"UTF-8").toString());
		builder.append("/");
		builder.append(URLEncoder.encode(localPath,"UTF-8").toString());
		
		StringBuilder builder2 = new StringBuilder();
		builder2.append("http://");
		builder2.append(ip);
		builder2.append(":");
		builder2.append(port == 0 ? 9876 : port);
		builder2.append(builder.toString());
		
		return builder2.toString();
	}
	
	public static Uri buildFileUri(String localPath, String title) throws UnsupportedEncodingException {
		Uri uri;
		if (localPath.startsWith("usb:") || localPath.startsWith("content://")) {
			StringBuilder builder3 = new StringBuilder();
			builder3.append("/media/db/file/folder/");
			builder3.append(URLEncoder.encode(localPath,"UTF-8").toString());
			builder3.append("/");
			builder3.append(URLEncoder.encode(title,"UTF-8").toString());
			StringBuilder builder2 = new StringBuilder();
			builder2.append("http://");
			builder2.append("127.0.0.1");
			builder2.append(":");
			builder2.append(TransferManager.getPort());
			builder2.append(builder3.toString());
			uri = Uri.parse(builder2.toString());
		} else {
			uri = Uri.fromFile(app.file2.FileUtils2.toFile(localPath));
		}
		return uri;
	}
	
	/**
	 * Same layout as buildFileUrl but under /media/db/thumb/, with the encoded path wrapped as "s"
	 * + path + ".bmp".
	 */
	public static String buildThumbUrl(String category, String devId, String localPath, String ip, int port) throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		builder.append("/media/db/thumb/");
		builder.append(category);
		builder.append("/");
		builder.append(URLEncoder.encode(devId,"UTF-8").toString());
		builder.append("/");
		builder.append("s");
		builder.append(URLEncoder.encode(localPath,"UTF-8").toString());
		builder.append(".bmp");
		
		StringBuilder builder2 = new StringBuilder();
		builder2.append("http://");
		builder2.append(ip);
		builder2.append(":");
		builder2.append(port == 0 ? 9876 : port);
		builder2.append(builder.toString());
		
		return builder2.toString();
	}
}
