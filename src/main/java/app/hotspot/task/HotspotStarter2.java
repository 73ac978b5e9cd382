/*
 * Brings up the device's own Wi-Fi access point for a transfer session and builds the SSID command
 * string that advertises it. startHotspot registers apListener with BroadcastHub, turns station
 * Wi-Fi off, then polls every 500 ms and calls startAp with one prepared configuration. Polling
 * stops when WifiUtils reports the AP enabled, when apStarted is set on a 5 GHz band, on
 * cancellation, or on timeout. The listener is unregistered before the StartResult is filled in.
 */
package app.hotspot.task;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;

import app.transfer.SdkCore;
import app.transfer.SendOptions;
import app.util.Logger;
import app.util.SsidEncoder;
import app.util.WifiUtils;
import app.wifi.BroadcastHub;
import app.wifi.broadcast.BroadcastListener;
import app.file2.FileUtils2;

public class HotspotStarter2 extends HotspotStarter {
    private static final String TAG = "HotspotStarter";

    /**
     * Written by apListener when a broadcast arrives and read by the polling loop in startHotspot;
     * nothing in this class clears it, so a value set during an earlier start carries over.
     */
    public boolean apStarted;
    public BroadcastListener apListener = new BroadcastListener() {

        @Override
        public void onBroadcast(int state, Intent intent) {
            // Only a failed AP state whose error extra is exactly 0 sets the flag; a missing extra
            // defaults to -1 and is ignored.
            int apState = FileUtils2.getApState(intent);
            if (apState == WifiUtils.apStateFailed) {
                int error = intent
                        .getIntExtra("wifi_ap_error_code",
                                -1);
                if (error == 0) {
                    apStarted = true;
                }
            }
        }

    };

    @Override
    public String buildCommand(String ssid, String password, int channel, SendOptions options, boolean online) {
        // Priorities 1 and 2 both produce the simple SSID form and differ only in the boolean
        // flag; any other priority encodes the credentials together with the online flag.
        if (options.priority == 1) {
            return SsidEncoder.buildSimpleSsid(channel, ssid, false);
        } else if (options.priority == 2) {
            return SsidEncoder.buildSimpleSsid(channel, ssid, true);
        } else {
            return SsidEncoder.buildCredentials(channel, ssid, online);
        }
    }

    @Override
    public HotspotStarter.StartResult startHotspot(int channel, String ssid, String password, int band) {
        if (SdkCore.debugEnabled) {
            Logger.logDebug(TAG, "starting group");
        }

        HotspotStarter.StartResult res = new HotspotStarter.StartResult();
        BroadcastHub.EventRequest request = new BroadcastHub.EventRequest();
        // The listener is registered before startAp runs, so broadcasts raised by the first start
        // attempt are not missed; it is unregistered after the loop or after a caught exception.
        request.addEvent(5);
        BroadcastHub.getInstance().register(apListener, request);
        disableWifiIfNeeded();
        // wait up to 2 seconds for the wifi state to become 1
        int wait = 0;
        // An interrupted sleep skips the increment, so it does not count toward the 20 rounds of
        // 100 ms.
        while (wait < 20 && WifiUtils.getWifiStateValue() != 1 && !cancelled) {
            try {
                Thread.sleep(100);
                wait++;
            } catch (InterruptedException e) {
            }
            disableWifiIfNeeded();
        }
        if (SdkCore.debugEnabled) {
            Logger.logDebug(TAG, "after disable wifi, wifi state : " + WifiUtils.getWifiStateValue());
        }
        int DELAY = 30;
        int loop = 0;
        // The band decides whether a 5 GHz configuration is built, and whether apStarted may end
        // the loop early with code 1.
        boolean is5G = WifiUtils.is5GHzFrequency(band);
        WifiConfiguration config = WifiUtils.createApConfiguration(ssid, password, is5G);
        // 0 - hotspot enabled, 1 - ap event received on a 5 GHz band, 2 - timed out or failed
        int error = 2;
        try {
            // 30 rounds of 500 ms bound the attempt to about 15 s. Until station Wi-Fi reports
            // state 1, Wi-Fi is disabled again each round and startAp is retried on rounds 0, 4, 8
            // and so on. After that, startAp is retried only on rounds 0, 10 and 20, and only if
            // the AP is neither enabling nor enabled.
            while (loop < DELAY && !cancelled) {
                // This is checked before isApEnabled, so on 5 GHz a set flag wins even when the AP
                // also reports enabled.
                if (apStarted && is5G) {
                    error = 1;
                    break;
                }

                if (SdkCore.debugEnabled) {
                    Logger.logDebug(TAG, "wifi ap state: " + WifiUtils.getWifiApState());
                    Logger.logDebug(TAG, "wif state:" + WifiUtils.getWifiStateValue());
                }
                if (WifiUtils.isApEnabled()) {
                    error = 0;
                    break;
                }
                if (WifiUtils.getWifiStateValue() != 1) {
                    disableWifiIfNeeded();
                    if (loop % 4 == 0) {
                        startAp(config);
                    }
                } else {
                    if (loop % 10 == 0) {
                        if (WifiUtils.getWifiApState() != WifiUtils.apStateEnabling && !WifiUtils.isApEnabled()) {
                            startAp(config);
                        }
                    }
                }
                try {
                    Thread.sleep(500);
                    loop++;
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            if (SdkCore.debugEnabled) {
                Logger.logDebug(TAG, "catch a exception : " + e);
            }
            // Any exception, including one thrown by startAp, ends the attempt as failure code 2.
            error = 2;

        }
        BroadcastHub.getInstance().unregister(apListener);
        if (error != 0) {
            // A cancelled start that did not succeed is reported as 3 in place of 1 or 2.
            if (cancelled) {
                res.fail(3);
            } else {
                res.fail(error);
            }
        } else {
            res.succeed();
            // On success the result carries the requested ssid and password, a channel of 0
            // instead of the channel argument, and status 2.
            res.channel = 0;
            res.ssid = ssid;
            res.password = password;
            res.status = 2;
        }

        return res;
    }

    /**
     * Returns at once while the AP is enabling, so an ongoing start is not disturbed; when the
     * Wi-Fi state is 4 it pauses 300 ms before calling disableWifi.
     */
    public final void disableWifiIfNeeded() {
        if (WifiUtils.getWifiApState() == WifiUtils.apStateEnabling) {
            return;
        }
        if (WifiUtils.getWifiStateValue() == 4) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
        }
        WifiUtils.disableWifi();
    }

    public final boolean startAp(WifiConfiguration config) throws Exception {
        boolean success = WifiUtils.openHotspot(config);
        // On this device model the hotspot is opened a second time after 100 ms, and only that
        // second outcome is returned.
        if (android.os.Build.MODEL.equalsIgnoreCase("zte v889d")) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            success = WifiUtils.openHotspot(config);
        }
        return success;
    }
}
