/*
 * Carries a login's listener, optional custom token and the session profile read at construction,
 * which LoginCallback later updates and saves.
 */
package app.login;

import user.account.UserProfile;
import user.account.UserSession;

public class LoginRequest  {
    public interface LoginListener {
    }

    public LoginListener callback;
    public UserProfile profile;
    public String token;

    public LoginRequest(boolean refreshProfile, int profileFlag, String customToken, LoginListener callback) {
        this.callback = callback;
        token = customToken;
        profile = UserSession.getInstance().getProfile();
    }
}
