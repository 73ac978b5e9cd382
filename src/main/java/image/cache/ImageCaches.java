/*
 * Holds one process-wide ThumbnailCache for each kind of item (app icons, audio, video, image
 * folders, documents, previews, peers, history entries, encrypted files) and builds each one on
 * first request. Every getter follows the same pattern: a null check, a recheck while locked on
 * ImageCaches.class, then construction with a pixel size derived from ScreenMetrics and, for most
 * caches, the thumb directory from StorageManager2. Anonymous subclasses override
 * getDefaultThumbnail to choose the fallback bitmap. Where the item is not itself the image, they
 * also override getSource or getSourcePath to say where the picture comes from.
 */
package image.cache;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.boot.AppContext;
import app.scan.AppInfo;
import app.storage.StorageManager2;
import app.thumbnail.cache.ThumbnailCache;
import app.transfer.Peer;
import app.ui.radar.ServerAddress;
import app.util.common.AppUtil;
import app.screen.ScreenMetrics;
import trans.records.HistoryCache;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.file.media.image.DmImage;
import com.zenbezo.minishare.manager.file.media.image.DmImageFolder;
import com.zenbezo.minishare.ui.view.bottomview.BottomView;
import com.zenbezo.minishare.ui.view.preview.PreviewTopView;

import java.io.File;
import java.net.URL;
import java.util.Objects;

public class ImageCaches {

    public static ThumbnailCache<AppInfo> appIconCache;
    public static ThumbnailCache<File> audioCache;
    public static ThumbnailCache<File> videoCache;
    public static ThumbnailCache<URL> mediaUrlCache;
    public static ThumbnailCache<DmImageFolder> folderCache;
    public static ThumbnailCache<File> documentCache;
    public static ThumbnailCache<File> previewCache;
    public static ThumbnailCache<URL> previewUrlCache;
    public static ThumbnailCache<Peer> avatarCache;
    public static ThumbnailCache<URL> urlCache;
    public static ThumbnailCache<URL> avatarOptions;
    public static ThumbnailCache<File> defaultFileCache;
    public static ThumbnailCache<ServerAddress> historyCache;
    public static ThumbnailCache<File> encryptedFileCache;
    public static ThumbnailCache<File> largeFileCache;

    /**
     * History entries get 58 dp square thumbnails, and the fallback is a device head chosen by the
     * entry's name.
     */
    public static ThumbnailCache<ServerAddress> getHistoryCache() {
        if (historyCache == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building a cache.
            synchronized (ImageCaches.class) {
                if (historyCache == null) {
                    int width = ScreenMetrics.dpToPx(58);
                    int height = ScreenMetrics.dpToPx(58);
                    historyCache = new ThumbnailCache<ServerAddress>(width, height, true, true,
                            StorageManager2.getInstance().getThumbDir()) {
                        @Override
                        public Bitmap getDefaultThumbnail(ServerAddress serverAddress) {
                            return getDeviceHead(serverAddress.name);
                        }

                        @Override
                        public String getSourcePath(ServerAddress serverAddress) {
                            HistoryCache history = HistoryCache.getInstance();
                            String key = serverAddress.url.toString();
                            Objects.requireNonNull(history);
                            SharedPreferences sp = AppContext.app.getSharedPreferences("history_preference", 0);
                            return sp.getString(key, null);
                        }

                        @Override
                        public Object getSource(ServerAddress serverAddress) {
                            return serverAddress.url;
                        }
                    };
                }
            }
        }
        return historyCache;
    }

