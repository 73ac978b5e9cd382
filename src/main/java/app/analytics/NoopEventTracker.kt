/*
 * Implements EventTracker with empty bodies, so every tracking call is accepted and dropped; it
 * fits wherever an EventTracker is required.
 */
package app.analytics

import android.content.Context

class NoopEventTracker : EventTracker() {
    override fun trackEvent(context: Context, eventId: String) {
    }

    override fun trackEventWithLabel(
        context: Context,
        eventId: String,
        label: String
    ) {
    }

    override fun trackEventWithLabels(
        context: Context,
        eventId: String,
        labels: Map<String, String>
    ) {
    }
}
