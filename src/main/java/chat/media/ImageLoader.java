/*
 * Shows thumbnails in ImageViews from a shared ThumbnailCache, falling back to a placeholder and a
 * background load task chosen by media type. A cache key is built from the type and thumbnail URL
 * or the file path; on a miss the view gets a placeholder or given resource, and a ThumbnailTask,
 * AppThumbLoader, AudioThumbLoader, CloudThumbLoader or FileThumbLoader is submitted to
 * nativeExecutor, while loadImage uses networkExecutor. Each ImageView's tag must be an IntKey
 * whose value is passed to the task as its position. Building the instance also schedules a
 * PreloadTask five seconds later.
 */
package chat.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import app.boot.AppContext;
import app.message.MessageExecutor;
import app.text.StringUtils2;
import c.f.b.h.a.b.loader.FileTypeResolver;
import c.f.b.h.a.b.loader.IntKey;
import c.f.b.h.a.b.loader.ThreadPool;
import c.f.b.h.a.b.loader.ThumbnailCache;
import c.f.b.h.a.b.loader.ThumbnailTask;
import chat.media.thumb.AppThumbLoader;
import chat.media.thumb.AudioThumbLoader;
import chat.media.thumb.CloudThumbLoader;
import chat.media.thumb.FileThumbLoader;
import chat.media.thumb.ImageLoadRequest;
import chat.media.thumb.PreloadTask;
import com.brivanix.zapyago.R;

public class ImageLoader {

    public static class Options {
    }

    public PackageManager packageManager;
    public Context context;
    /**
     * Created eagerly at class load from AppContext.app, so getInstance's null check only builds a
     * new one if this field is cleared.
     */
    public static ImageLoader instance = new ImageLoader(AppContext.app);
    public ThreadPool networkExecutor;
    public ThreadPool nativeExecutor;
    public ThumbnailCache memoryCache;
    public int thumbWidth;

