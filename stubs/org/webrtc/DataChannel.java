// Stand-in for WebRTC's DataChannel: an ordered message channel to the paired peer connection's channel of the same label.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    private final String label;
    private volatile Observer observer;
    private volatile State state = State.CONNECTING;
    private volatile DataChannel peer;
    private final AtomicLong buffered = new AtomicLong();
    /** Delivers this channel's sent messages to the peer, one after another. */
    private final ExecutorService delivery = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "datachannel");
        t.setDaemon(true);
        return t;
    });

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    /** Messages that came before an observer was registered. */
    private final java.util.List<Buffer> pending = new java.util.ArrayList<>();

    public void registerObserver(Observer observer) {
        java.util.List<Buffer> early;
        synchronized (pending) {
            this.observer = observer;
            early = new java.util.ArrayList<>(pending);
            pending.clear();
        }
        for (Buffer b : early) {
            observer.onMessage(b);
        }
    }

    private void receive(Buffer b) {
        Observer target;
        synchronized (pending) {
            target = observer;
            if (target == null) {
                pending.add(b);
                return;
            }
        }
        target.onMessage(b);
    }

    public void unregisterObserver() {
        this.observer = null;
    }

    /** Bytes sent but not yet delivered to the peer. */
    public long bufferedAmount() {
        return buffered.get();
    }

    /** Sends the buffer's remaining bytes (copied at once); false when the channel is not open. */
    public boolean send(Buffer buffer) {
        final DataChannel to = peer;
        if (state != State.OPEN || to == null) {
            return false;
        }
        ByteBuffer src = buffer.data.duplicate();
        final ByteBuffer copy = ByteBuffer.allocate(src.remaining());
        copy.put(src).flip();
        final boolean binary = buffer.binary;
        final long size = copy.remaining();
        buffered.addAndGet(size);
        delivery.execute(() -> {
            if (to.state == State.OPEN) {
                to.receive(new Buffer(copy, binary));
            }
            long previous = buffered.getAndAdd(-size);
            Observer own = observer;
            if (own != null) {
                own.onBufferedAmountChange(previous);
            }
        });
        return true;
    }

    void open(DataChannel peer) {
        this.peer = peer;
        setState(State.OPEN);
    }

    private void setState(State s) {
        state = s;
        Observer o = observer;
        if (o != null) {
            o.onStateChange();
        }
    }

    /** Closes this channel and its peer. */
    public void close() {
        if (state == State.CLOSED) {
            return;
        }
        setState(State.CLOSING);
        DataChannel other = peer;
        peer = null;
        setState(State.CLOSED);
        if (other != null) {
            other.peer = null;
            try {
                other.delivery.execute(() -> {
                    if (other.state != State.CLOSED) {
                        other.setState(State.CLOSED);
                    }
                });
            } catch (java.util.concurrent.RejectedExecutionException e) {
                other.state = State.CLOSED;
            }
        }
    }

    /** Frees the channel. */
    public void dispose() {
        observer = null;
        delivery.shutdown();
    }
}
