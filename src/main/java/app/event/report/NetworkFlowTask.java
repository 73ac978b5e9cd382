/*
 * Records a network state event and then uploads the stored flow. Without a network the label is
 * "-1:-1"; with one, mobile gives "0", Wi-Fi "1:-1" and any other type an empty label. sendFlow
 * uploads only what saveFlow has already persisted, so the new event goes out once a later save
 * writes it.
 */
package app.event.report;

import android.content.Context;

import device.identity.NetworkUtil;

public class NetworkFlowTask implements Runnable {
    public final Context appContext;

    public NetworkFlowTask(final Context context) {
        this.appContext = context;
    }

    @Override
    public void run() {
        Context context = this.appContext;
        // Fills the shared preference handle if no other path has loaded it yet.
        if (EventQueue.flowPrefs == null) {
            EventQueue.flowPrefs = context.getSharedPreferences("event_flow", 0);
        }
        String networkType = NetworkUtil.getNetworkType();
        String reportVal;
        if (!NetworkUtil.isNetworkAvailable()) {
            reportVal = "-1:-1";
        } else {
            reportVal = networkType.equalsIgnoreCase("MOBILE") ? "0"
                    : networkType.equalsIgnoreCase("WIFI") ? "1:-1"
                    : "";
        }
        EventQueue.addEvent(this.appContext, "ZG-100-0001", reportVal, 0);
        EventQueue.sendFlow();
    }
}
