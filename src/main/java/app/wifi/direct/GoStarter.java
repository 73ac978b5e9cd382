/*
 * Creates a Wi-Fi Direct group with this device as owner and reports its owner address, network
 * name, passphrase and frequency in a StartResult. startHotspot runs a blocking state machine on
 * the calling thread, taking tasks from TaskQueue while P2P callbacks, the hub listener and cancel
 * enqueue tasks from other threads. The usual path is remove any old group, create the new one,
 * receive connection info, then request and read group info. A timeout task, a failure code or
 * cancel can end the loop instead, and the hub listener is unregistered and the queue cleared
 * before returning.
 */
package app.wifi.direct;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.text.TextUtils;

import app.wifi.BroadcastHub;
import app.wifi.broadcast.BroadcastListener;
import app.hotspot.task.HotspotStarter;
import app.transfer.SdkCore;
import app.transfer.SendOptions;
import app.util.Base64Codec;
import app.util.Logger;
import app.util.SsidEncoder;
import app.util.WifiUtils;

import java.net.InetAddress;
import java.util.Random;

public class GoStarter extends HotspotStarter implements WifiP2pManager.ConnectionInfoListener, WifiP2pManager.GroupInfoListener {

	public TaskQueue taskQueue;
	public WifiDirectController controller;

	public GoStarter(WifiDirectController controller) {
		this.controller = controller;
		taskQueue = new TaskQueue();
	}

	@Override
	public String buildCommand(String ssid, String key, int freq, SendOptions options, boolean usage) {
		// The last argument is true under the same condition that makes startHotspot fall back to
		// the default passphrase, or when the key already is that default.
		return SsidEncoder.encodeSsid(ssid, usage, freq, options, 0, TextUtils.isEmpty(key) || key.length() < 8 || "12345678".equals(key));
	}