    /**
     * Peer avatars are 24 dp square, built with null where most other caches pass the thumb
     * directory. The fallback head depends on the peer's OS type.
     */
    public static ThumbnailCache<Peer> getAvatarCache() {
        if (avatarCache == null) {
            synchronized (ImageCaches.class) {
                if (avatarCache == null) {
                    int width = ScreenMetrics.dpToPx(24);
                    int height = ScreenMetrics.dpToPx(24);
                    avatarCache = new ThumbnailCache<Peer>(width, height, true, true, null) {
                        @Override
                        public Bitmap getDefaultThumbnail(Peer peer) {
                            return getDeviceHead(peer.profile.osType);
                        }

                        @Override
                        public Object getSource(Peer peer) {
                            URL url = null;
                            // A missing or malformed avatar address is logged, and the source is
                            // left null instead of the exception propagating.
                            try {
                                url = new URL(peer.getAvatarUrl());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return url;
                        }
                    };
                }
            }
        }
        return avatarCache;
    }


    /**
     * Large file icons are density × 46 px square, truncated by the cast: density 2.625 gives
     * 120.75, so 120 px. The fallback is the icon for the file's type.
     */
    public static ThumbnailCache<File> getLargeFileCache() {
        if (largeFileCache == null) {
            synchronized (ImageCaches.class) {
                if (largeFileCache == null) {
                    int size = (int) (ScreenMetrics.getInstance().density * 46);
                    largeFileCache = new ThumbnailCache<File>(size, size, true, true, StorageManager2.getInstance().getThumbDir()) {
                        @Override
                        public Bitmap getDefaultThumbnail(File file) {
                            return getFileTypeIcon(file);
                        }
                    };
                }
            }
        }
        return largeFileCache;
    }

    public static ThumbnailCache<AppInfo> getAppIconCache() {
        if (appIconCache == null) {
            synchronized (ImageCaches.class) {
                if (appIconCache == null) {
                    ScreenMetrics metrics = ScreenMetrics.getInstance();
                    // Takes 30 dp off the screen width, divides by four, then takes off another 30
                    // dp. For example, width 1080 at density 3 gives (1080 − 90) / 4 − 90 = 157.5,
                    // truncated to 157.
                    int size = (int) (((metrics.screenWidth - metrics.density * 30) / 4 - metrics.density * 30));
                    appIconCache = new ThumbnailCache<AppInfo>(size, size, true, true, StorageManager2.getInstance().getThumbDir()) {
                        @Override
                        public Bitmap getDefaultThumbnail(AppInfo appInfo) {
                            // defaultThumb is decoded on first use, and the same bitmap is
                            // returned for every app after that.
                            if (defaultThumb == null) {
                                defaultThumb = BitmapFactory.decodeResource(AppUtil.getAppResources(), R.mipmap.ic_comm_app_grey);
                            }
                            return defaultThumb;
                        }

                        @Override
                        public Object getSource(AppInfo appInfo) {
                            // The icon's source is the file at the app's sourceDir; a null AppInfo
                            // gives a null source.
                            return appInfo != null ? new File(appInfo.sourceDir) : null;
                        }
                    };
                }
            }

        }
        return appIconCache;
    }

    /**
     * Audio files use 46 dp squares, with the grey audio icon decoded afresh on every fallback.
     */
    public static ThumbnailCache<File> getAudioCache() {
        if (audioCache == null) {
            synchronized (ImageCaches.class) {
                if (audioCache == null) {
                    int size = (int) (ScreenMetrics.getInstance().density * 46);
                    audioCache = new ThumbnailCache<File>(size, size, true, true, StorageManager2.getInstance().getThumbDir()) {
                        @Override
                        public Bitmap getDefaultThumbnail(File file) {
                            return BitmapFactory.decodeResource(AppUtil.getAppResources(),
                                    R.mipmap.ic_comm_audio_grey);
                        }
                    };
                }
            }

        }
        return audioCache;
    }

    public static ThumbnailCache<DmImageFolder> getFolderCache() {
        if (folderCache == null) {
            synchronized (ImageCaches.class) {
                if (folderCache == null) {
                    int size = (int) (ScreenMetrics.getInstance().density * 46);
                    folderCache = new ThumbnailCache<DmImageFolder>(size, size, true, true, StorageManager2.getInstance().getThumbDir()) {

                        @Override
                        public Bitmap getDefaultThumbnail(DmImageFolder folder) {
                            return BitmapFactory.decodeResource(AppUtil.getAppResources(),
                                    R.mipmap.ic_localfile_imagefolder);
                        }

                        @Override
                        public Object getSource(DmImageFolder folder) {
                            // The folder's first image serves as the source for the whole folder's
                            // thumbnail.
                            DmImage file = folder.images.get(0);
                            return file == null ? null : file;
                        }
                    };
                }
            }

        }
        return folderCache;
    }

    /**
     * No overrides here, so the fallback and the source are whatever ThumbnailCache itself
     * provides.
     */
    public static ThumbnailCache<File> getDefaultFileCache() {
        if (defaultFileCache == null) {
            synchronized (ImageCaches.class) {
                if (defaultFileCache == null) {
                    // Same 46dp size as the other file caches.
                    int size = (int) (ScreenMetrics.getInstance().density * 46);
                    defaultFileCache = new ThumbnailCache<File>(size, size, true, true, StorageManager2.getInstance().getThumbDir());
                }
            }
        }
        return defaultFileCache;
    }

    /**
     * Documents share the 46 dp size, and their fallback icon follows the file's type.
     */
    public static ThumbnailCache<File> getDocumentCache() {
        if (documentCache == null) {
            synchronized (ImageCaches.class) {
                if (documentCache == null) {
                    int size = (int) (ScreenMetrics.getInstance().density * 46);
                    documentCache = new ThumbnailCache<File>(size, size, true, true, StorageManager2.getInstance().getThumbDir()) {

                        @Override
                        public Bitmap getDefaultThumbnail(File file) {
                            return getFileTypeIcon(file);
                        }
                    };
                }
            }

        }
        return documentCache;
    }

    /**
     * Video thumbnails are not square: 75 dp wide by 58 dp high.
     */
    public static ThumbnailCache<File> getVideoCache() {
        if (videoCache == null) {
            synchronized (ImageCaches.class) {
                if (videoCache == null) {
                    int width = ScreenMetrics.dpToPx(75);
                    int height = ScreenMetrics.dpToPx(58);
                    videoCache = new ThumbnailCache<File>(width, height, true, true,
                            StorageManager2.getInstance().getThumbDir()) {
                        @Override
                        public Bitmap getDefaultThumbnail(File file) {
                            return BitmapFactory.decodeResource(AppUtil.getAppResources(),
                                    R.mipmap.ic_comm_video_grey);
                        }
                    };
                }
            }
        }
        return videoCache;
    }


    public static ThumbnailCache<File> getPreviewCache() {
        if (previewCache == null) {
            synchronized (ImageCaches.class) {
                if (previewCache == null) {
                    ScreenMetrics metrics = ScreenMetrics.getInstance();
                    // Full-screen previews are as wide as the screen. Their height is what remains
                    // after visibleTop and the top and bottom bar heights; for example, 1920 − 60
                    // − 150 − 150 = 1560. These previews pass false and null where the list caches
                    // pass true and the thumb directory.
                    previewCache = new ThumbnailCache<File>(metrics.screenWidth, metrics.screenHeight - metrics.visibleTop
                            - PreviewTopView.getHeightInPx() - BottomView.getHeightInPx(),
                            false, true, null);
                    previewCache.useMaxSampling = true;
                }
            }
        }
        return previewCache;
    }


    public static ThumbnailCache<URL> getMediaUrlCache() {
        if (mediaUrlCache == null) {
            synchronized (ImageCaches.class) {
                if (mediaUrlCache == null) {
                    // Remote media thumbnails are 58 dp square, and the fallback is chosen by URL
                    // suffix.
                    int width = ScreenMetrics.dpToPx(58);
                    int height = ScreenMetrics.dpToPx(58);
                    mediaUrlCache = new ThumbnailCache<URL>(width, height, true, true,
                            StorageManager2.getInstance().getThumbDir()) {

                        @Override
                        public Bitmap getDefaultThumbnail(URL file) {
                            // For example, a URL ending in "song.mp3.bmp" gets the grey audio
                            // icon, "apk.bmp" the APK icon and "mp4.bmp" the video icon; anything
                            // else falls through to the ThumbnailCache default.
                            if (file.toString().endsWith("mp3.bmp")) {
                                return AppUtil.drawableToBitmap(AppUtil.getDrawable2(R.mipmap.ic_comm_audio_grey));
                            } else if (file.toString().endsWith("apk.bmp")) {
                                return AppUtil.drawableToBitmap(AppUtil.getDrawable2(R.mipmap.ic_comm_apk_grey));
                            } else if (file.toString().endsWith("mp4.bmp")) {
                                return AppUtil.drawableToBitmap(AppUtil.getDrawable2(R.mipmap.ic_comm_video_grey));
                            }
                            return super.getDefaultThumbnail(file);
                        }
                    };
                }
            }
        }
        return mediaUrlCache;
    }

    public static ThumbnailCache<URL> getPreviewUrlCache() {
        if (previewUrlCache == null) {
            synchronized (ImageCaches.class) {
                if (previewUrlCache == null) {
                    ScreenMetrics metrics = ScreenMetrics.getInstance();
                    // URL previews subtract only visibleTop from the screen height, with no bar
                    // heights, unlike getPreviewCache.
                    previewUrlCache = new ThumbnailCache<URL>(metrics.screenWidth, metrics.screenHeight - metrics.visibleTop,
                            false, true, null);
                    previewUrlCache.useMaxSampling = true;
                }
            }
        }
        return previewUrlCache;
    }


    public static ThumbnailCache<File> getEncryptedFileCache() {
        if (encryptedFileCache == null) {
            synchronized (ImageCaches.class) {
                if (encryptedFileCache == null) {
                    // Encrypted files get 58 dp squares, and their fallback icon is chosen from
                    // the name they would have without the encryption suffix.
                    int width = ScreenMetrics.dpToPx(58);
                    int height = ScreenMetrics.dpToPx(58);
                    encryptedFileCache = new ThumbnailCache<File>(width, height, true, true, StorageManager2
                            .getInstance().getThumbDir()) {

                        @Override
                        public Bitmap getDefaultThumbnail(File file) {
                            final String folderPath = file.getAbsolutePath();
                            // strip the ".dm" suffix to get the icon of the original file type
                            final String folderPath2 = folderPath.endsWith(".dm") ? folderPath.substring(0, folderPath.length() - 3) : folderPath;
                            final File unEncryptedFile = new File(folderPath2);
                            return getFileTypeIcon(unEncryptedFile);
                        }

                    };
                }
            }
        }
        return encryptedFileCache;
    }
}
