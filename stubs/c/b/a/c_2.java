// Stand-in for the image loader's Glide under its short name: the caches, the worker threads and a request manager per screen.
package c.b.a;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

import c.b.a.n.m.a0.g_2;
import c.b.a.n.m.a0.h_2;

public class c_2 {
    private static volatile c_2 instance;

    final Context context;
    final h_2 memoryCache;
    final c.b.a.n.m.a0.d_2 diskCache;
    final OkHttpClient http = new OkHttpClient();
    final ExecutorService executor;
    private final Map<Object, LoadJob> byTarget = new WeakHashMap<>();
    private final Map<Context, j> managers = new WeakHashMap<>();

    c_2(Context context, d_2 builder) {
        this.context = context;
        this.memoryCache = builder.f != null ? builder.f : new h_2(Runtime.getRuntime().maxMemory() / 8);
        this.diskCache = builder.i != null ? builder.i : new g_2(context, "image_manager_disk_cache", 250L * 1024 * 1024);
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = r -> {
            Thread t = new Thread(r, "image-load-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
        this.executor = Executors.newFixedThreadPool(4, factory);
    }

    /** The one loader, built on first use with the settings of the app's modules. */
    public static c_2 b(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            synchronized (c_2.class) {
                if (instance == null || instance.context != app) {
                    d_2 builder = new d_2();
                    for (c.b.a.p.a module : modules(app)) {
                        module.a(app, builder);
                    }
                    instance = new c_2(app, builder);
                }
            }
        }
        return instance;
    }

    /** The modules that the manifest names: meta-data entries whose value is "GlideModule". */
    private static java.util.List<c.b.a.p.a> modules(Context app) {
        java.util.List<c.b.a.p.a> list = new java.util.ArrayList<>();
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                for (String key : meta.keySet()) {
                    if ("GlideModule".equals(String.valueOf(meta.get(key)))) {
                        list.add((c.b.a.p.a) Class.forName(key).getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot set up the image loader's modules", e);
        }
        return list;
    }

    public static j d(Context context) {
        return b(context).manager(context);
    }

    public static j e(Context context) {
        return b(context).manager(context);
    }

    public static j f(Context context) {
        return b(context).manager(context);
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    synchronized j manager(Context c) {
        Activity activity = activityOf(c);
        Context key = activity != null ? activity : context;
        j manager = managers.get(key);
        if (manager == null) {
            manager = new com.bumptech.glide.RequestManager(this, new c.b.a.o.l(key), new c.b.a.o.p(), key);
            managers.put(key, manager);
        }
        return manager;
    }

    /** Starts a request, taking its target from any earlier request. */
    void start(LoadJob job) {
        synchronized (byTarget) {
            LoadJob previous = byTarget.put(job.target, job);
            if (previous != null) {
                previous.cancelled = true;
                previous.manager.tracker.b(previous);
            }
        }
        job.manager.tracker.a(job);
        Bitmap cached = job.fromMemory();
        if (cached != null && Looper.myLooper() == Looper.getMainLooper()) {
            job.deliver(cached);
            return;
        }
        job.showPlaceholder();
        executor.execute(job);
    }

    /** True while the job is the latest for its target. */
    boolean finish(LoadJob job) {
        job.manager.tracker.b(job);
        synchronized (byTarget) {
            if (byTarget.get(job.target) == job) {
                byTarget.remove(job.target);
                return true;
            }
            return false;
        }
    }
}
