package app.transfer.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.brivanix.transfer.api.DmPushMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Turns what the user picked to send (a push message: an app, a media id, a file, a folder or a
 * virtual file held in memory) into the item that the file hosting service offers to a peer.
 */
public class TransferItems {
    /** Path prefix of items that live in memory (their data) and not in a file. */
    public static final String VIRTUAL_PREFIX = "virtual://";

    public static boolean isVirtualPath(String path) {
        return path != null && path.startsWith(VIRTUAL_PREFIX);
    }

    /**
     * Returns null for an unknown scheme, an app that is not installed, a media id without a row,
     * or a file or folder that does not exist.
     */
    public static TransferItem createItem(Context context, DmPushMessage msg) {
        if (msg == null || msg.scheme == null) {
            return null;
        }
        String scheme = msg.scheme;
        TransferItem item = new TransferItem();
        item.type = scheme;
        item.key = msg.ssp;
        if ("app".equals(scheme)) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageInfo(msg.ssp, 0);
                ApplicationInfo appInfo = info.applicationInfo;
                item.path = appInfo.sourceDir;
                item.packageName = info.packageName;
                item.versionName = info.versionName;
                item.versionCode = info.versionCode;
                item.name = msg.title != null ? msg.title : appInfo.loadLabel(pm) + ".apk";
            } catch (Exception e) {
                return null;
            }
            item.size = item.path != null ? new File(item.path).length() : 0;
            item.category = "apk";
            return item;
        }
        if ("image".equals(scheme) || "audio".equals(scheme) || "video".equals(scheme)) {
            Uri table = "image".equals(scheme) ? TransferProvider.imagesUri()
                    : "audio".equals(scheme) ? TransferProvider.audioUri() : TransferProvider.videoUri();
            Cursor cursor = context.getContentResolver().query(table,
                    new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DISPLAY_NAME},
                    MediaStore.MediaColumns._ID + "=?", new String[]{msg.ssp}, null);
            if (cursor == null) {
                return null;
            }
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                item.path = cursor.getString(0);
                item.size = cursor.getLong(1);
                item.name = msg.title != null ? msg.title : cursor.getString(2);
            } finally {
                cursor.close();
            }
            item.category = scheme;
            return item;
        }
        if ("vfile".equals(scheme)) {
            item.virtual = true;
            item.data = msg.ssp == null ? new byte[0] : msg.ssp.getBytes(StandardCharsets.UTF_8);
            item.size = item.data.length;
            item.name = msg.title;
            item.path = VIRTUAL_PREFIX + msg.title;
            return item;
        }
        if ("folder".equals(scheme) || "file".equals(scheme)) {
            if (TextUtils.isEmpty(msg.ssp)) {
                return null;
            }
            File file = new File(msg.ssp);
            if (!file.exists()) {
                return null;
            }
            item.path = file.getAbsolutePath();
            item.key = item.path;
            item.name = msg.title != null ? msg.title : file.getName();
            if (file.isDirectory()) {
                item.type = "folder";
                item.category = "dir";
                // Size -1: a folder's size is known once it has been scanned.
                item.size = -1;
            } else {
                item.type = "file";
                item.size = file.length();
            }
            return item;
        }
        return null;
    }

    /**
     * One offered item: type is the media type sent as "category", category the sub-type ("dir"
     * for a folder), key what the peer fetches it by.
     */
    public static class TransferItem {
        public String type;
        public String category;
        public String key;
        public String path;
        public String name;
        public long size;
        public String packageName;
        public String versionName;
        public int versionCode;
        public boolean virtual;
        public byte[] data;

        public String getDisplayName() {
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
            return path == null ? "" : new File(path).getName();
        }
    }
}
