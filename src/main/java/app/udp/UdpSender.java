/*
 * A single thread that sends queued messages over UDP to port 21346 and resends messages of type
 * 2. While idle with the screen on, it also sweeps announce packets across the network. All lists
 * are guarded by lock: enqueue and wake notify it, and nextMessage waits on it when nothing is
 * due. Each announce goes first to the global broadcast, then the subnet broadcast, then each host
 * in turn; the host walk restarts five seconds after it runs out.
 */
package app.udp;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import app.transfer.SdkCore;
import app.util.Logger;

import com.brivanix.sdk.wlan.DmWlanUserGroup;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

public class UdpSender extends Thread implements Runnable {

	public DatagramSocket socket;
	public boolean running;
	
	public List<Message2> queue;
	public Object lock;
	
	public byte[] emptyBuffer = new byte[0];
	public List<DelayedMessage> delayed;
	public DmWlanUserGroup group;
	public Context context;
	public long nextRetryTime;
	public SubnetInfo subnet;
	public boolean idle;
	
	
	public UdpSender(DatagramSocket socket, String localIp, DmWlanUserGroup group) {
		super("udp_sender");
		this.socket = socket;
		queue = new LinkedList<Message2>();
		delayed = new LinkedList<DelayedMessage>();
		lock = new Object();
		this.group = group;
		context = SdkCore.appContext;
		subnet = new SubnetInfo(localIp, false);
	}



	/**
	 * Enables announcing and clears the retry time so the sweep resumes at once, then wakes the
	 * waiting thread.
	 */
	public void wake() {
		idle = true;
		nextRetryTime = 0;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	// must be called while holding lock
	public final Message2 nextMessage() {
		// Picks a due delayed message first, then a queued one, then an announce. Otherwise it
		// waits and returns null, and run calls it again. Only the head of delayed is checked,
		// which works because every entry is added at now + 500, so the list stays in due-time
		// order.
		DelayedMessage dm = null;
		long now = SystemClock.elapsedRealtime();
		if(delayed.size() != 0) {
			dm = delayed.get(0);
			if(dm.dueTime <= now) {
				delayed.remove(0);
				return dm.message;
			}
		}
		
		if(queue.size() != 0)
			return queue.remove(0);
		
		// With nothing due, the thread sleeps for up to two minutes, or until the first delayed
		// message falls due.
		long timeout = 60 * 2 * 1000;
		if(dm != null)
			timeout = dm.dueTime - now;

		// Announces happen only after wake has set idle, and only while the screen is on. The
		// PowerManager is fetched once and reused.
		boolean checkAnnounce = false;
		if(idle) {
			if(powerManager == null)
				powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			checkAnnounce = powerManager.isScreenOn();
		}
		
		if(checkAnnounce) {
			if(nextRetryTime <= now) {
				Message2 announce = group.announcePacket;
				if(announce != null) {
					// global broadcast first, then subnet broadcast, then every host of the subnet
					String addr = null;
					if(subnet.state > 1) {
						addr = subnet.range.next();
					} else if(subnet.state == 0) {
						addr = SubnetInfo.globalBroadcast;
						subnet.state = 1;
					} else {
						addr = subnet.broadcast;
						subnet.state = 2;
					}
					if(addr != null) {
						// dest is not part of toBytes, so the shared announce keeps its cached
						// bytes across addresses. Setting nextRetryTime to now - 10 keeps it in
						// the past, so the next call moves on to the next address at once.
						announce.dest = addr;
						nextRetryTime = now - 10;
						return announce;
					} else {
						// The host walk is exhausted, so a fresh iterator restarts it after a
						// five-second pause. state stays above 1, so the broadcasts are not
						// repeated.
						subnet.range = new SubnetInfo.IpIterator(subnet.localAddress, subnet.prefixLength);
						nextRetryTime = now + 5000;
					}
				}
			}
			// Shortens the wait so the thread wakes in time for the next announce.
			long q = nextRetryTime - now;
			if(q > 0 && timeout > q)
				timeout = q;
		}
		try {
			// wait releases lock, which lets enqueue and wake add work and notify.
			lock.wait(timeout);
		} catch (InterruptedException e) {
		}

		return null;
	}

	public PowerManager powerManager;

	public void enqueue(Message2 msg) {
		synchronized (lock) {
			queue.add(msg);
			lock.notifyAll();
		}
	}

	@Override
	public void interrupt() {
		running = false;
		super.interrupt();	
	}

	@Override
	public void run() {
		DatagramPacket packet = new DatagramPacket(emptyBuffer, 0);
		packet.setPort(21346);
		boolean error = false;
		while(running && !Thread.interrupted()) {
			try {
				Message2 msg = null;
				synchronized (lock) {
					// After a send IOException, the thread pauses two seconds before taking
					// another message.
					if(error) {
						try {
							lock.wait(2000);
						} catch (InterruptedException e1) {
						}
						error = false;
					} else {
						msg = nextMessage();
					}
				}
				if(msg != null) {
					// Type 2 messages are resent. retries is raised and cachedBytes cleared so the
					// new count goes out in the header. The same message is then rescheduled 500
					// ms later while retries is below 5. The first send already carries 1, so a
					// message goes out at most five times.
					if(msg.type == 2) {
						if(SdkCore.debugEnabled) {
							Logger.logDebug("DmUdpSender", "udp send msg " + msg.msgId);
							Logger.logDebug("DmUdpSender", "udp retry " + msg.retries);
						}
						msg.retries++;
						msg.cachedBytes = null;
						if(msg.retries < 5) {
							DelayedMessage dm = new DelayedMessage();
							dm.dueTime = SystemClock.elapsedRealtime() + 500;
							dm.message = msg;
							synchronized (lock) {
								delayed.add(dm);
							}
						}
					}
					try {
						InetAddress address = InetAddress.getByName(msg.dest);
						packet.setAddress(address);
						packet.setData(msg.toBytes());
						socket.send(packet);
						error = false;
					} catch (UnknownHostException e) {
						Logger.logWarning("DmUdpSender", "unknown host error");
						// An unknown host drops only this message, without the error pause.
						error = false;
					} catch (IOException e) {
						Logger.logWarning("DmUdpSender", "send packet error :" + e);
						error = true;
					}
				}
			} catch (Exception e) {
			} 
		}
		
	}

	public static class DelayedMessage {
		public long dueTime;
		public Message2 message;
	}

	public void start() {
		running = true;
		super.start();
	}
}
