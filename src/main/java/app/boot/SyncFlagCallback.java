/*
 * Login listener that carries the boolean passed to checkAndBindUser as enabled.
 */
package app.boot;

import app.login.LoginRequest;

public class SyncFlagCallback implements LoginRequest.LoginListener {

    public final boolean enabled;

    public SyncFlagCallback(boolean enabled) {
        this.enabled = enabled;
    }
}
