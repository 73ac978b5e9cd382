/*
 * Forwards each non-null broadcast Intent to every listener in EventDispatcher's singleton
 * listeners, in iteration order, through onIntent.
 */
package com.zenbezo.minishare.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import c.f.b.c.event.EventDispatcher;
import c.f.b.c.event.listener.EventListener;

public class DmBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = DmBroadcastReceiver.class.getSimpleName();
    public static DmBroadcastReceiver cachedInstance;
    public static DmBroadcastReceiver instance;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            intent.getAction();
            // A listener that throws stops delivery to the ones after it, since the loop has no
            // catch.
            for (EventListener onIntent : EventDispatcher.getInstance().listeners) {
                onIntent.onIntent(intent);
            }
        }
    }
}
