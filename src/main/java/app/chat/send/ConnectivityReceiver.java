/*
 * Listens for connectivity-change broadcasts and, when NetworkUtil reports a connection, posts
 * message 7 to the shared ChatSendManager scheduler with a 3000 ms delay. Any exception from that
 * check is handed to StringUtils2.concatThrowable instead of escaping onReceive.
 */
package app.chat.send;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.text.StringUtils2;
import device.identity.NetworkUtil;

public class ConnectivityReceiver extends BroadcastReceiver {

    public final ChatSendManager manager;

    public ConnectivityReceiver(ChatSendManager manager) {
        this.manager = manager;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions delivered to this receiver are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            try {
                if (NetworkUtil.isConnected()) {
                    manager.scheduler.sendMessageDelayed(manager.scheduler.obtainMessage(7, 0, 0, null),
                            3000);
                }
            } catch (Exception e) {
                // The formatted string is not kept, so a failure ends onReceive without further
                // effect.
                StringUtils2.concatThrowable("upload:  ", e);
            }
        }
    }
}
