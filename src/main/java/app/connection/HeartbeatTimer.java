/*
 * Drives a periodic heartbeat on the given looper using message what 5000, and has two modes. In
 * fast mode it counts misses per session for the target id; on the host, a session that reaches
 * four misses gets code 101 and is closed. Otherwise, on a client, each tick sends a
 * ClientHeartBeat packet to the host until the timer's own miss count reaches maxMiss. At that
 * point it reports 101 and closes the session whose id equals the owner's count. The owner must be
 * a StarGroup, since both paths cast to it.
 */
package app.connection;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.transfer.Peer;
import app.transfer.SdkCore;
import app.util.Logger;
import app.util.SystemProperties;
import app.text.StringUtils2;

import com.brivanix.sdk.core.DmMessageActor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatTimer implements Handler.Callback {

    public Handler handler;
    public boolean running;
    public int missCount;
    public int maxMiss;
    public int targetId;
    public int intervalMs;
    public boolean fastMode;
    public SocketGroup clientGroup;
    public HeartbeatOwner owner;

    public void start(boolean fastMode, int targetId) {
        this.fastMode = fastMode;
        this.missCount = 0;
        this.maxMiss = 4;
        this.running = true;
        // Removing pending ticks first keeps a repeated start from running two chains at once.
        handler.removeMessages(5000);

        if (this.fastMode) {
            handler.sendEmptyMessageDelayed(5000, 10000L);
        } else {
            handler.sendEmptyMessageDelayed(5000, this.intervalMs);
        }
        this.targetId = targetId;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (!this.running) {
            // Returning without rescheduling ends the chain, so clearing running stops the timer
            // at its next tick.
            return true;
        }
        if (this.fastMode) {
            handler.sendEmptyMessageDelayed(5000, 10000L);
            // Iterating a copy lets close() change the group's connection list without breaking
            // this loop.
            for (ClientSession session : new ArrayList<>(clientGroup.connections)) {
                if (session.id == targetId) {
                    session.missCount++;
                    if (session.missCount >= 4) {
                        StarGroup group = (StarGroup) owner;
                        if (group.isHost && session.id == group.count) {
                            if (SdkCore.debugEnabled) {
                                Logger.logDebug("StarGroup", StringUtils2.newBuilder("heart beat miss ").append(session.getStateName()).toString());
                            }
                            session.notifyCode(101);
                            session.close();
                        }
                    }
                }
            }
        } else {
            handler.sendEmptyMessageDelayed(5000, this.intervalMs);
            this.missCount++;
            // Only start() resets missCount in this class. With maxMiss 4, the fourth tick closes
            // the session: at the default 10000 ms interval that is about 40 s after start, after
            // three heartbeats have been sent.
            if (this.missCount >= this.maxMiss) {
                StarGroup o = (StarGroup) this.owner;
                if (!o.isHost) {
                    SocketGroup group = o.connections;
                    for (ClientSession session : new ArrayList<>(group.connections)) {
                        if (session.id == o.count) {
                            session.notifyCode(101);
                            session.close();
                        }
                    }
                }
            } else  {
                StarGroup o = (StarGroup) this.owner;
                if (!o.isHost) {
                    try {
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("StarGroup", "do client heart beat");
                        }
                        Peer localDevice = DeviceHolder.localDevice;
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("command", "ClientHeartBeat");
                        jSONObject.put("maxMissHeartBeat", 4);
                        jSONObject.put("commandContent", localDevice.toJson());
                        // A JSON failure skips this tick's heartbeat, but the miss count has
                        // already advanced.
                        Packet info = DmMessageActor.buildPacket(10, jSONObject.toString(), null);
                        o.connections.sendTo(info, o.hostIp);
                    } catch (JSONException e) {
                    }
                }
            }
        }
        return true;
    }

    public interface HeartbeatOwner {}

    public HeartbeatTimer(SocketGroup clientGroup, Looper looper, HeartbeatOwner owner) {
        this.intervalMs = 10000;
        this.targetId = -1;
        this.handler = new Handler(looper, this);
        this.owner = owner;
        this.clientGroup = clientGroup;
        this.intervalMs = 10000;
        // The interval drops to 3000 ms when a particular system property is set and the API level
        // is 28 or later; fast mode always uses 10000 ms.
        if (!TextUtils.isEmpty(SystemProperties.getProperty("ro.miui.ui.version.name")) && Build.VERSION.SDK_INT >= 28) {
            this.intervalMs = 3000;
        }
    }
}