	@Override
	@SuppressLint("NewApi")
	public StartResult startHotspot(int token, String ssid, String key, int freq) {
		final StartResult result = new StartResult();
		// Cancelled before starting gives result code 3, the same code cancel queues for a running
		// loop.
		if (cancelled) {
			result.fail(3);
			return result;
		}
		// With Wi-Fi off, task 8 polls every second and task 4 ends the attempt after 3 seconds;
		// once Wi-Fi is on, task 8 sends task 2 and removes that timeout.
		if (!WifiUtils.isWifiEnabled()){
			taskQueue.enqueueDelayed(8, 1000);
			taskQueue.enqueueDelayed(4, 3000);
		} else {
			taskQueue.send(2);
		}
		Random random=new Random();
		// Each index is in 0..61, so the name is "DIRECT-", two alphabet characters, a dash and
		// the ssid.
		int f=random.nextInt(62);
		int l=random.nextInt(62);
		String name = "DIRECT-" + Base64Codec.alphabet[f] + Base64Codec.alphabet[l] + "-" + ssid;
		// A key shorter than 8 characters is replaced, since a WPA2 passphrase needs at least 8.
		if (TextUtils.isEmpty(key) || key.length() < 8) {
			key = "12345678";
		}
		loop: for (;;) {
			// Blocks until a queued task is due or cancel has planted its finish task.
			TaskQueue.Task t = taskQueue.takeNext();
			switch (t.what) {
			case 8: // waiting for wifi to be enabled
				if (WifiUtils.isWifiEnabled()) {
					taskQueue.send(2);
					taskQueue.removeTasks(4);
				} else {
					taskQueue.enqueueDelayed(8, 1000);
				}
				break;
			case 0: // finished, arg1 is the result code
				if (SdkCore.debugEnabled)
					Logger.logDebug("AndroidQGoStarter", "p2p cancel");
				result.fail(t.arg1);
				break loop;
			// Reached only after removeGroup fails; either outcome of cancelConnect still goes on
			// to create the group, after 300 or 500 ms.
			case 1: // cancel pending connect
				controller.cancelConnect(new WifiP2pManager.ActionListener() {

					@Override
					public void onFailure(int paramInt) {
						taskQueue.enqueueDelayed(3, 300);
					}

					@Override
					public void onSuccess() {
						taskQueue.enqueueDelayed(3, 500);
					}
				});
				break;
			case 2: // remove existing group, arm timeout
				// This 20-second timeout covers all later steps; it is never removed, but the
				// queue is cleared once the loop exits.
				taskQueue.enqueueDelayed(4, 20000);
				controller.removeGroup(new WifiP2pManager.ActionListener() {

					@Override
					public void onFailure(int paramInt) {
						taskQueue.send(1);
					}

					@Override
					public void onSuccess() {
						taskQueue.enqueueDelayed(3, 500);
					}
				});
				break;
			case 3: // create the group
				WifiP2pConfig.Builder builder = new WifiP2pConfig.Builder();
		        builder.setNetworkName(name);
		        builder.setPassphrase(key);
		        // freq -1 passes band 2, 0 passes band 0, and any other
		        // value is used as the frequency.
		        if (freq==-1){
		             builder.setGroupOperatingBand(WifiP2pConfig.GROUP_OWNER_BAND_5GHZ);
		         }else if (freq==0){
		             builder.setGroupOperatingBand(0);
		         }else {
		             builder.setGroupOperatingFrequency(freq);
		         }
				// Registering for hub event 2 before createGroup means the event that follows
				// makes the listener ask for connection info.
				BroadcastHub.EventRequest request = new BroadcastHub.EventRequest();
				request.addEvent(2);
				BroadcastHub.getInstance().register(broadcastListener, request);
				final int channel = freq;
				controller.createGroup(builder.build(), new WifiP2pManager.ActionListener() {
					
					@Override
					public void onSuccess() {
					}
					@Override
					public void onFailure(int reasonCode) {
						String reason;
		                if (reasonCode == WifiP2pManager.ERROR) {
		                    reason = "error";
		                } else if (reasonCode == WifiP2pManager.P2P_UNSUPPORTED) {
		                    reason = "p2p_unSupported";
		                } else {
		                    reason = "p2p_busy";
		                }
		                Logger.logError("AndroidQGoStarter", "conn faild:reason_code:" + reasonCode + ",reason msg: " + reason);
		                // A failed create with freq 0 ends with code 2 and any other freq with
		                // code 1, e.g. freq -1 gives code 1.
		                if (channel == 0) {
							taskQueue.enqueue(0, 2, null);
						} else {
							taskQueue.enqueue(0, 1, null);
						}
					}
				});
				break;
			case 4: // timeout
				result.fail(4);
				break loop;
			case 5: // connection info available
				// Only onConnectionInfoAvailable queues task 5, and only when this device owns a
				// formed group; group info is requested a second later.
				WifiP2pInfo info = (WifiP2pInfo) t.obj;
				InetAddress address = info.groupOwnerAddress;
				if (address != null) {
					result.key = address.getHostAddress();
				}
				taskQueue.enqueueDelayed(9, 1000);
				break;
			case 9: // request group info
				P2pManagerHolder p2pHolder = controller.holder;
				try {
					WifiP2pManager p2pManager = p2pHolder.manager;
					if (p2pManager != null) {
						WifiP2pManager.Channel p2pChannel = p2pHolder.channel;
						// With no manager or channel nothing is requested, and only the 20-second
						// timeout ends the loop.
						if (p2pChannel != null)
							p2pManager.requestGroupInfo(p2pChannel, this);
					}
				} catch (Exception ignored) {
				}
				break;
			case 6: // group info available
				WifiP2pGroup group = (WifiP2pGroup) t.obj;
				if (group.getNetworkName() != null) {
					// When connection info gave no owner address, the group interface's IP is
					// used; an empty result still fails with code 2.
					if (result.key == null) {
						String p2pIp = WifiUtils.getInterfaceIp(group.getInterface());
						result.key = p2pIp;
					}
					result.ssid = group.getNetworkName();
					result.password = group.getPassphrase();
					result.channel = group.getFrequency();
					if (TextUtils.isEmpty(result.key)) {
						result.fail(2);
					} else {
						result.succeed();
					}
				} else {
					result.fail(2);
				}
				break loop;
			default:
				break;
			}
		}
		BroadcastHub.getInstance().unregister(broadcastListener);
		taskQueue.clearTasks();
		return result;
	}
	@Override
	public void cancel() {
		cancelled = true;
		// finish discards pending tasks and makes task 0 with code 3 the next one taken, so the
		// loop ends with fail(3) even if delayed tasks are waiting.
		taskQueue.finish(0, 3, null);
	}
	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {
		if(info!=null&&SdkCore.debugEnabled){
			Logger.logWarning("AndroidQGoStarter", "onConnectionInfoAvailable : isGroupOwner ----  " + info.isGroupOwner+" ---- group address:"+info.groupOwnerAddress);
		}
		if (info != null && info.isGroupOwner && info.groupFormed) {
			taskQueue.enqueue(5, 0, info);
		} 
	}
	@Override
	public void onGroupInfoAvailable(WifiP2pGroup group) {
		// A null group or one this device does not own ends the loop with code 2.
		if (group != null && group.isGroupOwner()) {
			taskQueue.enqueue(6, 0, group);
		} else {
			taskQueue.enqueue(0, 2, null);
		}
	}

	public BroadcastListener broadcastListener = new BroadcastListener() {

		@Override
		public void onBroadcast(int what, Intent intent) {
			controller.requestConnectionInfo(GoStarter.this);
		}
	};
}
