/*
 * Buffers analytics events in memory and persists them as one JSON flow in the event_flow
 * preferences, which is later uploaded through JobStore. addEvent appends to the shared list and,
 * when five events are queued or three seconds have passed since the last save, posts a
 * SaveFlowTask to a background handler thread. saveFlow merges the list into the stored flow's
 * "as" array and empties the list. sendFlow enqueues the stored flow as a job to /v3/action and
 * clears the preference, and the handler thread repeats a save every 15 seconds and an upload
 * every 30 seconds.
 */
package app.event.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.boot.AppContext;
import app.event.job.JobStore;
import app.event.job.NetJob;

import device.identity.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventQueue {
    /**
     * Single adds are locked by the wrapper, but iteration needs an explicit lock on the list, as
     * saveFlow takes.
     */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList());
    /**
     * Loaded lazily by whichever of sendFlow, saveFlow or NetworkFlowTask runs first.
     */
    public static SharedPreferences flowPrefs;
    public static Handler handler;
    /**
     * Set by the first event and used as the time base for events without a duration and as the
     * "ft" field of a new flow.
     */
    public static long firstEventTime;
    public static long lastFlushTime;
    static {
        lastFlushTime = 0;
    }

    public static void sendFlow() {
        if (flowPrefs == null) {
            flowPrefs = AppContext.app.getSharedPreferences(
                    "event_flow", 0);
        }
        String flow = flowPrefs.getString("flow", "");
        if (!TextUtils.isEmpty(flow)) {
            NetJob netJob = new NetJob();
            netJob.action = 0;
            // Mode 1 lets sendJob post the job on any network, not only Wi-Fi. enqueue saves it
            // under a timestamped key, so each flow gets its own row.
            netJob.mode = 1;
            netJob.uri = "/v3/action";
            netJob.body = flow;
            JobStore.getInstance().enqueue(netJob);
            // From here the flow belongs to the job store, and events saved afterwards start a new
            // flow with a fresh header.
            flowPrefs.edit().clear().apply();
        }
    }

    public static void saveFlow(final Context context) {
        if (flowPrefs == null) {
            flowPrefs = context.getSharedPreferences("event_flow", 0);
        }
        String savedFlow = flowPrefs.getString("flow", "");
        try {
            JSONObject flowJson;
            // An existing flow is extended; otherwise a new one starts with a header of language,
            // SDK level, device id and first event time.
            if (!TextUtils.isEmpty(savedFlow)) {
                flowJson = new JSONObject(savedFlow);
            } else {
                flowJson = new JSONObject();
                flowJson.put("lan", Locale.getDefault().getLanguage());
                flowJson.put("os", Build.VERSION.SDK_INT);
                flowJson.put("dev", NetworkUtil.getDeviceId());
                flowJson.put("ft", firstEventTime);
            }
            JSONArray as = null;
            // Stored events are kept and queued ones are appended after them. For example, a flow
            // holding 3 events plus 2 queued ones ends with 5.
            if (flowJson.has("as")) {
                as = flowJson.optJSONArray("as");
                flowJson.remove("as");
            }
            if (as == null) {
                as = new JSONArray();
            }
            // The copy and the clear happen under one lock, so an event added between them cannot
            // be cleared without being saved.
            synchronized (events) {
                for (Event event : events) {
                    as.put(event.toJson());
                }
                events.clear();
            }
            flowJson.put("as", as);
            SharedPreferences.Editor pe = flowPrefs.edit();
            pe.putString("flow", flowJson.toString());
            pe.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void recordEvent(Context context, String eventId) {
        addEvent(context, eventId, null, 0);
    }

    /**
     * A null context is ignored. A zero duration is replaced by the time since the first event: an
     * event 2000 ms after the first gets dt 2000. Only a positive duration adds the "t" timestamp.
     */
    public static void addEvent(final Context context, String eventId, String eventValue, long duration) {
        if (context == null) {
            return;
        }
        if (firstEventTime == 0) {
            firstEventTime = System.currentTimeMillis();
        }
        long interval = duration;
        boolean hasRealInterval = duration != 0;
        if (!hasRealInterval) {
            interval = System.currentTimeMillis() - firstEventTime;
        }
        Event event = new Event(eventId, interval, eventValue, duration > 0);
        Context appContext = context.getApplicationContext();
        synchronized (events) {
            events.add(event);
        }
        // The size is read after the add, so the fifth queued event triggers a save.
        int count = events.size();
        // persist when enough events are queued or the last save is older than 3 seconds
        if (count >= 5 || System.currentTimeMillis() - lastFlushTime > 3000) {
            // Reset before posting, so further events within three seconds add no save unless five
            // or more are queued.
            lastFlushTime = System.currentTimeMillis();
            startHandler();
            EventQueue.handler.post(new SaveFlowTask(appContext));
        }
    }

    /**
     * Starts the handler thread on first use and schedules the first save after 15 seconds and the
     * first upload after 30 seconds.
     */
    public static void startHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("event thread");
            thread.start();
            handler = new EventHandler(thread.getLooper());
            EventQueue.handler.sendEmptyMessageDelayed(111, 15000);
            EventQueue.handler.sendEmptyMessageDelayed(112, 30000);
        }
    }

    public static class Event {
        public String eventId;
        public long duration;
        public String label;
        public boolean includeTime;
        public long timestamp;

        public Event(String eventId, long duration, String label, boolean includeTime) {
            this.eventId = eventId;
            this.duration = duration;
            this.label = label;
            this.includeTime = includeTime;
            // The creation time, sent as "t" only when includeTime is set.
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * A null label is left out, because put removes the key when given null.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("a", this.eventId);
                json.put("dt", this.duration);
                json.put("m", this.label);
                if (this.includeTime) {
                    json.put("t", this.timestamp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    public static class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        // 111: periodic save of queued events, 112: periodic upload of the saved flow
        @Override
        public void handleMessage(Message msg) {
            // Removing pending messages of the same kind before rescheduling keeps a single cycle
            // running for each kind; an empty list skips the save but still reschedules it.
            if (msg.what == 111) {
                if (events.size() > 0) {
                    saveFlow(AppContext.app);
                }
                removeMessages(111);
                sendEmptyMessageDelayed(111, 15000);
            } else if (msg.what == 112) {
                removeMessages(112);
                sendFlow();
                sendEmptyMessageDelayed(112, 30000);
            }
        }
    }
}
