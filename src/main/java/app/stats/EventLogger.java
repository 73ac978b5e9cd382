package app.stats;

import android.content.Context;

import com.zenbezo.minishare.manager.umeng.UmengEventManager;

/**
 * Logs a labelled analytics event through the app's event tracker.
 */
public class EventLogger {

    public static void onEvent(Context context, String eventId, String label) {
        UmengEventManager.getInstance().getEventSpotProxy().trackEventWithLabel(context, eventId, label);
    }

    public static void logEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }
}
