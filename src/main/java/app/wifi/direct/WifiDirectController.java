/*
 * Wraps the holder's manager and channel for the Wi-Fi Direct steps GoStarter drives, and makes
 * reflective calls to hidden APIs to delete persistent groups, rename the device and set channels.
 * cancelConnect, createGroup, removeGroup and requestConnectionInfo do nothing when the manager or
 * channel is missing. The first three report an exception to their listener as failure with reason
 * 0. register marks the controller active once it is ready and, unless disabled, records the first
 * device name reported. unregister cancels any connect, removes the group and writes that name
 * back.
 */
package app.wifi.direct;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Looper;

import app.transfer.SdkCore;
import app.util.Logger;
import app.util.NetworkUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class WifiDirectController {

	public boolean registered;
	public P2pManagerHolder holder;
	public String deviceName;

	public BroadcastReceiver deviceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(intent.getAction())) {
				WifiP2pDevice device = (WifiP2pDevice) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
				if (device != null) {
					if (SdkCore.debugEnabled)
						Logger.logDebug("DmWifiDirect", "p2p name " + device.deviceName);
					// Only the first reported name is kept, so later changes, including the one
					// setDeviceName itself makes, do not replace the name unregister restores.
					if (deviceName == null) {
						deviceName = device.deviceName;
					}
				}
			}
		}
	};

	public void cancelConnect(WifiP2pManager.ActionListener listener) {
		try {
			WifiP2pManager manager = holder.manager;
			if (manager != null) {
				WifiP2pManager.Channel channel = holder.channel;
				if (channel != null)
					manager.cancelConnect(channel, listener);
			}
		} catch (Exception e) {
			Logger.logError("p2p", "cancelConnect " + e);
			if (listener != null)
				listener.onFailure(0);
		}
	}
	
	public void createGroup(WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
		try {
			WifiP2pManager manager = holder.manager;
			if (manager != null) {
				WifiP2pManager.Channel channel = holder.channel;
				// With no manager or channel the listener is never called, so a caller waiting on
				// it must rely on its own timeout.
				if (channel != null)
					manager.createGroup(channel, config, listener);
			}
		} catch (Exception e) {
			Logger.logError("p2p", "createGroupForQ " + e);
			listener.onFailure(0);
		}
	}
	
	public void deletePersistentGroups() {
		Class<?> listenerClass = null;
		try {
			// Finds the nested listener type by name; if none exists, nothing is requested.
			for (Class<?> declared : WifiP2pManager.class.getDeclaredClasses()) {
				if (declared.getName().contains("PersistentGroupInfoListener")) {
					listenerClass = declared;
					break;
				}
			}
			if (listenerClass == null)
				return;
			Method deleteMethod = WifiP2pManager.class.getDeclaredMethod("deletePersistentGroup",
					WifiP2pManager.Channel.class, int.class, WifiP2pManager.ActionListener.class);
			deleteMethod.setAccessible(true);
			Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[] { listenerClass },
					new PersistentGroupHandler(holder, deleteMethod));
			Method requestMethod = WifiP2pManager.class.getDeclaredMethod("requestPersistentGroupInfo",
					WifiP2pManager.Channel.class, listenerClass);
			requestMethod.setAccessible(true);
			// Deletion happens later, when the manager invokes the proxy with the group list.
			requestMethod.invoke(holder.manager, holder.channel, listener);
		} catch (Exception ignored) {
		}
	}
	
	public boolean isReady() {
		return holder.manager != null && holder.channel != null;
	}
	
	public void removeGroup(WifiP2pManager.ActionListener listener) {
		try {
			WifiP2pManager manager = holder.manager;
			if (manager != null) {
				WifiP2pManager.Channel channel = holder.channel;
				if (channel != null)
					manager.removeGroup(channel, listener);
			}
		} catch (Exception e) {
			if (listener != null)
				listener.onFailure(0);
			Logger.logError("p2p", "removeGroup " + e);
		}
	}
	
	public void requestConnectionInfo(WifiP2pManager.ConnectionInfoListener listener) {
		try {
			WifiP2pManager manager = holder.manager;
			if (manager != null) {
				WifiP2pManager.Channel channel = holder.channel;
				if (channel != null)
					manager.requestConnectionInfo(channel, listener);
			}
		} catch (Exception ignored) {
		}
	}

	public final void setDeviceName(String name) {
		// Only acts while registered with a ready holder; the null listener leaves the outcome
		// unobserved.
		if (registered && name != null) {
			if (holder.manager != null && holder.channel != null) {
				try {
					Method method = WifiP2pManager.class.getDeclaredMethod("setDeviceName",
							WifiP2pManager.Channel.class, String.class, WifiP2pManager.ActionListener.class);
					method.setAccessible(true);
					method.invoke(holder.manager, holder.channel, name, null);
				} catch (Exception ignored) {
				}
			}
		}
	}
	
	public boolean setChannels(int channel, WifiP2pManager.ActionListener listener) {
		WifiP2pManager manager = holder.manager;
		if (manager != null && holder.channel != null) {
			try {
				Method method = manager.getClass().getMethod("setWifiP2pChannels",
						WifiP2pManager.Channel.class, int.class, int.class, WifiP2pManager.ActionListener.class);
				method.setAccessible(true);
				method.invoke(holder.manager, holder.channel, 0, channel, listener);
				// True means only that the reflective call was made, not that the channels
				// changed.
				return true;
			} catch (Exception ignored) {
			}
		}
		return false;
	}
	
	public WifiDirectController(Looper looper) {
		holder = new P2pManagerHolder(looper, SdkCore.appContext);
	}
	
	public void register() {
		if (registered)
			return;
		// A holder without manager or channel leaves registered false, so a later call can try
		// again.
		if (isReady())
			registered = true;
		else
			return;
		if (!NetworkUtils.isDeviceReceiverDisabled()) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
			SdkCore.appContext.registerReceiver(deviceReceiver, filter);
		}
		try {
			Thread.sleep(200);
		} catch (InterruptedException ignored) {
		}
	}

	public void unregister() {
		if (!registered)
			return;
		// Null listeners are accepted here; on an exception these wrappers skip the callback and
		// only log.
		cancelConnect(null);
		removeGroup(null);
		if (!NetworkUtils.isDeviceReceiverDisabled()) {
			try {
				SdkCore.appContext.unregisterReceiver(deviceReceiver);
			} catch (Exception ignored) {
			}
			// deviceName is set only by the receiver, so a name is restored only when one was
			// recorded; clearing it lets the next registration record afresh.
			if (deviceName != null) {
				setDeviceName(deviceName);
				deviceName = null;
			}
		}
		registered = false;
	}
}
