/*
 * A thread that blocks on a datagram socket and hands every received packet to the listener, which
 * must be a DmWlanService. running is set by start and cleared by interrupt. Errors are logged and
 * the loop keeps going.
 */
package app.udp;

import app.util.Logger;

import com.brivanix.sdk.wlan.DmWlanService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UdpReceiver extends Thread {
	
	
	public static interface Listener {

	}
	
	public DatagramSocket socket;
	
	public Listener listener;
	
	public boolean running;
	
	/**
	 * One static 1024-byte buffer is shared by all receivers. The next receive overwrites it, so
	 * the handler must finish with the data before returning.
	 */
	public static byte[] buffer = new byte[1024];

	public UdpReceiver(DatagramSocket socket, Listener listener) {
		super("udp recv");
		this.socket = socket;
		this.listener = listener;
	}
	
	public void interrupt() {
		running = false;
		super.interrupt();	
	}

	public void run() {
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		while(running && !Thread.interrupted()) {
			try {
				// receive shrinks the packet length to the last datagram, so the length is reset
				// to full capacity before each call.
				packet.setLength(buffer.length);
				socket.receive(packet);
				((DmWlanService) listener).handlePacket(packet, buffer);
			} catch (Exception e) {
				Logger.logWarning("DmUdpReciever", "udp recv exception " + e);
			}catch (AssertionError e) {
			}
		}
	}

	public void start() {
		running = true;
		super.start();
	}
}
