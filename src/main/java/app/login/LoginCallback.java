/*
 * Handles the reply to a login or bind request. On success it builds a new account from uid,
 * cookie and xp, carries over the session's stored credentials, saves it and hands the user id to
 * SdkCore as its group name; then it applies any returned profile, gives an empty display name the
 * device model, and starts IM sign-in. Errors are only logged.
 */
package app.login;

import android.os.Build;
import android.text.TextUtils;

import app.boot.SyncFlagCallback;
import app.connection.DmConnectionManager;
import app.event.job.AppHelper;
import app.friend.FriendManager;
import app.im.sync.ImManager;
import app.net.ResponseCallback;
import app.transfer.SdkCore;
import app.crash.Logger;

import app.net.HttpError;
import device.identity.NetworkUtil;

import java.util.Objects;

import org.json.JSONObject;

import user.account.UserAccount;
import user.account.UserSession;

public class LoginCallback extends ResponseCallback {
    public final LoginRequest request;

    public LoginCallback(LoginRequest r) {
        request = r;
    }

    @Override
    public void onError(HttpError err, Exception exc, int code) {
        Objects.requireNonNull((SyncFlagCallback) request.callback);
        Logger.log("pcm", "login error");
    }

    @Override
    public void onSuccess(Object obj, int headerCode) {
        // A null body returns early, so no account is saved and IM is not started.
        if (obj == null)
            return;
        JSONObject jobj = (JSONObject) obj;
        String s = "onBindSuccess:" + jobj;
        UserAccount account = new UserAccount();
        account.userId = jobj.optString("uid");
        account.cookie = jobj.optString("cookie");
        account.xp = jobj.optString("xp");
        jobj.optInt("n");
        account.type = 6;
        account.imei = NetworkUtil.getImei();

        // Only uid, cookie and xp come from the response; username, password, imei and token carry
        // over from the account already in the session. With none (the first bind) the imei is
        // this device's, as the bind request sent it and as the saved account keeps it.
        UserAccount ua = UserSession.getInstance().getAccount();
        if (ua != null) {
            account.username = ua.username;
            account.password = ua.password;
            account.imei = ua.imei;
            account.token = ua.token;
        }
        UserSession session = UserSession.getInstance();
        session.account = account;
        session.preferencesEditor.putString("user", account.toString()).apply();
        SdkCore.groupName = account.userId; //设置groupName到 SDK
        SdkCore core = SdkCore.instance;
        // The static group name is set even when no SdkCore instance exists yet; a live instance's
        // engine is updated at once.
        if (core != null) {
            DmConnectionManager engine = core.engine;
            engine.setGroupName(SdkCore.groupName);
        }

        if (jobj.has("p")) {
            JSONObject pobj = jobj.optJSONObject("p");
            String s1 = "LoginTask hasProfile:" + pobj;
            // A "p" key whose value is not an object yields null, leaving the stored profile
            // unchanged.
            if (pobj != null) {
                request.profile.readFromJson(pobj);
                UserSession.getInstance().saveProfile(request.profile);
            }
            // The profile is marked synced only when a display name is present after the merge.
            if (!TextUtils.isEmpty(request.profile.displayName)) {
                UserSession.getInstance().markProfileSynced();
            }
        }

        // Covers both a reply without "p" and a profile without a name: an empty displayName
        // becomes Build.MODEL, is saved locally and passed to AppHelper.updateProfile as full
        // JSON.
        if (request.profile != null && TextUtils.isEmpty(request.profile.displayName)) {
            request.profile.displayName = Build.MODEL;
            UserSession.getInstance().saveProfile(request.profile);
            AppHelper.updateProfile(request.profile.toFullJson());
        }

        SyncFlagCallback listener = (SyncFlagCallback) request.callback;
        Objects.requireNonNull(listener);
        Logger.log("pcm", "login success");
        ImManager.getInstance().init();

        // signIn follows init on the same ImManager; friends sync only when the listener's enabled
        // flag is set.
        ImManager.getInstance().signIn();
        if (listener.enabled) {
            FriendManager.getInstance().syncFriends(true);
        }
    }
}
