// Part of the image loader stand-in: one load, from fetching the data to showing the result in its target.
package c.b.a;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import c.b.a.r.a;
import c.b.a.r.e_2;
import c.b.a.r.j.g_2;

final class LoadJob implements Runnable {
    private static final String TAG = "ImageLoader";
    /** Longest side of an image decoded for a target of unknown size. */
    private static final int MAX_SIDE = 4096;

    final c_2 glide;
    final j manager;
    final Object model;
    final a<?> options;
    final Class<?> transcodeClass;
    final Object target;
    final e_2 listener;
    final Executor callbackExecutor;
    final int width;
    final int height;
    volatile boolean cancelled;

    LoadJob(c_2 glide, j manager, Object model, a<?> options, Class<?> transcodeClass, Object target,
            e_2 listener, Executor callbackExecutor, int width, int height) {
        this.glide = glide;
        this.manager = manager;
        this.model = model;
        this.options = options;
        this.transcodeClass = transcodeClass;
        this.target = target;
        this.listener = listener;
        this.callbackExecutor = callbackExecutor;
        this.width = width;
        this.height = height;
    }

    private boolean wantsFile() {
        return transcodeClass == File.class;
    }

    private String memoryKey() {
        return model + "|" + width + "x" + height + "|" + options.scale + "|" + options.transformation
                + "|" + options.signature;
    }

    Bitmap fromMemory() {
        if (model == null || wantsFile() || options.skipMemoryCache) {
            return null;
        }
        return glide.memoryCache.a(memoryKey());
    }

    void showPlaceholder() {
        if (target instanceof ImageView) {
            ((ImageView) target).setImageDrawable(drawable(options.placeholderId));
        }
    }

