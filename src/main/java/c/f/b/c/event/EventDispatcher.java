/*
 * Process-wide broadcaster that passes each notify call to every registered EventListener in
 * registration order. The listeners sit in a ConcurrentLinkedQueue, so they can be added or
 * removed from other threads, or from inside a callback, without breaking a running loop. Such a
 * change may or may not be seen by that loop. Null listeners are ignored on add and remove. Adding
 * the same listener twice makes it receive every event twice.
 */
package c.f.b.c.event;

import c.f.b.c.event.listener.EventListener;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class EventDispatcher {

    public static EventDispatcher instance;
    public ConcurrentLinkedQueue<EventListener> listeners = new ConcurrentLinkedQueue<>();

    /**
     * Double-checked creation under the class lock yields a single dispatcher.
     */
    public static EventDispatcher getInstance() {
        if (instance == null) {
            synchronized (EventDispatcher.class) {
                if (instance == null) {
                    instance = new EventDispatcher();
                }
            }
        }
        return instance;
    }


    public void addListener(EventListener eventListener) {
        if (eventListener != null) {
            listeners.add(eventListener);
        }
    }

    public void removeListener(EventListener eventListener) {
        if (eventListener != null) {
            listeners.remove(eventListener);
        }
    }

    public void notifyStateChanged(int state) {
        for (EventListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    public void notifyDataChanged(int event, Object param) {
        for (EventListener listener : listeners) {
            listener.onDataChanged(event, param);
        }
    }

    public void notifyResult(long event, boolean succeed, JSONObject params) {
        for (EventListener listener : listeners) {
            listener.onResult(event, succeed, params);
        }
    }

    public void notifyProgress(long event, String progress, boolean current) {
        for (EventListener listener : listeners) {
            listener.onProgressText(event, progress, current);
        }
    }

    public void notifyMessage(int event, Object message) {
        for (EventListener listener : listeners) {
            listener.onMessage(event, message);
        }
    }

}
