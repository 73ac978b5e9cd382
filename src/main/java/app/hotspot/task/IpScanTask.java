/*
 * Finds the local IP address that later connection steps need. With scanIndex 0 it looks for the
 * device's own hotspot address; with any other value it looks for the Wi-Fi station address. A run
 * ends early with success when the session already holds local_ip; otherwise it polls and stores
 * any address found in localIp and in the result's local_ip extra. A hotspot that yields no usable
 * address sets error 104 and puts a shared restart_hs entry, while a station that gets no address
 * sets 501. stop only sets cancelled, which each polling loop checks.
 */
package app.hotspot.task;

import android.content.Context;
import android.text.TextUtils;

import app.transfer.SdkCore;
import app.util.LocalAddressStore;
import app.util.Logger;
import app.util.NetworkUtils;
import app.util.WifiUtils;

public class IpScanTask extends WifiTask {

    public int scanIndex;

    /**
     * Checked at the start of run and on every loop turn; a cancelled run sets no failure code
     * beyond the initial 0.
     */
    public boolean cancelled;

    public String localIp;

    public IpScanTask(int scanBand) {
        scanIndex = scanBand;
    }

    @Override
    public void stop() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (SdkCore.debugEnabled) {
            Logger.logDebug("IPScanTask", "ip scan " + scanIndex);
        }

        // A local_ip attribute already present in the session short-circuits the scan as a
        // success, without adding an extra.
        Object obj = session != null ? session.getAttribute("local_ip") : null;
        if (obj != null) {
            result.success = true;
            return;
        }
        int dealy = 0;
        // The code stays 0 on cancellation, because both failure paths skip setting a code when
        // cancelled.
        result.setErrorCode(0);
        final int DELAY_COUNT = 80;
        if (cancelled) {
            if (SdkCore.debugEnabled) {
                Logger.logDebug("IPScanTask", "ip scan cancel");
            }
            return;
        }
        if (scanIndex == 0) {
            String dinterface = null;
            Context localContext = SdkCore.appContext;
            // A host address already saved in LocalAddressStore counts as success, but this path
            // adds no local_ip extra and leaves localIp null.
            String address = LocalAddressStore.getInstance().getHostAddress(null);
            if (address != null) {
                result.success = true;
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("IPScanTask", "ignore soft ap ip ");
                }
                return;
            }

            // Up to 20 rounds. A round that sees a hotspot IP waits 1 s more and then returns; any
            // other round waits 500 ms. With no address at all, the loop gives up after about 10
            // s.
            int count = 20;
            do {
                if (WifiUtils.getHotspotIp() != null) {
                    //wait for its ip to be assigned

                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                    }

                    dinterface = WifiUtils.getHotspotIp();
                    if (dinterface != null) {
                        String ip = dinterface;
                        if (!NetworkUtils.isHotspotInterfaceUp() && !ip.equals("192.168.43.1")) {
                            result.setErrorCode(104);
                            putShared("restart_hs", new Object());
                        } else {
                            result.success = true;
                            result.putExtra("local_ip", ip);
                            localIp = ip;
                        }

                        LocalAddressStore.getInstance().saveHostAddress(ip);
                        if (SdkCore.debugEnabled) {
                            Logger.logDebug("IPScanTask", "ip scan " + result);
                        }
                        return;
                    }
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }

            } while (--count > 0 && !cancelled);

            //finally, we get no address.

            if (!cancelled) {
                result.setErrorCode(104);
                putShared("restart_hs", new Object());
                LocalAddressStore.getInstance().saveHostAddress("0.0.0.0");
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("IPScanTask", "no interface " + result);
                }
            }
        } else {
            while (dealy < DELAY_COUNT && !cancelled) {
                String ip = WifiUtils.getWifiIpAddress();
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("IPScanTask", "ip address " + ip);
                }
                if (!TextUtils.isEmpty(ip) && !ip.equals("0.0.0.0")) {
                    result.success = true;
                    localIp = ip;
                    result.putExtra("local_ip", ip);
                    if (SdkCore.debugEnabled) {
                        Logger.logDebug("IPScanTask", "ip scan result " + result);
                    }
                    return;
                }
                try {
                    Thread.sleep(500);
                    dealy++;
                } catch (Exception e) {

                }
            }
            if (!cancelled) {
                result.setErrorCode(501);
            }

        }
        if (SdkCore.debugEnabled) {
            Logger.logDebug("IPScanTask", "ip scan " + result);
        }
    }

    @Override
    public String getTaskName() {
        return "IPScanTask";
    }

}
