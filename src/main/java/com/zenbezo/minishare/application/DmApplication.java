/*
 * Application subclass that wires global state at startup. attachBaseContext installs MultiDex;
 * onCreate publishes this instance into static holders, optionally enables file logging, chains a
 * crash handler, creates a notification channel on API 26+, registers an OkHttp JSON POST sender,
 * stores stats config and queues an activation event, starts ads and WebRTC, then replaces the
 * shared HTTP client. getResources switches to localized resources once onCreate has set
 * AppContext.context.
 */
package com.zenbezo.minishare.application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;

import androidx.core.app.NotificationCompat;
import androidx.multidex.MultiDex;

import app.prefs.DownloadPrefs;
import app.boot.AdInitListener;
import app.boot.AppContext;
import app.context.AppState;
import app.localization.LocalizedResourceManager;
import c.app.main.service.network.ClientDefaults;
import c.app.main.service.network.ClientHolder;
import app.crash.CrashHandler;
import app.crash.Logger;
import app.holder.AppHolder;
import app.holder.RequestSender;
import c.sdk.stats.core.config.ConfigStore;
import app.event.report.EventReporter;
import c.sdk.stats.core.event.ReportEvent;
import c.sdk.stats.core.event.ReportTask;
import app.transfer.SdkCore;

import com.brivanix.zapyago.R;
import com.google.android.gms.ads.MobileAds;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;

public class DmApplication extends Application {
    public static final int NONE = 0;

