/*
 * Models one message of the binary link protocol: a fixed 24-byte header (1+1+4+4+4+1+4+1+4),
 * optionally followed by the payload. readFrom and writeTo carry a whole packet over data streams
 * in big-endian order, while putTo and fromBuffer handle only the header in a ByteBuffer. The
 * sender's IPv4 address travels as one int, converted by setIp and getIpString.
 */
package app.connection;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Packet {

    // magic (1) + type (1) + seqNo (4) + payloadSize (4) + ip (4) + ttl (1) + timeout (4) + priority (1) + timestamp (4)
    public static int HEADER_SIZE = 1 + 1 + 4 + 4 + 4 + 1 + 4 + 1 + 4;

    public int token;
    public int seqNo;
    public int type;
    public int ip;
    public int ttl;
    public int timeout;
    public int priority;
    public int timestamp;
    public byte[] payload;

    public static Packet readFrom(DataInputStream stream) throws Exception {
        // The leading magic byte is read to stay aligned and then dropped; writers always send 0.
        byte magic = stream.readByte();
        byte type = stream.readByte();
        int seqNo = stream.readInt();
        int payloadSize = stream.readInt();
        int ip = stream.readInt();
        byte ttl = stream.readByte();
        int timeout = stream.readInt();
        byte priority = stream.readByte();
        int timestamp = stream.readInt();
        Packet packet = new Packet(type, seqNo, null);
        packet.ip = ip;
        // Masking keeps ttl in 0..255, so a wire byte 0xFF becomes 255 rather than -1; priority
        // keeps its sign.
        packet.ttl = ttl & 0xff;
        packet.timeout = timeout;
        packet.priority = priority;
        packet.timestamp = timestamp;
        packet.payload = readPayload(stream, payloadSize);
        return packet;
    }

    private static byte[] readPayload(DataInputStream stream, int size) throws IOException {
        // A negative size is rejected before any allocation; a size of 0 yields an empty array.
        if (size < 0) {
            throw new IOException("Invalid payload size: " + size);
        }
        // The payload is read in chunks of at most 8192 bytes instead of one buffer sized from the
        // header: a size of 20000 reads 8192, 8192 and then 3616.
        int chunkSize = Math.min(size, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = size;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            // readFully throws EOFException if the stream ends before n bytes arrive, so a
            // truncated packet fails instead of coming back short.
            stream.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * 解析Packet
     */
    public static Packet fromBuffer(ByteBuffer buffer) throws Exception {
        // The rewind below makes parsing start at byte 0 whatever the buffer's position; only the
        // header is read, and payload stays null.
        Packet p = new Packet(0, 0, null);
        ((Buffer) buffer).rewind();
        byte magic = buffer.get();
        byte type = buffer.get();
        int seqNo = buffer.getInt();
        int token = buffer.getInt();
        int ip = buffer.getInt();
        byte ttl = buffer.get();
        int timeout = buffer.getInt();
        byte priority = buffer.get();
        int timestamp = buffer.getInt();
        p.type = type;
        p.seqNo = seqNo;
        p.token = token;
        p.ip = ip;
        p.ttl = ttl & 0xff;
        p.timeout = timeout;
        p.priority = priority;
        p.timestamp = timestamp;
        return p;
    }

    public String getIpString() {
        int val = ip;
        byte[] array = new byte[4];
        // Unpacks the int most significant byte first: 0xC0A80001 gives the bytes C0 A8 00 01,
        // printed as 192.168.0.1.
        for (int i = 3; i >= 0; i--) {
            array[4 - i - 1] = (byte) (val >> i * 8);
        }
        String ipAddr = "";
        try {
            ipAddr = InetAddress.getByAddress(array).getHostAddress();
        } catch (Exception e) {
        }
        return ipAddr;
    }

    public void setIp(String host) {
        try {
            // ip is zeroed first, so a null host or a failed lookup leaves it at 0. A host name
            // rather than a literal address may trigger a DNS lookup.
            ip = 0;
            if (host != null) {
                byte[] ipAddr = InetAddress.getByName(host).getAddress();
                for (int i = 0; i < ipAddr.length; i++) {
                    ip |= (ipAddr[i] & 0xff) << (4 - i - 1) * 8;
                }
            }
        } catch (Exception e) {
        }
    }

    public Packet(int type, int seqNo, byte[] payload, String host) {
        this.type = type;
        this.seqNo = seqNo;
        this.setIp(host);
        this.ttl = 0;
        this.timeout = 0;
        this.priority = 0;
        this.timestamp = 0;
        this.payload = payload;
    }

    public Packet(int type, int seqNo, byte[] payload) {
        this.type = type;
        this.seqNo = seqNo;
        this.ip = 0x0;
        this.ttl = 0;
        this.timeout = 0;
        this.priority = 0;
        this.timestamp = 0;
        this.payload = null;
    }

    public void writeTo(DataOutputStream stream) throws IOException {
        stream.write(0);
        stream.write(this.type);
        stream.writeInt(this.seqNo);
        int payloadLen = (this.payload != null) ? this.payload.length : 0;
        stream.writeInt(payloadLen);
        stream.writeInt(this.ip);
        stream.write(this.ttl);
        stream.writeInt(this.timeout);
        stream.write(this.priority);
        stream.writeInt(this.timestamp);
        // The length field is written as 0 when payload is null and no payload bytes follow, which
        // is what readFrom expects.
        if (this.payload != null) {
            stream.write(this.payload);
        }
        stream.flush();
    }


    public void putTo(ByteBuffer stream) {
        // The buffer needs at least 24 bytes remaining, or ByteBuffer throws
        // BufferOverflowException; payload bytes are not written here.
        stream.put((byte) 0);
        stream.put((byte) this.type);
        stream.putInt(this.seqNo);
        int payloadLen = (this.payload != null) ? this.payload.length : 0;
        stream.putInt(payloadLen);
        stream.putInt(this.ip);
        stream.put((byte) this.ttl);
        stream.putInt(this.timeout);
        stream.put((byte) this.priority);
        stream.putInt(this.timestamp);
    }
}
