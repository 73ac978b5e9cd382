/*
 * Looks up the Wi-Fi Direct manager and opens a channel on the given looper, but only when the
 * device reports the Wi-Fi Direct feature. Otherwise both fields stay null, and callers check them
 * before each use.
 */
package app.wifi.direct;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Looper;

import app.transfer.SdkCore;
import app.util.WifiUtils;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class P2pManagerHolder {

	public WifiP2pManager manager;
	public WifiP2pManager.Channel channel;

	public P2pManagerHolder(Looper looper, Context context) {
		// reading the field loads WifiUtils before the feature check
		int apState = WifiUtils.apStateDisabling;
		boolean hasWifiDirect = false;
		try {
			// Any throwable from the feature query leaves hasWifiDirect false, so the fields stay
			// null.
			hasWifiDirect = SdkCore.appContext.getPackageManager().hasSystemFeature("android.hardware.wifi.direct");
		} catch (Throwable ignored) {
		}
		if (hasWifiDirect) {
			manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
			channel = manager.initialize(context, looper, null);
		}
	}
}
