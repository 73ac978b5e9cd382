/*
 * Base for a group session that is started, stopped and fed packets, and that reports status to
 * one listener. NoOpSession implements every abstract method as a no-op returning an empty name
 * and type 0.
 */
package app.connection;

import java.lang.ref.WeakReference;

public abstract class GroupSession {

    public abstract void start2();

    public abstract void stop();

    public abstract void handleMessage(Packet packet);

    public abstract String getName();

    public abstract int getType();

    public interface Listener {

        void onStatus(int status);

        void onData(Packet packet);
    }

    /**
     * Held weakly, so this session does not keep the listener alive; once it is collected, or
     * while this is null, notifyStatus does nothing.
     */
    public WeakReference<Listener> listenerRef;

    public void notifyStatus(int status) {
        if (listenerRef != null) {
            Listener listener = listenerRef.get();
            if (listener != null) {
                listener.onStatus(status);
            }
        }
    }

    public static class NoOpSession extends GroupSession {

        @Override
        public void start2() {

        }

        @Override
        public void stop() {

        }

        @Override
        public void handleMessage(Packet packet) {

        }

        @Override
        public String getName() {
            return "";
        }

        @Override
        public int getType() {
            return 0;
        }
    }
}
