/*
 * Runs a small pool of sender threads that drain a shared queue of packets bound for TCP sockets.
 * Producers append SendTasks under queueLock and either start a new SendThread or notify a waiting
 * one. Each thread claims the first queued task whose address is not in activeAddresses, so one
 * address is served by one thread at a time and its packets leave in queue order. Threads write
 * the header and payload outside the lock. A thread exits after about 30 s without work while
 * another remains, so the pool grows to DEFAULT_MAX_COUNT and shrinks back to one.
 */
package app.connection;

import android.os.SystemClock;

import app.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SendPool {
    // 30s
    public static final int DEFAULT_MAX_IDLE_TIME = 30000;
    // max 2 send threads
    public static final int DEFAULT_MAX_COUNT = 2;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built pool.
     */
    public static volatile SendPool instance;
    /**
     * Guarded by queueLock, as are activeAddresses, connectionCount and threads.
     */
    public List<SendTask> sendQueue = new LinkedList<>();
    /**
     * Addresses a thread is currently sending to; a queued task for one of these is skipped until
     * that send finishes.
     */
    public HashSet<String> activeAddresses = new HashSet<>();
    public Object queueLock = new Object();
    /**
     * Number of live SendThreads, raised by TcpSocket.handleMessage and lowered only when an idle
     * thread exits.
     */
    public int connectionCount;
    public List<Thread> threads = new LinkedList<>();
    public boolean enabled = true;

    public static SendPool getInstance() {
        if (instance == null) {
            synchronized (SendPool.class) {
                if (instance == null) {
                    instance = new SendPool();
                }
            }
        }
        return instance;
    }

    /**
     * One packet to write; address is the per-address key used to keep one sender per peer.
     */
    public static class SendTask {
        public TcpSocket socket;
        public Packet packet;
        public String address;
    }

    /**
     * Worker that repeatedly claims one task under queueLock, then writes it outside the lock so
     * other threads can keep claiming.
     */
    public class SendThread extends Thread {
        public boolean running;

        public SendThread() {
            super("W-T");
        }

        @Override
        public void interrupt() {
            // Cleared before interrupting so the loop stops even if the interrupt is swallowed by
            // the wait below.
            running = false;
            super.interrupt();
        }

        @Override
        public void start() {
            running = true;
            super.start();
        }

        @Override
        public void run() {
            long idle = 0;
            SendTask task = null;
            while (running) {
                synchronized (queueLock) {
                    // Releases the address claimed on the previous pass, now that its packet is
                    // written.
                    if (task != null) {
                        activeAddresses.remove(task.address);
                    }
                    Iterator<SendTask> it = sendQueue.iterator();
                    task = null;
                    while (it.hasNext()) {
                        SendTask st = it.next();
                        if (activeAddresses.contains(st.address)) {
                            continue;
                        }
                        // have task to do
                        task = st;
                        it.remove();
                        activeAddresses.add(st.address);
                        break;
                    }
                    if (task == null) {
                        long now = SystemClock.elapsedRealtime();
                        // idle sums time spent waiting with no task; for example after one full
                        // 30000 ms wait idle is 30000 and waitTime is 0.
                        long waitTime = DEFAULT_MAX_IDLE_TIME - idle;
                        try {
                            // idle too long: let surplus threads exit
                            if (waitTime <= 0 && connectionCount > 1) {
                                connectionCount--;
                                threads.remove(this);
                                break;
                            }
                            queueLock.wait(waitTime > 0 ? waitTime : DEFAULT_MAX_IDLE_TIME);
                        } catch (InterruptedException ignored) {
                        }
                        idle += SystemClock.elapsedRealtime() - now;
                    } else {
                        // Any claimed task restarts the idle clock.
                        idle = 0;
                    }
                }
                if (task != null && running) {
                    TcpSocket socket = task.socket;
                    Packet packet = task.packet;
                    try {
                        // The header is serialized into its own HEADER_SIZE buffer and written
                        // until empty, since a channel write may send only part of it.
                        ByteBuffer header = ByteBuffer.allocateDirect(Packet.HEADER_SIZE);
                        packet.putTo(header);
                        header.flip();
                        while (header.hasRemaining()) {
                            socket.channel.write(header);
                        }
                        byte[] payload = packet.payload;
                        if (payload != null) {
                            ByteBuffer body = ByteBuffer.wrap(payload);
                            while (body.hasRemaining()) {
                                socket.channel.write(body);
                            }
                        }
                    } catch (IOException e) {
                        // A failed write is reported on the socket as status 100; the thread keeps
                        // running for other tasks.
                        socket.notifyStatus(100);
                    }
                    Logger.logDebug("DmTcpSendPool", "send packet to " + task.address);
                }
            }
        }
    }

}
