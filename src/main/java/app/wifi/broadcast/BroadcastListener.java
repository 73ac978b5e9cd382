/*
 * Callback that BroadcastCenter invokes with its event code and the broadcast intent.
 */
package app.wifi.broadcast;

import android.content.Intent;

public interface BroadcastListener {
	
	void onBroadcast(int what, Intent intent);
}
