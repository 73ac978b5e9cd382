// Stand-in for the Umeng analytics tracker that UmengEventManager loads by name: events are dropped.
package c.f.b.c.v;

import android.content.Context;

import java.util.Map;

import app.analytics.EventTracker;

public class b extends EventTracker {
    @Override
    public void trackEvent(Context context, String eventId) {
    }

    @Override
    public void trackEventWithLabel(Context context, String eventId, String label) {
    }

    @Override
    public void trackEventWithLabels(Context context, String eventId, Map<String, String> labels) {
    }
}
