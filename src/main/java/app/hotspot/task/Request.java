package app.hotspot.task;

import app.transfer.NetworkConfig;
import app.transfer.SendOptions;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Internal service request body.
 */
public class Request {

    /**
     * Shared by every Request; starts at 1 and is atomic, so each instance gets a distinct serial
     * even when built on different threads.
     */
    public static AtomicInteger idCounter = new AtomicInteger(1);
    public Object payload;
    public int priority;
    /**
     * Identity of the request: equals and hashCode use only this, so two requests with the same
     * payload are still different.
     */
    public int serial = idCounter.getAndAdd(1);
    public int state;

    public Request(int i) {
        this.priority = i;
    }

    /**
     * Never returns null; a missing or non-Point payload yields a fresh (0, 0) point that is not
     * stored back.
     */
    public Point getPoint() {
        if (this.payload instanceof Point) {
            return (Point) this.payload;
        }
        return new Point(0, 0);
    }

    /**
     * Unlike getPoint, returns null when the payload is not a NetworkConfig.
     */
    public NetworkConfig getSession() {
        if (this.payload instanceof NetworkConfig) {
            return (NetworkConfig) this.payload;
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof Request) && this.serial == ((Request) obj).serial;
    }

    @Override
    public int hashCode() {
        return this.serial;
    }

    public static class Point {
        public int height;
        public int weight;

        /**
         * The first argument goes to weight and the second to height.
         */
        public Point(int i, int i2) {
            this.weight = i;
            this.height = i2;
        }
    }

    public static class Payload {
        public boolean before;
        public SendOptions listener;
        public String name;

        public Payload(String str, boolean z, SendOptions handler) {
            this.name = str;
            this.before = z;
            this.listener = handler;
        }
    }
}
