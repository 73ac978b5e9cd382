/*
 * Works out the local IPv4 subnet for an address and enumerates its hosts. The constructor looks
 * for the interface carrying that address and takes its broadcast address and prefix length;
 * otherwise it keeps the global broadcast and /24. IpIterator then walks the host addresses. state
 * is left for the sender, which advances it through its announce order.
 */
package app.udp;

import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class SubnetInfo {

	/** The global broadcast address (a setting: a test or run points it at this machine). */
	public static String globalBroadcast = "255.255.255.255";

	public String localAddress;
	
	public String broadcast;
	
	public int prefixLength;

	public int state;
	
	public IpIterator range;
	
	public SubnetInfo(String ip, boolean scanMore) {
		localAddress = ip;
		broadcast = globalBroadcast;
		prefixLength = 24;
		
		try {
			Enumeration<NetworkInterface> inters = NetworkInterface.getNetworkInterfaces();
			while(inters.hasMoreElements()) {
				NetworkInterface intf = inters.nextElement();
				for(InterfaceAddress address : intf.getInterfaceAddresses()) {
					InetAddress ia = address.getAddress();
					if(!ia.isLoopbackAddress() && ia instanceof Inet4Address) {
						// Only the interface address equal to localAddress counts; with no match
						// the defaults stand.
						if(TextUtils.equals(localAddress, ia.getHostAddress())) {
							broadcast = address.getBroadcast().getHostAddress();
							prefixLength = address.getNetworkPrefixLength();
						}
					}
				}
			}
		} catch (SocketException e) {
		}
		
		// scanMore widens the walk to a /16, whatever the interface reported.
		if(scanMore)
			prefixLength = 16;
		
		range = new IpIterator(ip, prefixLength);
	}
	
	public static class IpIterator {
		public int[] ips;
		public int[] ends;
		public int size;
		public int count;
		
		public IpIterator(String ip, int prefixLength) {
			ips = new int[4];
			ends = new int[4];
			String[] seg = ip.split("\\.");
			size = 1 << (32 - prefixLength);
			// start from the network address of the subnet
			for(int i = 0; i < 4; ++i) {
				ends[i] = Integer.valueOf(seg[i]);
				int end = (size - 1);
				end = (~end) >> ((3 - i) * 8);
				end = end & 0xff;
				end = end & ends[i];
				ips[i] = end;
			}
		}
		

		/**
		 * count is raised before the check, and skipped addresses also use up a count. So a /24
		 * starting at x.x.x.0 yields .1 through .254 and then null.
		 */
		public String next() {
			if(++count >= size)
				return null;
			
			ips[3]++;
			if(ips[3] == 256) {
				ips[3] = 0;
				ips[2]++;
				if(ips[2] == 256) {
					ips[2] = 0;
					ips[1]++;
					if(ips[1] == 256) {
						ips[1] = 0;
						ips[0]++;
					}
				}
			}
			
			// skip network and broadcast style addresses
			if(ips[3] == 0 || ips[3] == 255)
				return next();
			
			return ips[0] + "." + ips[1] + "." + ips[2] + "." + ips[3];
		}
	}
}