    private Drawable drawable(int id) {
        if (id == 0) {
            return null;
        }
        try {
            return manager.q.getDrawable(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        try {
            if (model == null) {
                throw new IOException("No model to load");
            }
            final Object result = wantsFile() ? fetchFile() : decode();
            callbackExecutor.execute(() -> deliver(result));
        } catch (final Exception | OutOfMemoryError e) {
            callbackExecutor.execute(() -> fail(e instanceof Exception ? (Exception) e : new IOException(e)));
        }
    }

    // ---- fetching

    private static boolean isRemote(String s) {
        return s.startsWith("http://") || s.startsWith("https://");
    }

    /** The remote URL and its cache key, or null when the model is not remote. */
    private String[] remote() {
        if (model instanceof c.b.a.n.n.g_2) {
            c.b.a.n.n.g_2 url = (c.b.a.n.n.g_2) model;
            return new String[]{url.toString(), url.c()};
        }
        String s = model instanceof Uri ? model.toString() : model instanceof String ? (String) model : null;
        if (s != null && isRemote(s)) {
            return new String[]{s, s};
        }
        return null;
    }

    private File localFile() {
        if (model instanceof File) {
            return (File) model;
        }
        if (model instanceof String && !((String) model).contains("://")) {
            return new File((String) model);
        }
        Uri uri = model instanceof Uri ? (Uri) model : model instanceof String ? Uri.parse((String) model) : null;
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        return null;
    }

    private byte[] download(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = glide.http.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return body.bytes();
        }
    }

    /** The remote data from the disk cache, fetched and stored there when missing. */
    private Object remoteData(String[] remote, boolean asFile) throws IOException {
        String key = remote[1] + (options.signature != null ? "|" + options.signature : "");
        boolean useCache = options.diskCacheStrategy.cachesData;
        if (useCache) {
            File cached = glide.diskCache.b(key);
            if (cached != null) {
                return asFile ? cached : readAll(new FileInputStream(cached));
            }
        }
        byte[] data = download(remote[0]);
        if (useCache) {
            File stored = glide.diskCache.c(key, data);
            return asFile ? stored : data;
        }
        return asFile ? tempFile(data) : data;
    }

    private File tempFile(byte[] data) throws IOException {
        File f = File.createTempFile("image", ".tmp", glide.context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }

    private byte[] data() throws IOException {
        if (model instanceof byte[]) {
            return (byte[]) model;
        }
        String[] remote = remote();
        if (remote != null) {
            return (byte[]) remoteData(remote, false);
        }
        File file = localFile();
        if (file != null) {
            return readAll(new FileInputStream(file));
        }
        Uri uri = model instanceof Uri ? (Uri) model : model instanceof String ? Uri.parse((String) model) : null;
        if (uri != null) {
            InputStream in = glide.context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            return readAll(in);
        }
        throw new IOException("Cannot load a " + model.getClass().getName());
    }

    private File fetchFile() throws IOException {
        String[] remote = remote();
        if (remote != null) {
            return (File) remoteData(remote, true);
        }
        File file = localFile();
        if (file != null) {
            if (!file.isFile()) {
                throw new IOException("No file " + file);
            }
            return file;
        }
        return tempFile(data());
    }

    // ---- decoding

    private Bitmap decode() throws IOException {
        Bitmap bitmap;
        if (model instanceof Bitmap) {
            bitmap = (Bitmap) model;
        } else if (model instanceof Integer) {
            bitmap = BitmapFactory.decodeResource(manager.q.getResources(), (Integer) model);
        } else {
            byte[] data = data();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("Not an image: " + model);
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + model);
        }
        bitmap = fit(bitmap);
        if (options.transformation != null) {
            bitmap = options.transformation.a(bitmap, width > 0 ? width : bitmap.getWidth(),
                    height > 0 ? height : bitmap.getHeight());
        }
        if (!options.skipMemoryCache) {
            glide.memoryCache.b(memoryKey(), bitmap);
        }
        return bitmap;
    }

    private int sampleSize(int w, int h) {
        int sample = 1;
        if (width > 0 && height > 0) {
            while (w / (sample * 2) >= width && h / (sample * 2) >= height) {
                sample *= 2;
            }
        } else {
            while (Math.max(w, h) / sample > MAX_SIDE) {
                sample *= 2;
            }
        }
        return sample;
    }

    private Bitmap fit(Bitmap src) {
        if (width <= 0 || height <= 0) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        switch (options.scale) {
            case CENTER_CROP: {
                if (w == width && h == height) {
                    return src;
                }
                float scale = Math.max(width / (float) w, height / (float) h);
                Matrix m = new Matrix();
                m.setScale(scale, scale);
                m.postTranslate((width - w * scale) / 2f, (height - h * scale) / 2f);
                Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
                return out;
            }
            case CENTER_INSIDE:
                if (w <= width && h <= height) {
                    return src;
                }
                return scaled(src, Math.min(width / (float) w, height / (float) h));
            case FIT_CENTER:
                return scaled(src, Math.min(width / (float) w, height / (float) h));
            default:
                return src;
        }
    }

    private static Bitmap scaled(Bitmap src, float scale) {
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        if (w == src.getWidth() && h == src.getHeight()) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, w, h, true);
    }

    // ---- delivering

    private boolean stillWanted() {
        boolean latest = glide.finish(this);
        return latest && !cancelled && !manager.lifecycle.a();
    }

    void deliver(Object result) {
        if (!stillWanted()) {
            return;
        }
        if (listener != null && listener.b(result, model)) {
            return;
        }
        Context context = manager.q;
        Object resource = result;
        if (result instanceof Bitmap && transcodeClass != Bitmap.class) {
            resource = new BitmapDrawable(context.getResources(), (Bitmap) result);
        }
        if (target instanceof ImageView) {
            ImageView view = (ImageView) target;
            if (resource instanceof Bitmap) {
                view.setImageBitmap((Bitmap) resource);
            } else if (resource instanceof Drawable) {
                view.setImageDrawable((Drawable) resource);
            }
        } else if (target instanceof g_2) {
            ((g_2) target).b(resource, null);
        }
    }

    void fail(Exception e) {
        if (!stillWanted()) {
            return;
        }
        Log.w(TAG, "Load failed for " + model + ": " + e);
        if (listener != null && listener.a(e, model)) {
            return;
        }
        Drawable error = drawable(options.errorId);
        if (target instanceof ImageView) {
            if (error != null) {
                ((ImageView) target).setImageDrawable(error);
            }
        } else if (target instanceof g_2) {
            ((g_2) target).d(error);
        }
    }
}
