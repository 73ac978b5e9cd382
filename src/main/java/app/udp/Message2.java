/*
 * A datagram message: a 16-byte header (magic, id, version, type, retries, one pad byte) followed
 * by a payload. toBytes serialises the message, scrambles the payload with XorCipher seeded by the
 * id's low byte, and caches the result. The byte-array constructor reverses that. Ids come from
 * one static counter that is seeded randomly on first use.
 */
package app.udp;

import app.connection.Packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public class Message2 {
	
	public long msgId;
	public int magic;
	public int version;
	public int type;
	
	public int retries;
	
	public byte[] payload;
	
	/**
	 * Shared by all instances. Each message whose type is not 3 takes the current value and
	 * advances it; type 3 messages keep id 0.
	 */
	public static Long sequence;

	public byte[] cachedBytes;

	public String dest;
	
	public Message2(int type, byte[] payload) {
		if(sequence == null)
			sequence = new Random(System.currentTimeMillis()).nextLong();
		magic = 0x12345678;
		version = 5;
		this.type = type;
		this.payload = payload;
		if(type != 3) {
			msgId = sequence;
			sequence++;
		}
	}

	/**
	 * Returns the cached array whenever one exists, so code that changes fields must null
	 * cachedBytes first, as writePayload and the sender's retry step do.
	 */
	public byte[] toBytes() {
		if(cachedBytes != null)
			return cachedBytes;
		
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		DataOutputStream dos = new DataOutputStream(os);
		try {
			dos.writeInt(magic);
			dos.writeLong(msgId);
			dos.writeByte(version);
			dos.writeByte(type);
			dos.writeByte(retries);
			// Pad byte that completes the 16-byte header: 4 magic + 8 id + 3 single bytes + 1.
			dos.write(0);
			if(payload != null)
				dos.write(payload);
		
			dos.flush();
			byte[] data = os.toByteArray();
			// everything after the 16 byte header is scrambled
			cachedBytes = XorCipher.decode(data, 16, (byte) msgId);
			return cachedBytes;
		} catch (IOException e) {
			return null;
		}
	}
	
	public void writePayload(Packet pkt) {
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		DataOutputStream dos = new DataOutputStream(os);
		try {
			pkt.writeTo(dos);
			dos.flush();
			payload = os.toByteArray();
			cachedBytes = null;
		} catch (IOException e) {
		}
	}

	/**
	 * Reads only the first length bytes; a header shorter than 16 bytes leaves magic as 0. The
	 * payload is restored with XorCipher.encode, seeded by the same low byte of the id.
	 */
	public Message2(byte[] msgData, int length) {
		ByteArrayInputStream is = new ByteArrayInputStream(msgData, 0, length);
		DataInputStream dis = new DataInputStream(is);
		try {
			magic = dis.readInt();
			msgId = dis.readLong();
			version = dis.readByte();
			type = dis.readByte();
			retries = dis.readByte();
			dis.readByte();
			
			if(dis.available() > 0) {
				payload = new byte[dis.available()];
				dis.read(payload);
				payload = XorCipher.encode(payload, (byte) msgId);
			}
		} catch (IOException e) {
			magic = 0;
		}
	}
}
