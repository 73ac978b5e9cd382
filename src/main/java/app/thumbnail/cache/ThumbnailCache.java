/*
 * Produces fixed-size thumbnails for items whose source resolves to a File or URL. Lookups go to
 * the shared memory cache first, then to a PNG file under cacheDir, and only then to the original.
 * Every key derives from getSource: the hash of the source path names the disk files, and for
 * local files the last-modified time is appended, so editing a file changes its key. On a miss,
 * stale copies are removed by hash prefix, and the new thumbnail is written to disk on a pool
 * thread while the caller gets the bitmap at once. Resource helpers supply default, device and
 * file-type icons.
 */
package app.thumbnail.cache;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.boot.AppContext;
import app.file2.FileUtils2;
import app.core.base.io.media.MediaStoreUtils;
import app.util.common.AppUtil;

import com.brivanix.transfer.utils.DmHelpers;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.thread.ThreadPoolManager;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Unless getSource is overridden, each T passed in must itself be a File or a URL, because loading
 * and path building throw for any other non-null source.
 */
public class ThumbnailCache<T> {

    public static final String TAG = "a";
    public LruBitmapCache memoryCache;
    public int thumbWidth;
    public int thumbHeight;
    /**
     * When true, a loaded bitmap whose size differs from thumbWidth x thumbHeight is
     * center-cropped and scaled to exactly that size.
     */
    public boolean cropToSize;
    public boolean useMemoryCache;
    /**
     * Chooses the larger of the two downsampling ratios in loadThumbnail; it is false unless set
     * after construction.
     */
    public boolean useMaxSampling;
    public boolean useDiskCache;
    public String cacheDir;

    public ThumbnailCache(int thumbWidth, int thumbHeight, boolean cropToSize, boolean useMemoryCache, String cacheDir) {
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.cropToSize = cropToSize;
        this.useMemoryCache = useMemoryCache;
        // Disk caching is on only if the directory already exists when the cache is built; it is
        // neither created nor re-checked here.
        this.useDiskCache = !TextUtils.isEmpty(cacheDir) && new File(cacheDir).exists();
        this.cacheDir = cacheDir;
        if (this.thumbWidth <= 0 || this.thumbHeight <= 0) {
            throw new IllegalArgumentException(TAG + " cached bitmap size must > 0");
        }
        if (!useMemoryCache && !useDiskCache) {
            throw new IllegalArgumentException(TAG + " CacheManager must use one cahce type");
        }
        // The memory cache is the shared singleton, so every ThumbnailCache fills and evicts the
        // same byte budget; it can be null if getInstance could not size it.
        if (this.useMemoryCache) {
            // 初始化内存缓存
            memoryCache = LruBitmapCache.getInstance();
        }
    }

    /**
     * Fails fast with NullPointerException when memory caching was requested but the shared cache
     * could not be created.
     */
    public void ensureMemoryCache() {
        if (useMemoryCache) {
            Objects.requireNonNull(memoryCache);
        }
    }

    // -----------------------------图片加载与缓存-----------------------------

    /**
     * 缓存图片
     */
    public void saveThumbnail(T info) {
        final String cacheFilePath = getCacheFilePath(info);
        // In disk mode, a missing file for the current key means the source is new or changed, so
        // older files for the same hash are deleted first. The bitmap is recycled after saving
        // because nothing else keeps it, and the memory cache is not filled on this path.
        if (useDiskCache) {
            File file = new File(cacheFilePath);
            if (!file.exists()) {
                deleteDiskCache(info);
                Bitmap bitmap = loadThumbnail(info);
                if (!TextUtils.isEmpty(cacheFilePath) && bitmap != null) {
                    BitmapSaveTask saveTask = new BitmapSaveTask(cacheFilePath, bitmap, true);
                    ThreadPoolManager.INSTANCE.execute(saveTask);
                }
            }
        } else if (useMemoryCache) {
            // In memory-only mode a null load is simply ignored by putBitmap.
            memoryCache.putBitmap(cacheFilePath, loadThumbnail(info));
        }
    }

