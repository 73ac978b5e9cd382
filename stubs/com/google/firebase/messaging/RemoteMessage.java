// Stand-in for Firebase's RemoteMessage: a push message with its data map and notification.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    /** The message's extras. */
    public final Bundle o;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.o = bundle;
    }

    /** The data payload: the extras that are not the message's own keys. */
    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : o.keySet()) {
                Object value = o.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    map.put(key, (String) value);
                }
            }
            data = map;
        }
        return data;
    }

    /** The notification part, or null when the message carries none. */
    public Notification s0() {
        if (notification == null && (o.containsKey("gcm.notification.title") || o.containsKey("gcm.notification.body"))) {
            notification = new Notification(o.getString("gcm.notification.title"), o.getString("gcm.notification.body"));
        }
        return notification;
    }

    /** A message's notification: title and body. */
    public static class Notification {
        public final String a;
        public final String b;

        Notification(String title, String body) {
            this.a = title;
            this.b = body;
        }
    }
}
