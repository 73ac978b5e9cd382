/*
 * Produces small bitmaps for images, videos and package icons, taking them from the media store,
 * from local files or from a video metadata retriever. Target sizes are fixed at construction from
 * the display density, and getInstance lazily creates a shared instance. File paths are decoded in
 * two passes, reading bounds to choose a sample size and then decoding at RGB_565, before cropping
 * or scaling to the target. On OutOfMemoryError the media-store, file and video paths evict the
 * shared thumbnail cache and return null; other failures in those paths also give null.
 */
package app.media.thumb;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import app.boot.AppContext;
import c.f.b.h.a.b.loader.ThumbnailCache;
import app.transfer.model.FileUtils2;
import device.identity.NetworkUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class ThumbnailLoader {
    static {
        // The parsed Uri is not kept; the block only runs when the class is first loaded.
        Uri.parse("content://media/external/audio/albumart");
    }

    public ThumbnailCache bitmapCache;
    public ContentResolver resolver;
    public static ThumbnailLoader instance;

    /**
     * Pixel sizes from density-independent units: at density 2.0, largeSize is 120, smallSize 100
     * and thumbSize 224.
     */
    public final int largeSize;
    public final int smallSize;
    public final int thumbSize;

    /**
     * Used when a caller asks for no positive size; always equal to largeSize.
     */
    public final int defaultSize;

    public float density;
    /**
     * Read once in the constructor; when true, getVideoFrame returns null for paths ending in
     * .flv.
     */
    public boolean flvBlocked;

    public ThumbnailLoader(Context context) {
        this.bitmapCache = ThumbnailCache.getInstance();
        this.resolver = context.getContentResolver();

        float density = context.getResources().getDisplayMetrics().density;

        this.density = density;
        largeSize = (int) (60 * density);
        smallSize = (int) (50 * density);
        thumbSize = (int) (112 * density);

        defaultSize = largeSize;

        this.flvBlocked = NetworkUtil.isFlvBlocked();
    }

    /**
     * AppContext.app must be set before the first call, as it supplies the resolver and display
     * metrics.
     */
    public synchronized static ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader(AppContext.app);
        }
        return instance;
    }

    public final void closeQuietly(Closeable closable) {
        if (closable == null) return;
        try {
            closable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Fetches the thumbnail the media store keeps for row id, from the image or video table; micro
     * results are returned as stored, mini results are re-cropped.
     */
    public Bitmap getMediaStoreThumbnail(long id, boolean image, boolean microThumb) {
        Bitmap bitmap = null;
        int kind = microThumb ? MediaStore.Images.Thumbnails.MICRO_KIND : MediaStore.Images.Thumbnails.MINI_KIND;
        try {
            if (image) {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, id, kind, null);
            } else {
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, id, kind, null);
            }
            if (!microThumb && bitmap != null) {
                // Images become thumbSize squares; videos use a 0.56 height ratio, so at thumbSize
                // 224 the crop is 224x125 and the store's bitmap is recycled.
                int width = thumbSize,
                    height = image ? width : (int) (width * .56f);
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        }
        catch (OutOfMemoryError e) {
            // Emptying the shared cache frees memory for later requests; this request still
            // returns null.
            bitmapCache.cache.evictAll();
            bitmap = null;
        }
        catch (Throwable e) {
            // do nothing
            bitmap = null;
        }
        return bitmap;
    }

    public Bitmap getSquareThumbnail(String path) {
        Bitmap bitmap = null;
        // Both operands are zero, so size always becomes defaultSize on the next line.
        int size = Math.max(0, 0);
        if (size <= 0) size = defaultSize;
        try {
            // With zero request sizes decodeFile only subsamples toward defaultSize and skips its
            // crop, so the bitmap keeps the file's aspect ratio.
            bitmap = decodeFile(path, 0, 0, false);
            if (bitmap != null) {

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                int w, h;
                // The longer side becomes size and the shorter is scaled to match, but never below
                // 42% of size: with size 120 a 300x900 bitmap gives w 40, raised to 50, for a
                // 50x120 crop.
                if (bitmap.getWidth() < bitmap.getHeight()) {
                    h = size;
                    w = (int) ((float) width / (float) height * (float) size);
                    if ((w * 100 / size) < 42) {
                        w = size * 42 / 100;
                    }
                } else {
                    w = size;
                    h = (int) ((float) height / (float) width * (float) size);
                    if ((h * 100 / size) < 42) {
                        h = size * 42 / 100;
                    }
                }

                bitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        } catch (Exception e) {
            bitmap = null;
        } catch (OutOfMemoryError ex) {
            bitmapCache.cache.evictAll();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Decodes a local file through FileUtils2 streams, sampled so the decoded image has at most
     * about targetSize squared pixels; micro results are returned as decoded.
     */
    public Bitmap decodeThumbnail(String localPath, boolean micro) {
        Bitmap bitmap = null;

        int targetSize = micro ? smallSize : thumbSize;
        int maxPixels = targetSize * targetSize;

        InputStream inputStream = null;
        try {
            String storageState = Environment.getExternalStorageState();
            // Returns null unless external storage is mounted, read-only included.
            if (!Environment.MEDIA_MOUNTED.equals(storageState) &&
                    !Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) return null;

            File file = app.file2.FileUtils2.getFile(localPath);
            inputStream = FileUtils2.openInputStream2(file);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            // outWidth or outHeight stays -1 when the data cannot be decoded as an image.
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) return null;

            int sampleSizeK = computeSampleSize(options, targetSize, maxPixels);
            options.inSampleSize = sampleSizeK;
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            // The bounds pass consumed the stream, so it is closed and the file reopened for the
            // pixel decode.
            closeQuietly(inputStream);

            inputStream = FileUtils2.openInputStream2(file);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);

            // Only full-size thumbnails that were subsampled are center-cropped to a targetSize
            // square; with sample size 1 the image keeps its decoded size.
            if (!micro && options.inSampleSize != 1) {
                if (bitmap == null) return null;
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, targetSize, targetSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        }
        catch (Exception e) {
            return null;
        }
        catch (OutOfMemoryError e) {
            bitmapCache.cache.evictAll();
            return null;
        } finally {
            closeQuietly(inputStream);
        }

        return bitmap;
    }

    public Bitmap getVideoFrame(String localPath, boolean microThumb) {
        Bitmap bitmap = null;
        try {
            int kind = microThumb ? MediaStore.Images.Thumbnails.MICRO_KIND : MediaStore.Images.Thumbnails.MINI_KIND;

            // A null path is not treated as .flv; it then fails inside createRetriever and the
            // Throwable handler returns null.
            boolean isFlv = (localPath != null && localPath.toLowerCase().endsWith(".flv"));
            if (flvBlocked && isFlv) return null;

            MediaMetadataRetriever retriever = createRetriever(localPath);
            try {
                // A negative time lets the retriever return any frame it considers representative;
                // the no-argument call below is the fallback, and errors from either are
                // swallowed.
                bitmap = retriever.getFrameAtTime(-1);
            } catch(Throwable ex) {
            }
            if (bitmap == null ) {
                try {
                    bitmap = retriever.getFrameAtTime();
                } catch(Throwable ex) {
                }
            }
            try {
                // Released before scaling, since only the extracted frame is needed from here on.
                retriever.release();
            } catch (RuntimeException ex) {
                // Ignore failures while cleaning up.
            }

            if (bitmap == null) return null;

            // Mini frames are shrunk so the longer side is at most thumbSize: a 1920x1080 frame at
            // thumbSize 224 scales by about 0.1167 to 224x126.
            if (kind == MediaStore.Images.Thumbnails.MINI_KIND) {
                int ws = bitmap.getWidth();
                int hs = bitmap.getHeight();
                int numPixels = Math.max(ws, hs);
                int max = thumbSize;

                if (numPixels > max) {
                    float scale = max * 100f / numPixels / 100;
                    int newWidth = Math.round(ws * scale);
                    int newHeight = Math.round(hs * scale);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    // createScaledBitmap can return the same object, which must not be recycled.
                    if (scaledBitmap != bitmap) {
                        bitmap.recycle();
                        bitmap = scaledBitmap;
                    }
                }
            } else if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, smallSize, smallSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
            if (bitmap != null) {
                if (microThumb) {
                    return bitmap;
                } else {
                    // The mini frame is then center-cropped to thumbSize by 0.56 of it, 224x125 in
                    // the example above.
                    int w = thumbSize;
                    int h = microThumb?w:(int) (w * .56); 
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                }

            } else {
                return null;
            }
        } catch (OutOfMemoryError e) {
            bitmapCache.cache.evictAll();
            bitmap = null;
        } catch (Throwable e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Shrinks the icon loaded by FileUtils2.loadApkIcon so its longer side is largeSize, keeping
     * the ratio; smaller icons are returned as loaded, and null comes back when none is available.
     */
    public Bitmap getCachedBitmap(String localPath) {
        Bitmap bitmap = null;
        app.transfer.model.CachedBitmap cb = app.file2.FileUtils2.loadApkIcon(localPath);
        if (cb != null && cb.isAvailable()) {
            bitmap = cb.bitmap;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int thumbSize = this.largeSize;

            if (width > thumbSize || height > thumbSize) {

                int scaleWidth = 0;
                int scaleHeight = 0;
                float scale = 0f;
                scale = (float) width / (float) height;
                // With largeSize 120 a 200x100 icon has ratio 2.0 and becomes 120x60; square icons
                // become 120x120.
                if (width > height) {
                    scaleWidth = thumbSize;
                    scaleHeight = (int) ((float)thumbSize / scale);
                } else if(height > width) {
                    scaleHeight = thumbSize;
                    scaleWidth = (int) ((float)thumbSize * scale);
                } else {
                    scaleHeight = thumbSize;
                    scaleWidth = thumbSize;
                }

                bitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true);
            }
            // The loaded bitmap is recycled only when a scaled copy replaced it and cb.owned and
            // cb.isAvailable() both hold.
            if (bitmap != cb.bitmap) {
                if (cb.owned && cb.isAvailable())
                    cb.bitmap.recycle();
            }
        }
        return bitmap;
    }

    public Bitmap decodeFile(String path, int reqWidth, int reqHeight, boolean keepAspectRatio) {
        Bitmap b = null;
        // The larger requested side sets the sampling target, or defaultSize when neither is
        // positive; both sides must be positive for the sampling box to follow them and for the
        // final crop to run.
        int reqSize = Math.max(reqWidth, reqHeight);

        if (reqSize <= 0)
            reqSize = defaultSize;

        int sampleWidth = reqSize;
        int sampleHeight = reqSize;
        if (reqWidth > 0 && reqHeight > 0) {
            sampleWidth = reqWidth;
            sampleHeight = reqHeight;
        }

        FileInputStream inputStream = null;
        try {
            String storageState = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(storageState) &&
                    !Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) return null;

            inputStream = new FileInputStream(path);

            FileDescriptor fd = inputStream.getFD();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) return null;

            options.inSampleSize = calculateSampleSize(options, sampleWidth, sampleHeight);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            b = BitmapFactory.decodeFileDescriptor(fd, null, options);
            // If the decode yields null here, cropOrScale throws and the Exception handler returns
            // null; a new bitmap from cropOrScale replaces and recycles the decoded one.
            if (reqWidth > 0 && reqHeight > 0) {
                Bitmap tb = cropOrScale(b, reqWidth, reqHeight, 0, keepAspectRatio);
                if (b != tb) {
                    b.recycle();
                    b = tb;
                }
            }
        } catch (FileNotFoundException ex) {
            return null;
        } catch (Exception ex) {
            return null;
        } catch (OutOfMemoryError ex) {
            bitmapCache.cache.evictAll();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.getMessage();
                }
            }
        }

        return b;
    }

    public static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest factor keeping w*h divided by its square within
        // maxNumOfPixels, upperBound the largest keeping both sides at least minSideLength.
        // Example: 4000x3000 with 224 and 50176 gives lower 16, upper 13, so 16 stays and rounds
        // to 16.
        int lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (int) Math.min(Math.floor(w / minSideLength),
                Math.floor(h / minSideLength));

        // take the larger of the two bounds
        if (upperBound >= lowerBound) {
            lowerBound = upperBound;
        }

        // round up to a power of two up to 8, above that to a multiple of 8
        int roundedSize;
        if (lowerBound <= 8) {
            roundedSize = 1;
            while (roundedSize < lowerBound) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (lowerBound + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Compares outHeight with reqHeight and outWidth with reqWidth, doubling the factor until both
     * halved sides divided by it fit the request: a 4000x3000 image at 120x120 stops at 32,
     * decoding to about 125x94.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        int sampleSize = 1;
        final int width = options.outHeight,
                  height = options.outWidth;

        if(width > reqHeight || height > reqWidth ) {
            final int halfWidth = width/2;
            final int halfHight = height/2;
            while( halfWidth/sampleSize > reqHeight || halfHight/sampleSize > reqWidth){
                sampleSize *=2;
            }
        }

        return sampleSize;
    }

    public static Bitmap cropOrScale(Bitmap source, int reqWidth, int reqHeight, int scaleMode, boolean keepAspectRatio) {
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        Rect srcRect;
        // Mode 0 crops a centered source region with the target ratio: 1000x500 into 200x200 takes
        // the 500x500 block starting at x 250.
        if (scaleMode == 0) {
            float aspectRatio = (float)srcWidth / (float)srcHeight;
            float targetRatio = (float)reqWidth / (float)reqHeight;
    
            if (aspectRatio > targetRatio) {
                int width = (int) (srcHeight * targetRatio);
                int left = (srcWidth - width) / 2;
                srcRect = new Rect(left, 0, left + width, srcHeight);
            } else {
                int height = (int) (srcWidth / targetRatio);
                int top = (srcHeight - height) / 2;
                srcRect = new Rect(0, top, srcWidth, top + height);
            }
        } else {
            srcRect = new Rect(0, 0, srcWidth, srcHeight);
        }
    
        srcWidth = srcRect.width();
        srcHeight = srcRect.height();
        Rect dstRect;
        // Mode 1 keeps the whole source and fits it inside the request, so 1000x500 into 200x200
        // draws at 200x100; other modes use the request size unless the branch below applies.
        if (scaleMode == 1) {
            float aspectRatio = (float)srcWidth / (float)srcHeight;
            float targetRatio = (float)reqWidth / (float)reqHeight;
    
            if (aspectRatio > targetRatio) {
                dstRect = new Rect(0, 0, reqWidth, (int)(reqWidth / aspectRatio));
            } else {
                dstRect = new Rect(0, 0, (int)(reqHeight * aspectRatio), reqHeight);
            }
        } else {
                
            float r = (float)srcWidth / (float)srcHeight;
            float r2 = (float)reqWidth / (float)reqHeight;
            int w2, h2;
    
            // For example, after a mode 0 crop of a 90x60 source toward 150x100 the output stays
            // 90x60.
            if (!keepAspectRatio && (srcWidth < reqWidth || srcHeight < reqHeight)) {
                // a smaller source is not upscaled, only fitted to the target ratio
                if (r2 > r) {
                    w2 = (int) (srcHeight * r2);
                    h2 = srcHeight;
                } else {
                    w2 = srcWidth;
                    h2 = (int) (srcWidth / r2);
                }
            } else {
                w2 = reqWidth;
                h2 = reqHeight;
            }
    
            dstRect = new Rect(0, 0, w2, h2);
        }

        // A new bitmap is always returned, keeping alpha only when the source has it; the caller
        // decides whether to recycle the source.
        Bitmap.Config config = source.hasAlpha() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap b2 = Bitmap.createBitmap(dstRect.width(), dstRect.height(), config);
        Canvas canvas = new Canvas(b2);
        canvas.drawBitmap(source, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return b2;
    }

    public final MediaMetadataRetriever createRetriever(String localPath) {
        // Paths starting with usb: are read through a URI from FileUtils2.buildFileUri, others
        // through a file descriptor; the caller must release the returned retriever.
        if (localPath.startsWith("usb:")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(FileUtils2.buildFileUri(localPath, "123").toString(), new HashMap<String, String>());
            }catch (UnsupportedEncodingException ignore) {}
            return retriever;

        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(localPath);
            // Android allows closing the descriptor as soon as setDataSource returns; on failure
            // the retriever is returned without a data source and later frame calls fail.
            retriever.setDataSource(inputStream.getFD());
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ignore) {
            }
        }
        return retriever;
    }
}