    /**
     * Leaves every field null, which is why putBitmap checks memoryCache before use.
     */
    public ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(AppContext.app);
                }
            }
        }
        return instance;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (this.memoryCache != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public ImageLoader(Context context) {
        this.context = context;
        context.getPackageName();
        nativeExecutor = new ThreadPool("AsyncImageLoader-native");
        networkExecutor = new ThreadPool("AsyncImageLoader-network");
        // The delayed runnable is posted on the main looper, but the PreloadTask itself runs on
        // MessageExecutor.executor.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageExecutor.executor.execute(new PreloadTask());

            }
        }, 5000);
        // Thumbnail width comes from the grid item dimension resource, in pixels.
        this.thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.dm_data_grid_item_thumb_width);
        this.memoryCache = ThumbnailCache.getInstance();
        IntentFilter sdcardFilter = new IntentFilter();
        sdcardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        sdcardFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        sdcardFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        sdcardFilter.addDataScheme("file");
        packageManager = this.context.getPackageManager();
    }

    /**
     * Cache lookup uses the raw URL as key; a null URL does nothing, and on a miss the view's tag
     * must be an IntKey.
     */
    public void loadImage(String url, final ImageView imageView) {
        if (url != null) {
            Bitmap bitmap = memoryCache.get(url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }
        }
        if (url != null) {
            IntKey k = (IntKey) imageView.getTag();
            ImageLoadRequest task = new ImageLoadRequest(url, imageView, k.value, true);
            networkExecutor.submit(task);
        }
    }


    public void display(String file, String url, String type, ImageView imageView) {
        displayImage(file, url, type, imageView, -1);
    }


    /**
     * @param file:文件路径
     * @param url:缩略图地址
     * @param type:类型
     * @param imageView:ui控件
     */
    public void displayImage(String file, String url, String type, ImageView imageView, int defId) {
        // Video and image thumbnails with a URL get a type marker before the URL so the two kinds
        // cannot share a key; app uses the URL alone, and every other case keys by file path.
        String key;
        if ("video".equals(type) && !TextUtils.isEmpty(url)) {
            key = StringUtils2.concat("[video]", url);
        } else if ("image".equals(type) && !TextUtils.isEmpty(url)) {
            key = StringUtils2.concat("[image]", url);
        } else if ("app".equals(type) && !TextUtils.isEmpty(url)) {
            key = url;
        } else {
            key = file;
        }
        Bitmap bitmap = memoryCache.get(key);
        // A recycled bitmap counts as a miss and is reloaded.
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // -1 means no caller resource, so the type-based placeholder is shown until the task
        // delivers a bitmap.
        if (defId == -1) {
            this.showPlaceholder(file, type, null, imageView);
        } else {
            imageView.setImageResource(defId);
        }
        // The position is handed to each task along with the view.
        int position = ((IntKey) imageView.getTag()).value;
        if ("video".equals(type)) {
            ThumbnailTask task = new ThumbnailTask(url, file, imageView, position, false);
            nativeExecutor.submit(task);
        } else if ("image".equals(type)) {
            ThumbnailTask task = new ThumbnailTask(url, file, imageView, position, true);
            nativeExecutor.submit(task);
        } else if ("app".equals(type)) {
            AppThumbLoader task = new AppThumbLoader(url, file, imageView, position, key);
            nativeExecutor.submit(task);
        } else if ("audio".equals(type)) {
            // Audio expects the URL to be a numeric album id; if it does not parse, no task runs
            // and the placeholder stays.
            try {
                long albumId = Long.parseLong(url);
                AudioThumbLoader task = new AudioThumbLoader(url, file, imageView, position, albumId);
                nativeExecutor.submit(task);
            } catch (Exception e) {
            }
        } else if ("CLOUD_IMAGE".equals(type)) {
            CloudThumbLoader task = new CloudThumbLoader(url, file, imageView, position, true);
            nativeExecutor.submit(task);
        } else if ("CLOUD_VIDEO".equals(type)) {
            CloudThumbLoader task = new CloudThumbLoader(url, file, imageView, position, false);
            nativeExecutor.submit(task);
        } else {
            // Unknown types load only for file types 12, 2 and 3; other files keep their
            // placeholder.
            int fileType = FileTypeResolver.getFileType(file);
            if (12 == fileType || 2 == fileType || 3 == fileType) {
                FileThumbLoader task = new FileThumbLoader(file, fileType, imageView, position);
                nativeExecutor.submit(task);
            }
        }
    }


    @SuppressLint("ResourceAsColor")
    public void showPlaceholder(String path, String type, String name, ImageView imageView) {
        int res;
        if ("app".equals(type)) {
            res = R.color.white;
        } else if ("audio".equals(type)) {
            res = R.drawable.local_ss_music_sel_icon;
        } else if ("image".equals(type)) {
            res = R.color.white;
        } else if ("video".equals(type)) {
            res = R.drawable.record_placeholder_video;
        } else if ("folder".equals(type) || "file".equals(type)) {
            if ("dir".equals(null)) {
                res = R.drawable.data_folder_folder;
            } else {
                // File type 1 shows the music icon, 2 the video placeholder, 3 and 12 white, and
                // others the documents icon.
                int fileType = FileTypeResolver.getFileType(path);
                if (1 == fileType) {
                    res = R.drawable.local_ss_music_sel_icon;
                } else if (2 == fileType) {
                    res = R.drawable.record_placeholder_video;
                } else if (3 == fileType || 12 == fileType) {
                    res = R.color.white;
                } else {
                    res = R.drawable.folder_documents_ph;
                }
            }
        } else {
            res = R.color.white;
        }
        imageView.setImageResource(res);
        // The music icon is the only placeholder that gets a colour filter.
        if (res == R.drawable.local_ss_music_sel_icon) {
            imageView.getDrawable().setColorFilter(R.color.primary_color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
