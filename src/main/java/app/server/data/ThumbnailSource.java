/*
 * Renders a thumbnail or icon as PNG bytes and serves them through ByteArraySource. open picks the
 * image by type. For video and image, value is parsed as a MediaStore id. For app, value is a
 * package name whose icon is loaded. For apk, the icon comes from FileUtils2.loadApkIcon with
 * value. The bitmap is compressed at quality 100, recycled when this code owns it, and stored with
 * setBytes so later reads return the PNG.
 */
package app.server.data;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.transfer.SdkCore;
import app.transfer.model.CachedBitmap;
import app.file2.FileUtils2;

public class ThumbnailSource extends ByteArraySource {
    public final String type;
    public final String value;

    public ThumbnailSource(String category, String filter) {
        type = category;
        value = filter;
    }

    @Override
    public boolean open() {
        Bitmap bitmap;
        // MediaStore thumbnails are owned here and recycled after compression. The app icon's
        // bitmap belongs to its drawable, and a cached APK icon's ownership comes from its owned
        // flag, so those bitmaps may be kept.
        boolean needsRecycle = true;
        try {
            if ("video".equalsIgnoreCase(type)) {
                // A non-numeric value throws NumberFormatException, which the outer catch turns
                // into a false result.
                long id = Long.parseLong(value);
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(SdkCore.appContext.getContentResolver(),
                        id, 3, new BitmapFactory.Options());
            } else if ("image".equalsIgnoreCase(type)) {
                long id = Long.parseLong(value);
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(SdkCore.appContext.getContentResolver(),
                        id, 3, new BitmapFactory.Options());
            } else if ("app".equalsIgnoreCase(type)) {
                PackageManager pm = SdkCore.appContext.getPackageManager();
                bitmap = null;
                try {
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(value, 0);
                    if (applicationInfo != null) {
                        Drawable icon = applicationInfo.loadIcon(pm);
                        if (icon instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) icon).getBitmap();
                            needsRecycle = false;
                        }
                    }
                } catch (Throwable th) {
                }
            } else if ("apk".equalsIgnoreCase(type)) {
                CachedBitmap cachedBitmap = FileUtils2.loadApkIcon(value);
                if(cachedBitmap!=null&&cachedBitmap.isAvailable()) {
                    bitmap = cachedBitmap.bitmap;
                    needsRecycle = cachedBitmap.owned;
                } else{
                    bitmap = null;
                }

            } else {
                return false;
            }

            // An unknown type or a missing image returns false, and no bytes are set.
            if (bitmap == null) {
                return false;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            // Recycling must come after compress, because the PNG is written from the bitmap's
            // pixels.
            if (needsRecycle && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            setBytes(stream.toByteArray());
            try {
                stream.close();
            } catch (IOException e) {
            }
            return true;
        } catch (Exception ex) {
            return false;
        }

    }
}
