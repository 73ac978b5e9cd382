package app.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.transfer.SdkCore;
import app.wifi.broadcast.BroadcastCenter;
import app.wifi.broadcast.BroadcastListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One receiver for the system broadcasts the link layer follows, each handed on to the
 * BroadcastCenter of its event code: 0 Wi-Fi state, 1 network state, 2 Wi-Fi Direct connection,
 * 3 Bluetooth state, 4 screen on, 5 hotspot (AP) state. The connection manager registers the
 * receiver while the link layer runs.
 */
public class BroadcastHub {
    public static BroadcastHub instance;

    public Context context;
    public boolean registered;
    public Handler handler = new Handler(Looper.getMainLooper());
    public BroadcastCenter wifiStateMonitor = new BroadcastCenter(0);
    public BroadcastCenter networkStateMonitor = new BroadcastCenter(1);
    public BroadcastCenter p2pConnectionMonitor = new BroadcastCenter(2);
    public BroadcastCenter bluetoothMonitor = new BroadcastCenter(3);
    public BroadcastCenter screenMonitor = new BroadcastCenter(4, false);
    public BroadcastCenter apStateMonitor = new BroadcastCenter(5);

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastCenter center = centerFor(intent.getAction());
            if (center != null) {
                center.broadcast(intent);
            }
        }
    };

    public BroadcastHub(Context context) {
        this.context = context;
    }

    public static synchronized BroadcastHub getInstance() {
        if (instance == null) {
            instance = new BroadcastHub(SdkCore.appContext);
        }
        return instance;
    }

    public BroadcastCenter centerFor(String action) {
        if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
            return wifiStateMonitor;
        } else if ("android.net.wifi.STATE_CHANGE".equals(action)) {
            return networkStateMonitor;
        } else if ("android.net.wifi.p2p.CONNECTION_STATE_CHANGE".equals(action)) {
            return p2pConnectionMonitor;
        } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
            return bluetoothMonitor;
        } else if ("android.intent.action.SCREEN_ON".equals(action)) {
            return screenMonitor;
        } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
            return apStateMonitor;
        }
        return null;
    }

    public BroadcastCenter centerFor(int event) {
        switch (event) {
            case 0:
                return wifiStateMonitor;
            case 1:
                return networkStateMonitor;
            case 2:
                return p2pConnectionMonitor;
            case 3:
                return bluetoothMonitor;
            case 4:
                return screenMonitor;
            case 5:
                return apStateMonitor;
            default:
                return null;
        }
    }

    public void register(BroadcastListener listener, EventRequest request) {
        for (int event : request.events) {
            BroadcastCenter center = centerFor(event);
            if (center != null) {
                center.register(handler, listener);
            }
        }
    }

    public void unregister(BroadcastListener listener) {
        for (int event = 0; event <= 5; event++) {
            centerFor(event).unregister(listener);
        }
    }

    /** The event codes that one listener registers for. */
    public static class EventRequest {
        public List<Integer> events = new ArrayList<>();

        public void addEvent(int event) {
            events.add(event);
        }
    }
}