    // runs before onCreate
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate touches classes that may sit in
        // secondary dex files.
        MultiDex.install(base);
    }

    @Override
    public Resources getResources() {
        // AppContext.context is only assigned in onCreate, so lookups during attachBaseContext and
        // earlier get the platform resources unchanged.
        if (AppContext.context == null) {
            // if app is not initialized yet, we just return super
            return super.getResources();
        }
        LocalizedResourceManager manager = LocalizedResourceManager.getInstance();
        Resources resources = super.getResources();
        // Double-checked locking: the re-check under the manager's lock keeps a thread that waited
        // from initializing again after another thread already did.
        if (manager.resources == null) {
            synchronized (manager) {
                if (manager.resources == null) {
                    manager.initResources(resources);
                }
            }
        }
        return manager.resources;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These are set first because getResources and the stats config below read
        // AppContext.context.
        AppContext.context = this;
        AppContext.app = this;
        AppContext.appContext = this;
        AppState.context = this;
        DownloadPrefs prefs = DownloadPrefs.getInstance();
        // File logging stays off unless the stored key_log_enabled flag is true; the default is
        // false.
        if (prefs.prefs.getBoolean("key_log_enabled", false)) {
            Logger.config.level = 3;
            Logger.init(getExternalFilesDir("../Log/v2.7"));
        }
        final int sdkVersion = Build.VERSION.SDK_INT;
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        SdkCore.init(this);
        CrashHandler crashHandler = CrashHandler.INSTANCE;
        // The previous default handler is saved on the crash handler before being replaced, or it
        // could no longer be reached.
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // NotificationChannel exists only from API 26; below that no channel is made and
        // SdkCore.notification is not assigned here.
        if (sdkVersion >= Build.VERSION_CODES.O) {
            String id = "localhot";
            String name = "localhot";
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            // The builder reuses the channel id so the notification goes to the channel just
            // registered.
            SdkCore.notification = new NotificationCompat.Builder(this, id)
                    .setSmallIcon(R.drawable.status_bar_small_icon)
                    .setContentTitle(getString(com.qiniu.android.R.string.app_name))
                    .setContentText(getString(R.string.group_running))
                    .build();
        }
        AppHolder holder = AppHolder.getInstance();
        Context context = AppContext.context;
        RequestSender requestSender = new RequestSender() {
            @Override
            public int send(String url, Map<String, String> headers, JSONObject body) {
                // Each send derives a client from the holder's current client, sharing its
                // connection pool and dispatcher, with 10 s (10000 ms) read, write and connect
                // timeouts.
                OkHttpClient baseClient = ClientHolder.getInstance().client;
                OkHttpClient.Builder clientBuilder = baseClient.newBuilder();
                TimeUnit unit = TimeUnit.MILLISECONDS;
                clientBuilder.readTimeout(10000L, unit);
                clientBuilder.writeTimeout(10000L, unit);
                clientBuilder.connectTimeout(10000L, unit);
                OkHttpClient client = clientBuilder.build();

                RequestBody requestBody = RequestBody.create(body.toString(), MediaType.parse("application/json;charset=UTF-8"));
                Headers.Builder headersBuilder = new Headers.Builder();
                for (String key : headers.keySet()) {
                    headersBuilder.add(key, headers.get(key));
                }
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                // the request gets its own copy of the header names and values
                requestBuilder.headers(headersBuilder.build());
                requestBuilder.method("POST", requestBody);
                Request request = requestBuilder.build();

                int code;
                try {
                    // execute is synchronous and blocks the calling thread until a response
                    // arrives or a timeout fires.
                    Response response = client.newCall(request).execute();
                    String bodyText = "response.body:" + response.body();
                    code = response.code();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any IOException, such as a timeout or refused connection, yields 0, which no
                    // real HTTP status has.
                    code = 0;
                }
                return code;
            }
        };
        // stores the app key and the channel for the stats SDK
        ConfigStore.enabled = false;
        // Each block writes one key; a null context skips it, and any exception is swallowed so
        // startup goes on.
        synchronized (ConfigStore.class) {
            if (context != null) {
                ConfigStore.context = context;
                try {
                    SharedPreferences sharedPreferences = context.getApplicationContext()
                            .getSharedPreferences("z_plus_common_config", 0);
                    if (sharedPreferences != null) {
                        sharedPreferences.edit().putString("appkey", "YOUR_APP_KEY").commit();
                    }
                } catch (Exception e) {
                }
            }
        }
        // A second locked pass writes the channel into the same preferences file, leaving the
        // appkey in place.
        synchronized (ConfigStore.class) {
            if (context != null) {
                ConfigStore.context = context;
                try {
                    SharedPreferences sharedPreferences = context.getApplicationContext()
                            .getSharedPreferences("z_plus_common_config", 0);
                    if (sharedPreferences != null) {
                        sharedPreferences.edit().putString("channel", "zapya").commit();
                    }
                } catch (Exception e) {
                }
            }
        }
        // Lazy singleton; it is built with ConfigStore.context as set above.
        if (EventReporter.instance == null) {
            synchronized (EventReporter.class) {
                if (EventReporter.instance == null) {
                    EventReporter.instance = new EventReporter(ConfigStore.context);
                }
            }
        }
        EventReporter reporter = EventReporter.instance;
        // The timestamp uses the default locale and time zone, date then 24-hour time to the
        // second; the device string is the model, a pipe, then the release.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        String device = Build.MODEL + " | Android " + Build.VERSION.RELEASE;
        ReportEvent event = new ReportEvent("Activated", time, device);
        // The event goes to the reporter's executor instead of being sent inline.
        reporter.executor.execute(new ReportTask(reporter, event));
        holder.requestSender = requestSender;

        MobileAds.initialize(this, AdInitListener.INSTANCE);
        // PeerConnectionFactory.initialize must precede any factory creation; it runs on its own
        // thread so onCreate does not wait.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                PeerConnectionFactory.initialize(
                        PeerConnectionFactory.InitializationOptions.builder(DmApplication.this.getApplicationContext())
                                .setEnableInternalTracer(true)
                                .createInitializationOptions());
                Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO);

            }
        });
        // Sends read the holder's client at call time, so those after this use the client built
        // from the default builder.
        OkHttpClient.Builder builder2 = ClientDefaults.builder;
        ClientHolder.setClient(builder2.build());
    }

    public DmApplication() {
        super();
    }
}
