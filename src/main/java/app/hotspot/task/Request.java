/*
 * Describes one command sent to an internal service: a type code, an untyped payload read back
 * through typed getters, and a serial that alone decides equality and hashing. Point, Payload and
 * StopInfo are the payload shapes, and each getter falls back to a default or null when the
 * payload is some other kind.
 */
package app.hotspot.task;

import app.transfer.NetworkConfig;
import app.transfer.SendOptions;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Internal service request body.
 */
public class Request {

    public static AtomicInteger idCounter = new AtomicInteger(1);
    public Object payload;
    public int type;
    /**
     * Taken from the shared counter at construction: the first request gets 1, the next 2, and so
     * on, and getAndAdd keeps two threads from getting the same value.
     */
    public int serial = idCounter.getAndAdd(1);
    public int retries;

    public Request(int i) {
        this.type = i;
    }

    public Point getPoint() {
        if (this.payload instanceof Point) {
            return (Point) this.payload;
        }
        // When the payload is not a Point, a zeroed Point is returned, so callers never get null
        // here.
        return new Point(0, 0);
    }

    public NetworkConfig getSession() {
        if (this.payload instanceof NetworkConfig) {
            return (NetworkConfig) this.payload;
        }
        return null;
    }

    /**
     * The payload of a stop command (type 4); a fresh empty one when the payload is something else.
     */
    public StopInfo getStopInfo() {
        if (this.payload instanceof StopInfo) {
            return (StopInfo) this.payload;
        }
        return new StopInfo(0, 0);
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
         * The first argument is stored as weight and the second as height.
         */
        public Point(int i, int i2) {
            this.weight = i;
            this.height = i2;
        }
    }

    public static class Payload {
        public boolean band5G;
        public SendOptions options;
        public String passphrase;

        public Payload(String str, boolean z, SendOptions handler) {
            this.passphrase = str;
            this.band5G = z;
            this.options = handler;
        }
    }

    /**
     * Which command a stop belongs to (source, its serial; 0 for the current one) and why.
     */
    public static class StopInfo {
        public int source;
        public int reason;

        public StopInfo(int source, int reason) {
            this.source = source;
            this.reason = reason;
        }
    }
}
