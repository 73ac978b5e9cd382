package app.event.report;

import android.content.Context;

import com.zenbezo.minishare.manager.umeng.UmengEventManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Static helpers that queue analytics events in EventQueue or hand them to the Umeng spot proxy;
 * each report method passes zero duration, so the event's interval is measured from the first
 * queued event.
 */
public class EventReporter {
    /** The stats reporter of the process, made on the application's start. */
    public static EventReporter instance;

    public final Context context;
    /** Sends the stats events one after another. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Status code of the last stats report, 0 when it failed. */
    public volatile int lastStatus;

    public EventReporter(Context context) {
        this.context = context;
    }

    public static void reportEvent15(final Context context, String label) {
        EventQueue.addEvent(context, "ZG-100-0015", label, 0);
    }

    public static void reportEvent6(final Context context, String label) {
        EventQueue.addEvent(context, "ZG-100-0006", label, 0);
    }

    public static void reportEvent7(final Context context, String label) {
        EventQueue.addEvent(context, "ZG-100-0007", label, 0);
    }


    /**
     * Goes to the Umeng proxy directly and skips EventQueue and its saved flow entirely.
     */
    public static void recordEvent(final Context context, final String eventId) {
        UmengEventManager.getInstance().getEventSpotProxy().trackEvent(context, eventId);
    }

    public static void recordEventWithLabel(final Context context, final String eventId, final String label) {
        UmengEventManager.getInstance().getEventSpotProxy().trackEventWithLabel(context, eventId, label);
    }
}