    /**
     * 加载图片
     */
    public final Bitmap loadThumbnail(T info) {
        // Returns null for a null source, a missing file or an unrecognized file type; only a
        // source that is neither File nor URL throws.
        Object source = getSource(info);
        Bitmap bitmap = null;
        if (source == null) {
            return null;
        }
        if (source instanceof File) {
            File file = (File) source;
            String filePath = file.getAbsolutePath();
            if (!file.exists()) {
                return null;
            }
            String fileName = file.getName();
            if (FileUtils2.isImageName(fileName)) {
                if (!new File(filePath).exists()) {
                    return null;
                }
                try {
                    // 按目标尺寸采样解码
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the dimensions, so no pixel memory is allocated
                    // for a large original.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    int outWidth = options.outWidth;
                    int outHeight = options.outHeight;
                    if (outWidth > 0 && outHeight > 0) {
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = 1;
                        // Example: a 4000x3000 image with a 200x200 target gives widthRatio 20 and
                        // heightRatio 15. By default the smaller value 15 is requested, so the
                        // shorter side stays near 200; useMaxSampling requests 20, which takes the
                        // shorter side below the target.
                        if (outWidth > thumbWidth || outHeight > thumbHeight) {
                            int widthRatio = Math.round((float) outWidth / thumbWidth);
                            int heightRatio = Math.round((float) outHeight / thumbHeight);
                            if (useMaxSampling) {
                                options.inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
                            } else {
                                options.inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
                            }
                        }
                        // RGB_565 uses two bytes per pixel instead of four and drops transparency.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inPreferQualityOverSpeed = false;
                        bitmap = BitmapFactory.decodeFile(filePath, options);
                        if (bitmap != null) {
                            // Any non-zero rotation read for the file is applied to the decoded
                            // bitmap.
                            int degree = AppUtil.getExifRotationDegrees(filePath);
                            if (degree != 0) {
                                bitmap = AppUtil.rotateBitmap(bitmap, degree);
                            }
                        }
                    } else if (!TextUtils.isEmpty(filePath) && FileUtils2.isGifFile(new File(filePath))) {
                        // 无法解析尺寸时按GIF取当前帧
                        File gifFile = new File(filePath);
                        GifDrawable gifDrawable = null;
                        if (gifFile.exists()) {
                            try {
                                gifDrawable = new GifDrawable(gifFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (gifDrawable != null) {
                            bitmap = gifDrawable.getCurrentFrame();
                        }
                        if (bitmap != null) {
                            int degree = AppUtil.getExifRotationDegrees(filePath);
                            if (degree != 0) {
                                bitmap = AppUtil.rotateBitmap(bitmap, degree);
                            }
                        }
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    return null;
                }
            } else if (FileUtils2.isMp3Name(fileName)) {
                if (!new File(filePath).exists()) {
                    return null;
                }
                try {
                    // The audio row is found by its stored file path, and artwork is looked up
                    // from the first row's id and album id.
                    Cursor cursor = AppContext.context.getContentResolver()
                            .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    new String[]{"_id", "album_id"}, "_data = ?", new String[]{filePath},
                                    null);
                    if (cursor != null) {
                        try {
                            cursor.moveToFirst();
                            int audioId = cursor.getInt(cursor.getColumnIndex("_id"));
                            long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                            bitmap = MediaStoreUtils.getArtwork(AppContext.context, audioId, albumId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            cursor.close();
                        }
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    return null;
                }
            } else if (FileUtils2.isVideoName(fileName)) {
                // Videos use the platform's mini-kind thumbnail, so no sampling is done here.
                bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
            } else if (FileUtils2.isApkName(fileName)) {
                // 加载apk图标
                Drawable drawable;
                try {
                    if (new File(filePath).exists()) {
                        PackageManager manager = AppContext.getPackageManager();
                        PackageInfo packageArchiveInfo = manager.getPackageArchiveInfo(filePath, 16384);
                        if (packageArchiveInfo != null) {
                            ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
                            // Pointing both source directories at the archive lets loadIcon read
                            // the icon from the APK file itself.
                            applicationInfo.sourceDir = filePath;
                            applicationInfo.publicSourceDir = filePath;
                            drawable = applicationInfo.loadIcon(manager);
                        } else {
                            drawable = null;
                        }
                    } else {
                        drawable = null;
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    drawable = null;
                }
                if (drawable != null) {
                    bitmap = AppUtil.drawableToBitmap(drawable);
                }
            }
        } else if (source instanceof URL) {
            try {
                URL url = (URL) source;
                // The URL is re-encoded through DmHelpers, then the response body is decoded at
                // full size. The cast accepts only HTTP or HTTPS connections; any other scheme
                // lands in the catch and leaves bitmap null.
                bitmap = BitmapFactory.decodeStream(((HttpURLConnection) new URL(DmHelpers.encodeUrl(url.toString()))
                        .openConnection()).getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw new IllegalArgumentException("Unknown source");
        }
        // 剪切图片为指定尺寸
        if (bitmap != null && cropToSize && (bitmap.getWidth() != this.thumbWidth || bitmap.getHeight() != this.thumbHeight)) {
            Bitmap extractThumbnail = ThumbnailUtils.extractThumbnail(bitmap, this.thumbWidth, this.thumbHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            return extractThumbnail;
        } else {
            return bitmap;
        }
    }

    /**
     * 删除图片缓存, 同时删除内存和磁盘的缓存
     */
    public void removeThumbnail(T info) {
        if (info == null) {
            return;
        }
        // The memory entry is removed under the key for the source's current modification time,
        // while disk files go by hash prefix, which covers every saved version.
        if (useMemoryCache) {
            String cacheFilePath = getCacheFilePath(info);
            LruBitmapCache cache = memoryCache;
            Objects.requireNonNull(cache);
            try {
                cache.lruCache.remove(cacheFilePath);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        if (useDiskCache) {
            deleteDiskCache(info);
        }
    }

    /** Same as removeThumbnail. */
    public void remove(T info) {
        removeThumbnail(info);
    }

    /** Empties the memory cache (shared by every thumbnail cache). */
    public void clear() {
        // Files on disk are left in place.
        if (memoryCache != null) {
            memoryCache.lruCache.evictAll();
        }
    }

    /**
     * 同步删除磁盘缓存
     */
    public void deleteDiskCache(T info) {
        // Deletes every file in cacheDir whose name starts with the source's hash, covering copies
        // saved under any earlier modification time. Delete results are ignored, and if the
        // directory cannot be listed, nothing happens.
        final String appName = hashKey(info);
        File[] files = new File(cacheDir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String fileName) {
                return fileName.startsWith(appName);
            }
        });
        if (files != null && files.length > 0) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * 加载图片, 优先从缓存加载, 缓存无命中加载原图片
     */
    public Bitmap getThumbnail(T info) {
        if (info == null) {
            return null;
        }
        // Example: a file whose path hashes to 98765 and whose modification time is 1234 is looked
        // up as cacheDir/98765_1234, both in memory and on disk.
        String cacheFilePath = getCacheFilePath(info);
        Bitmap bitmap = null;
        // 从内存缓存读取
        if (useMemoryCache) {
            bitmap = memoryCache.getBitmap(cacheFilePath);
        }
        if (bitmap == null) {
            // 从磁盘缓存读取
            if (useDiskCache) {
                File file = new File(cacheFilePath);
                if (file.exists()) {
                    // A disk hit is decoded at its stored size and is not cropped again.
                    bitmap = BitmapFactory.decodeFile(cacheFilePath);
                }
            }
            if (bitmap == null) {
                // 文件修改了, 删除过期的缓存文件, 可能存在两份
                if (useDiskCache) {
                    deleteDiskCache(info);
                }
                // 加载原图片
                bitmap = loadThumbnail(info);
                // 开启线程保存文件, 以后从文件读取
                if (bitmap != null) {
                    if (useDiskCache && !TextUtils.isEmpty(cacheFilePath)) {
                        // The bitmap is not recycled after saving, because it is also returned and
                        // placed in the memory cache.
                        BitmapSaveTask saveTask = new BitmapSaveTask(cacheFilePath, bitmap, false);
                        ThreadPoolManager.INSTANCE.execute(saveTask);
                    }
                }
            }
            // Disk hits and fresh loads both go into memory; a memory hit never reaches this block
            // because it sits inside the miss branch.
            if (bitmap != null) {
                // 放入缓存
                if (useMemoryCache) {
                    memoryCache.putBitmap(cacheFilePath, bitmap);
                }
            }
        }
        return bitmap;
    }


    // 缓存文件名
    public final String hashKey(T info) {
        try {
            // The key is the decimal String.hashCode of the source path, so it can be negative.
            String cacheKey = String.valueOf(getSourcePath(info).hashCode());
            return cacheKey;
        } catch (Exception | Error e) {
            e.printStackTrace();
            return "";
        }
    }

    // 缓存文件路径: 哈希值+最新修改时间(文件来源追加在文件名后面)
    public final String getCacheFilePath(T info) {
        String fileName = hashKey(info);
        String cacheFilePath;
        Object source = getSource(info);
        if (source != null) {
            // Local files get their modification time appended, so any edit produces a new name. A
            // URL uses the bare hash, so its saved copy keeps the same name whatever the server
            // returns later.
            if (source instanceof File) {
                cacheFilePath = cacheDir + File.separator + fileName + "_" + ((File) source).lastModified();
            } else if (source instanceof URL) {
                cacheFilePath = cacheDir + File.separator + fileName;
            } else {
                throw new IllegalArgumentException("Unknown source");
            }
        } else {
            return "";
        }
        return cacheFilePath;
    }

    /**
     * 默认bitmap
     */
    public Bitmap defaultThumb;

    public Bitmap getDefaultThumbnail(T info) {
        // Decoded once on first use and reused afterwards; info is ignored, so every item gets the
        // same shared bitmap.
        if (defaultThumb == null) {
            defaultThumb = AppUtil.drawableToBitmap(AppUtil.getDrawable2(R.drawable.comm_default_thumb_bg));
        }
        return defaultThumb;
    }

    public Bitmap getDeviceHead(String deviceModel) {
        // The model is uppercased and matched by substring, and a null model throws
        // NullPointerException. Any of the three markers selects the default head image; every
        // other model gets the PC image.
        if (deviceModel.toUpperCase().contains("ANDROID")
                || deviceModel.toUpperCase().contains("IPHONE OS")
                || deviceModel.toUpperCase().contains("WINAPP/WINDOWS PHONE")) {
            return BitmapFactory.decodeResource(AppContext.context
                    .getResources(), R.mipmap.zapya_sidebar_head_default);
        } else {
            return BitmapFactory.decodeResource(AppContext.context
                    .getResources(), R.mipmap.zapya_sidebar_head_pc);
        }
    }

    public Bitmap getFileTypeIcon(File file) {
        // Type codes without a case here, including 6, keep the document icon, and each call
        // decodes the resource again.
        int fileType = FileUtils2.getFileType(file);
        int resId = R.mipmap.ic_comm_document_grey;
        switch (fileType) {
            case 1:
                resId = R.mipmap.ic_comm_image_grey;
                break;
            case 2:
                resId = R.mipmap.ic_comm_audio_grey;
                break;
            case 3:
                resId = R.mipmap.ic_comm_video_grey;
                break;
            case 4:
                resId = R.mipmap.ic_comm_apk_grey;
                break;
            case 5:
                resId = R.mipmap.ic_comm_zip_grey;
                break;
            case 7:
                resId = R.mipmap.ic_comm_folder_grey;
                break;
        }
        return BitmapFactory.decodeResource(AppUtil.getAppResources(), resId);
    }

    public String getSourcePath(T info) {
        Object source = getSource(info);
        if (source != null) {
            if (source instanceof File) {
                return ((File) source).getAbsolutePath();
            } else if (source instanceof URL) {
                return source.toString();
            } else {
                throw new IllegalArgumentException("Unknown source");
            }
        } else {
            // With a null source, the item's own toString is hashed instead, so a null info throws
            // here; hashKey catches that.
            return info.toString();
        }
    }

    public Object getSource(T t) {
        // Identity mapping that every key and load goes through; override it to map another T to a
        // File or URL.
        return t;
    }
}
