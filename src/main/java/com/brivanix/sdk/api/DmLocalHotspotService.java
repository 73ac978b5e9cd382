package com.brivanix.sdk.api;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.transfer.SdkCore;

/**
 * Holds the local-only hotspot (Android 8 and later) while a group runs. A start asks WifiManager
 * for the hotspot and broadcasts "local_host_action" with its ssid and pwd, or with an error; an
 * intent with flag 1 closes the reservation.
 */
@TargetApi(26)
public class DmLocalHotspotService extends Service {
    public static WifiManager.LocalOnlyHotspotReservation reservation;

    public static void startHotspot() {
        Context context = SdkCore.appContext;
        Intent intent = new Intent(context, DmLocalHotspotService.class);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("flag", 0) == 1) {
            closeReservation();
            stopSelf();
            return START_NOT_STICKY;
        }
        if (reservation != null) {
            sendResult(reservation, 0);
            return START_NOT_STICKY;
        }
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                @Override
                public void onStarted(WifiManager.LocalOnlyHotspotReservation started) {
                    reservation = started;
                    sendResult(started, 0);
                }

                @Override
                public void onStopped() {
                    reservation = null;
                }

                @Override
                public void onFailed(int reason) {
                    sendResult(null, reason == 0 ? -1 : reason);
                }
            }, new Handler(Looper.getMainLooper()));
        } catch (Exception e) {
            sendResult(null, -1);
        }
        return START_NOT_STICKY;
    }

    public static void closeReservation() {
        if (reservation != null) {
            reservation.close();
            reservation = null;
        }
    }

    public final void sendResult(WifiManager.LocalOnlyHotspotReservation started, int error) {
        Intent result = new Intent("local_host_action");
        result.setPackage(getPackageName());
        result.putExtra("error", error);
        if (started != null) {
            String ssid = null;
            String pwd = null;
            if (Build.VERSION.SDK_INT >= 30 && started.getSoftApConfiguration() != null) {
                SoftApConfiguration config = started.getSoftApConfiguration();
                ssid = config.getSsid();
                pwd = config.getPassphrase();
            } else if (started.getWifiConfiguration() != null) {
                WifiConfiguration config = started.getWifiConfiguration();
                ssid = config.SSID;
                pwd = config.preSharedKey;
            }
            result.putExtra("ssid", ssid);
            result.putExtra("pwd", pwd);
        }
        sendBroadcast(result);
    }
}
