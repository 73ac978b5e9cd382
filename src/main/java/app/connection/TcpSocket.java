/*
 * Wraps a connected SocketChannel as a GroupSession that sends through the shared SendPool and
 * reads on its own thread. handleMessage queues outgoing packets keyed by the peer's IP address,
 * and stop purges those queued packets before closing the socket. ReadThread reads a fixed-size
 * header, then a payload whose length is the header's token, and hands each packet to the listener
 * held in listenerRef. Any read error, short read or oversize length is reported as status 100 and
 * ends the read thread.
 */
package app.connection;

import app.util.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class TcpSocket extends GroupSession {
    public SocketChannel channel;
    public Socket socket;
    public ReadThread readThread;
    public int port;
    /**
     * The peer's IP as text; it is the SendPool key and also what getName returns.
     */
    public String address;

    public TcpSocket(SocketChannel sc, int port) throws IOException {
        channel = sc;
        socket = sc.socket();
        address = socket.getInetAddress().getHostAddress();
        // A zero SO_TIMEOUT means reads block without limit; if the platform refuses zero, a 90 s
        // timeout is used instead.
        if (socket.getSoTimeout() != 0) {
            // Disable the socket timeout
            socket.setSoTimeout(0);
            if (socket.getSoTimeout() != 0) {
                // could not disable it, fall back to 90s
                socket.setSoTimeout(90 * 1000);
            }
        }
        // Raises but never lowers the kernel buffers, keeping them at least 8192 bytes.
        if (socket.getSendBufferSize() < 8192) {
            socket.setSendBufferSize(8192);
        }
        if (socket.getReceiveBufferSize() < 8192) {
            socket.setReceiveBufferSize(8192);
        }
        // Linger of 1 s lets close wait briefly for unsent data instead of returning at once.
        socket.setSoLinger(true, 1);
        socket.setTcpNoDelay(true);
        this.port = port;
    }

    @Override
    public void stop() {
        SendPool pool = SendPool.getInstance();
        String address = this.address;
        // Done under queueLock so no send thread can claim one of this socket's tasks while they
        // are removed.
        synchronized (pool.queueLock) {
            pool.activeAddresses.remove(address);
            Iterator<SendPool.SendTask> it = pool.sendQueue.iterator();
            while (it.hasNext()) {
                SendPool.SendTask t = it.next();
                if (t.address.equals(address)) {
                    it.remove();
                }
            }
        }
        if (channel == null) {
            return;
        }
        Logger.logDebug("DmTcpSocketImpl", "channel is open :" + channel.isOpen());
        Logger.logDebug("DmTcpSocketImpl", "socket is closed :" + socket.isClosed());
        try {
            socket.close();
        } catch (Exception ignored) {
        }
        Logger.logDebug("DmTcpSocketImpl", "channel is open :" + channel.isOpen());
        Logger.logDebug("DmTcpSocketImpl", "socket is closed :" + socket.isClosed());
        // Interrupting clears running, so the read loop stops after its current pass.
        if (readThread != null) {
            // will set flag running to false
            readThread.interrupt();
        }
    }

    @Override
    public void start2() {
        // A new read thread is only made when none exists or the previous one has stopped, so
        // repeated calls don't start duplicate readers.
        if (readThread == null || !readThread.running) {
            readThread = new ReadThread();
            readThread.start();
        }
    }

    @Override
    public void handleMessage(Packet packet) {
        SendPool pool = SendPool.getInstance();
        // With the pool disabled, packets are dropped without error.
        if (!pool.enabled) {
            return;
        }
        SendPool.SendTask task = new SendPool.SendTask();
        task.packet = packet;
        task.address = address;
        task.socket = this;
        synchronized (pool.queueLock) {
            pool.sendQueue.add(task);
            Logger.logDebug("DmTcpSendPool", "do size " + pool.activeAddresses.size());
            // A thread is added only when under the cap, every live thread is busy (active count
            // equals thread count) and this address is not already being sent; for example with
            // one thread busy on A, a task for B starts a second thread, while a task for A just
            // notifies.
            if (pool.connectionCount < SendPool.DEFAULT_MAX_COUNT && pool.activeAddresses.size() == pool.connectionCount && !pool.activeAddresses.contains(task.address)) {
                SendPool.SendThread thread = pool.new SendThread();
                pool.connectionCount++;
                pool.threads.add(thread);
                thread.start();
            } else {
                // Wakes one waiting sender; if all are busy the task waits in the queue.
                pool.queueLock.notify();
            }
        }
    }

    @Override
    public String getName() {
        return address;
    }

    @Override
    public int getType() {
        return port;
    }

    public class ReadThread extends Thread {
        public boolean running;
        public ByteBuffer buffer = ByteBuffer.allocateDirect(Packet.HEADER_SIZE);

        public ReadThread() {
            super("R-T");
        }

        /**
         * Loops until the buffer is full, returning its limit, or -1 as soon as the channel
         * reports end of stream.
         */
        public final int readFully(ByteBuffer buffer) throws IOException {
            while (buffer.hasRemaining()) {
                int n = channel.read(buffer);
                if (n == -1) {
                    return -1;
                }
            }
            return buffer.limit();
        }

        @Override
        public void interrupt() {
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
            while (running) {
                try {
                    buffer.clear();
                    int n = readFully(buffer);
                    // End of stream returns -1 here, which is treated like any short header.
                    if (n != Packet.HEADER_SIZE) {
                        Logger.logDebug("DmTcpSocketImpl", "wish " + Packet.HEADER_SIZE + " read " + n);
                        notifyStatus(100);
                        return;
                    }
                    Packet packet = Packet.fromBuffer(buffer);
                    // token is the payload length; more than 4194304 bytes is taken as a broken
                    // stream rather than allocated.
                    if (packet.token > 4194304) {
                        Logger.logDebug("DmTcpSocketImpl", "packet size is huge, this socket is broken maybe.");
                        notifyStatus(100);
                        return;
                    }

                    if (packet.token > 0) {
                        ByteBuffer b = ByteBuffer.allocate(packet.token);
                        n = readFully(b);
                        if (n != packet.token) {
                            Logger.logDebug("DmTcpSocketImpl", "wish " + packet.token + " read " + n);
                            notifyStatus(100);
                            TcpSocket.this.stop();
                            return;
                        }
                        // The payload array is exposed as is, so the packet carries exactly token
                        // bytes.
                        b.rewind();
                        packet.payload = b.array();
                    }
                    Logger.logDebug("DmTcpSocketImpl", "has packet received");
                    // The listener is weakly held; if it was collected the packet is dropped.
                    WeakReference<GroupSession.Listener> ref = listenerRef;
                    if (ref != null) {
                        GroupSession.Listener listener = ref.get();
                        if (listener != null) {
                            listener.onData(packet);
                        }
                    }
                } catch (Exception e) {
                    Logger.logDebug("DmTcpSocketImpl", "socket read exception " + e);
                    notifyStatus(100);
                    return;
                }
            }
            Logger.logDebug("DmTcpSocketImpl", "read thread exit");
        }
    }
}
