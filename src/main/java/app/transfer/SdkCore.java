/*
 * Process-wide engine entry point: static fields set before first use configure a lazily built
 * singleton that owns a DmConnectionManager. The constructor copies the group name, port, device
 * profile, session id and pending token into the manager, aligns its Wi-Fi lock and posts
 * readyCallback. Later calls queue messages for the manager, send JSON to peers through the
 * current connection state, and register listeners. init must run before getInstance, since the
 * constructor and DeviceInfo read appContext.
 */
package app.transfer;

import android.app.Notification;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.connection.ClientDispatcher;
import app.connection.DmConnectionManager;
import app.connection.DeviceHolder;
import app.connection.SignalLock;
import app.connection.WakeLockHolder;
import app.hotspot.task.Request;
import app.text.StringUtils2;
import app.util.Logger;

import com.brivanix.sdk.api.DmConnectionState;

import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main entry point for the SDK engine.
 * Singleton; use {@link #getInstance()} to access.
 */
public class SdkCore {
    public static Context appContext;
    public static String displayName;
    public static String groupName;
    public static int port;
    public static DeviceInfo deviceInfo;
    /**
     * Defaults to "Time" followed by the class-load time in milliseconds; DeviceInfo and the
     * constructor use it as the device's imei.
     */
    public static String sessionId = StringUtils2.newBuilder("Time").append(System.currentTimeMillis()).toString();
    public static Notification notification;
    public static String pendingToken;
    /**
     * The signed-in account's user id and zid, stored on each received row; null until sign-in.
     */
    public static String uid;
    public static String zid;
    /**
     * Declared volatile so the double-checked locking in getInstance never sees a half-built
     * instance.
     */
    public static volatile SdkCore instance;
    public static boolean debugEnabled = true;
    /** While set, queued reports (network jobs) are kept instead of sent. */
    public static boolean reportingDisabled;
    public static WifiManager wifiManager;
    public static Runnable readyCallback;

    public DmConnectionManager engine;

    public SdkCore() {
        this.engine = new DmConnectionManager();
        DeviceHolder.localDevice.peerId = groupName;
        DeviceHolder.localDevice.httpPort = port;

        // Make sure the holder owns a Wi-Fi lock and bring it in line with the holder's state
        WakeLockHolder holder = engine.monitor;
        // Under the holder's monitor, a WakeLockImpl is created when none is set, then acquired or
        // released to match holder.enabled.
        synchronized (holder) {
            WakeLockController current = holder.lock;
            if (current == null || !(current instanceof WakeLockHolder.WakeLockImpl)) {
                if (current != null) {
                    ((WakeLockHolder.WakeLockImpl) current).release();
                }
                holder.lock = holder.new WakeLockImpl(appContext);
            }
            if (holder.enabled) {
                ((WakeLockHolder.WakeLockImpl) holder.lock).acquire();
            } else {
                ((WakeLockHolder.WakeLockImpl) holder.lock).release();
            }
        }
        // A preset deviceInfo becomes the local profile and goes to the WLAN service; otherwise
        // DeviceHolder's existing profile is kept, and it must be non-null for the imei step.
        DeviceInfo info = deviceInfo;
        if (info != null) {
            DeviceHolder.localDevice.profile = info;
            engine.wlanService.setLocalDevice(info);
        }
        DeviceInfo local = DeviceHolder.localDevice.profile;
        if (!TextUtils.isEmpty(sessionId)) {
            local.imei = sessionId;
        }

        if (pendingToken != null) {
            engine.initFingerprint(pendingToken);
        }
        // Posted to the engine handler rather than run inline, so it runs on the handler's thread
        // and not inside this constructor.
        Runnable callback = readyCallback;
        if (callback != null) {
            engine.handler.post(callback);
        }
    }

    /**
     * Does not create the engine; before getInstance it reports STATE_IDLE.
     */
    public static DmConnectionState getState() {
        SdkCore core = instance;
        return core != null ? core.engine.stateMachine.connectionState : DmConnectionState.STATE_IDLE;
    }

    public static SdkCore getInstance() {
        if (instance == null) {
            synchronized (SdkCore.class) {
                if (instance == null) {
                    instance = new SdkCore();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the state up to three times, so a change in between can be missed.
     */
    public static boolean isStarted() {
        return getState() == DmConnectionState.STATE_WLAN_START
            || getState() == DmConnectionState.STATE_WIFI_START
            || getState() == DmConnectionState.STATE_P2P_START;
    }

    public static boolean isReportingDisabled() {
        return reportingDisabled;
    }

    public static boolean isWifiJoined() {
        return getState() == DmConnectionState.STATE_WIFI_JOIN;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Enabling sets up the log writer's single-thread executor once and switches the writer on;
     * disabling only clears the flag.
     */
    public static void setDebug(boolean enabled) {
        debugEnabled = enabled;
        if (enabled) {
            Logger.LogWriter logger = Logger.writer;
            if (debugEnabled) {
                if (logger.executor == null) {
                    logger.executor = Executors.newSingleThreadExecutor();
                }
                logger.enabled = true;
            }
        }
    }

    /**
     * Signals the pending SignalLock only when requestId equals its count, checked under
     * stateLock; stale ids are ignored.
     */
    public void notifyTimeout(int requestId) {
        DmConnectionManager mgr = engine;
        synchronized (mgr.stateLock) {
            SignalLock lock = mgr.pendingRequest;
            if (lock != null) {
                if (requestId == lock.count) {
                    lock.signal();
                }
            }
        }
    }

    public void stopScan() {
        DmConnectionManager mgr = engine;
        mgr.wifiSettings.enabled = false;
        mgr.postMessage(2009, null);
    }

    /**
     * Requests a shutdown with false first unless one is already pending, then queues the command
     * as message 2002.
     */
    public void submitCommand(ControlCommand command) {
        DmConnectionManager mgr = engine;
        if (!mgr.shutdownRequested) {
            mgr.requestShutdown(false);
        }
        mgr.postMessage(2002, command);
    }

    public void refresh() {
        engine.stopGroup(0, 0);
    }

    /**
     * Like stopScan, but requests a shutdown with true and re-enables scanning without the long
     * interval before posting 2009.
     */
    @Deprecated
    public void resumeScan() {
        DmConnectionManager mgr = engine;
        if (!mgr.shutdownRequested) {
            mgr.requestShutdown(true);
        }
        mgr.wifiSettings.enabled = true;
        mgr.wifiSettings.longInterval = false;
        mgr.postMessage(2009, null);
    }

    /**
     * Mutates the caller's options, setting type 1, then wraps them in a type-3 command with no
     * target.
     */
    public ControlCommand createConnectCommand(SendOptions options) {
        ControlCommand cmd = new ControlCommand(3);
        options.type = 1;
        cmd.payload = new Request.Payload(null, false, options);
        return cmd;
    }

    public ControlCommand createSendCommand(String target, boolean flag, SendOptions options) {
        ControlCommand cmd = new ControlCommand(0);
        cmd.payload = new Request.Payload(target, flag, options);
        return cmd;
    }

    /**
     * Does nothing when deviceId matches no peer; otherwise wraps the object in a one-way MESSAGE
     * to the peer's IP and passes the wire text to the current state's onPair.
     */
    public void sendMessage(JSONObject message, String deviceId) {
        DmConnectionManager mgr = engine;
        Peer peer = mgr.clients.findByAddress(deviceId);
        if (peer != null) {
            ProtocolMessage msg = new ProtocolMessage("MESSAGE", peer.ipAddress,
                DeviceHolder.getLocalName());
            msg.subject = "oneway-object";
            msg.addItem(message);
            mgr.stateMachine.currentState.onPair(msg.toWireString(), peer.ipAddress);
        }
    }

    /**
     * As sendMessage, but an INVITE with subject file-url; items go in only when the message is
     * valid, and a JSON error keeps those already added.
     */
    public void sendFiles(JSONArray files, String deviceId) {
        DmConnectionManager mgr = engine;
        Peer peer = mgr.clients.findByAddress(deviceId);
        if (peer != null) {
            ProtocolMessage msg = new ProtocolMessage("INVITE", peer.ipAddress,
                DeviceHolder.getLocalName());
            msg.subject = "file-url";
            if (msg.valid) {
                try {
                    for (int i = 0; i < files.length(); i++) {
                        msg.addItem(files.getJSONObject(i));
                    }
                } catch (JSONException e) {}
            }
            mgr.stateMachine.currentState.onPair(msg.toWireString(), peer.ipAddress);
        }
    }

    public Peer getPeer(String displayName) {
        return engine.clients.findByAddress(displayName);
    }

    public List<Peer> getPeers() {
        return engine.clients.getUsers();
    }

    /**
     * A listener that is already registered is skipped, so it is not notified twice.
     */
    public void addListener(ConnectionListener listener) {
        ClientDispatcher dispatcher = engine.listeners;
        if (!dispatcher.listeners.contains(listener)) {
            dispatcher.listeners.add(listener);
        }
    }

    public void removeListener(ConnectionListener listener) {
        engine.listeners.listeners.remove(listener);
    }

    /** Whether Wi-Fi Direct can be used: the P2P manager and its channel are there. */
    public boolean isRunning() {
        return engine.wifiController.isReady();
    }
}
