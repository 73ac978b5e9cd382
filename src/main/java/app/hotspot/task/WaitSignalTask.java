/*
 * Waits up to 15 seconds for a peer's answer about a DmWlanUser, sleeping on lock until stop() or
 * onSignal() wakes it. After the wait, timeoutMs doubles as the outcome. A positive value means a
 * timeout (code 4). A value of -1 means a negative answer arrived (code 3, with the user shared as
 * wlan_user). Zero reports success, and a prior stop() yields code 0.
 */
package app.hotspot.task;

import app.connection.SignalLock;
import app.util.Logger;

import com.brivanix.sdk.api.DmWlanUser;

public class WaitSignalTask extends WifiTask implements SignalLock.Listener {
    public int timeoutMs = 1000 * 15;
    public Object lock = new Object();
    public DmWlanUser user;
    public boolean signalled;

    public WaitSignalTask(DmWlanUser user) {
        super();
        this.user = user;
    }

    @Override
    public String getTaskName() {
        return "WaitSignalTask";
    }

    @Override
    public void stop() {
        synchronized (this.lock) {
            this.signalled = true;
            this.lock.notify();
        }
    }

    public void onSignal(DmWlanUser user, boolean signalled) {
        Logger.logDebug("WaitSignalTask", "resp signal " + signalled);
        // Only a negative answer for the same user is acted on. A positive answer returns without
        // waking run(), which then runs into the timeout.
        if (signalled || !user.equals(this.user)) {
            return;
        }
        synchronized (this.lock) {
            this.user = user;
            if (timeoutMs != 0) {
                // a negative timeout makes run() report the peer's answer
                timeoutMs = -1;
                lock.notify();
            }
        }
    }

    @Override
    public void run() {
        synchronized (this.lock) {
            // When stop() has already run or timeoutMs is not positive, there is no wait.
            if (!this.signalled && this.timeoutMs > 0) {
                try {
                    this.lock.wait(this.timeoutMs);
                } catch (Exception e) {
                }
            }
        }
        if (signalled) {
            this.result.setErrorCode(0);
        } else if (timeoutMs > 0) {
            this.result.setErrorCode(4);
        } else if (timeoutMs == 0) {
            this.result.success = true;
        } else {
            result.setErrorCode(3);
            putShared("wlan_user", user);
        }
    }
}
