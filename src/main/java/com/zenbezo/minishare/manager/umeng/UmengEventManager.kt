/*
 * Picks one EventTracker implementation by loading a class by name and hands callers a delegate
 * that forwards every tracking call to it. Building the delegate reads the lazy lookup, so the
 * class is loaded and instantiated only when getEventSpotProxy is first called.
 */
package com.zenbezo.minishare.manager.umeng

import android.content.Context
import app.analytics.EventTracker

class UmengEventManager {
    companion object {
        @JvmStatic
        val instance: UmengEventManager = UmengEventManager()
    }

    // 根据渠道加载对应的统计实现
    private val eventSpotLazy = lazy {
        var c: Class<*>? = null

        //==========================================================Zapyago==========================================================
        if ("zapyago" == "zapyago") {
            // The two literals being compared are equal, so this branch always runs and sets c.
            c = Class.forName("c.f.b.c.v.b")
        }
        //==========================================================MiniShareGo==========================================================
        if ("zapyago" == "minishare") {
            // These literals differ, so as written this branch never runs and c keeps the class
            // chosen above.
            c = Class.forName("com.zenbezo.minishare.manager.umeng.MiniShareGoEventSpot")
        }

        // If no branch set c, this yields null and the cast passes that null through.
        c?.newInstance() as EventTracker?
    }

    private val eventSpotProxyLazy = lazy { EventSpotDelegate() }

    fun getEventSpotProxy(): EventTracker = eventSpotProxyLazy.value

    // 将事件转发给实际的统计实现
    inner class EventSpotDelegate : EventTracker() {

        /**
         * Resolved once, when the delegate is built. The non-null cast requires the lazy lookup to
         * have produced an instance.
         */
        val spot: EventTracker = eventSpotLazy.value as EventTracker

        override fun trackEvent(context: Context, eventId: String) {
            spot.trackEvent(context, eventId)
        }

        override fun trackEventWithLabel(context: Context, eventId: String, label: String) {
            spot.trackEventWithLabel(context, eventId, label)
        }

        override fun trackEventWithLabels(context: Context,
                                          eventId: String,
                                          labels: Map<String, String>) {
            spot.trackEventWithLabels(context, eventId, labels)
        }
    }
}
