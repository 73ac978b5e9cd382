/*
 * Defines the analytics contract: an event id is tracked alone, with one label, or with a map of
 * labels, each call given a Context.
 */
package app.analytics

import android.content.Context

abstract class EventTracker {
    abstract fun trackEvent(
        context: Context,
        eventId: String
    )

    abstract fun trackEventWithLabel(
        context: Context,
        eventId: String,
        label: String
    )

    abstract fun trackEventWithLabels(
        context: Context,
        eventId: String,
        labels: Map<String, String>
    )
}
