/*
 * Startup entry point. init loads the saved device id and brings up SdkCore, TransferManager and
 * VolumeManager. It then ensures a user is bound, queues BootTask, and picks the connection
 * tracker. checkAndBindUser either registers the device with POST /v3/users when the account,
 * cookie or IM token is missing, or signs in to IM and pushes the profile. In both cases it makes
 * sure a stored profile exists. UserSyncTask copies device and user identity into SdkCore statics,
 * and also into the local device record when an SdkCore instance exists.
 */
package app.boot;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import app.connection.ClientDispatcher;
import app.connection.ConnectionListener2;
import app.connection.DeviceHolder;
import device.identity.DeviceIdentifier;
import device.identity.NetworkUtil;
import app.event.job.AppHelper;
import app.im.sync.ImManager;
import app.login.LoginCallback;
import app.login.LoginRequest;
import app.prefs.DownloadPrefs;
import app.transfer.DeviceInfo;
import app.transfer.SdkCore;
import app.transfer.model.TransferManager;
import app.usb.VolumeManager;
import user.account.UserAccount;
import user.account.UserInfo;
import user.account.UserProfile;
import user.account.UserSession;

import com.zenbezo.minishare.application.DmApplication;
import com.zenbezo.minishare.manager.thread.ThreadPoolManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Bootstrap {
    /**
     * Assigned 0 in the static block below; BootTask and ConnectCallback only read it into locals.
     */
    public static final int MODE_DEFAULT;

    static {
        MODE_DEFAULT = 0;
    }

    public static void init(Context context) {
        String str;
        DownloadPrefs downloadPrefs;

        // The id is read under the AppContext class monitor; it is null when nothing was ever
        // saved.
        synchronized (AppContext.class) {
            downloadPrefs = DownloadPrefs.getInstance();
            str = "dm_device_id";
            AppContext.deviceId = downloadPrefs.prefs.getString(str, null);
        }
        SdkCore.init(context);
        TransferManager.init(context);
        VolumeManager.getInstance();
        // Stored on SdkCore for later use; BootTask separately runs its own UserSyncTask once.
        SdkCore.readyCallback = new UserSyncTask(null);
        checkAndBindUser(false);
        // BootTask goes to the thread pool, so its network request is not made inside init.
        ThreadPoolManager.INSTANCE.execute2(BootTask.INSTANCE);
        TransferManager.init(context);
        VolumeManager.getInstance();
        ConnectionListener2 connectionListener = TransferManager.stateListener;
        android.content.Context context2 = SdkCore.appContext;
        // Both branches assign a non-null listener, so ClientDispatcher.tracker is set after init.
        // A fresh ConnectionListener2 is used when TransferManager has none.
        if (connectionListener == null) {
            ClientDispatcher.tracker = new ConnectionListener2();
        } else {
            ClientDispatcher.tracker = connectionListener;
        }
    }

    public static void checkAndBindUser(boolean z) {
        String str = "profile";
        UserAccount account;
        UserProfile userProfile = null;
        String str3;
        UserSession session = UserSession.getInstance();
        account = session.getAccount();
        String info = "checkAndSaveLocalInfo = " + account;
        // Any one missing piece triggers registration. For example, a valid account with an empty
        // IM token still posts to /v3/users.
        if (account == null || TextUtils.isEmpty(account.userId) || TextUtils.isEmpty(account.cookie) || TextUtils.isEmpty(ImManager.getInstance().getImToken())) {
            DmApplication context = AppContext.app;
            // The login request carries type 6, the device id as code, and a SyncFlagCallback
            // holding z.
            LoginCallback loginCallback = new LoginCallback(new LoginRequest(true, 6, str3 = DeviceIdentifier.getDeviceId(context), new SyncFlagCallback(z)));
            JSONObject jSONObject = new JSONObject();
            // If a put throws, the remaining fields are skipped, but the partly filled object is
            // still posted.
            try {
                jSONObject.put("type", 6);
                jSONObject.put("code", str3);
                jSONObject.put("imei", NetworkUtil.getImei());
                jSONObject.put("mac", NetworkUtil.getMac());
                jSONObject.put("dif", DeviceIdentifier.buildDeviceInfo(true, context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            "binduser, json:".concat(String.valueOf(jSONObject));
            AppHelper.postRequest(AppHelper.buildUrl("/v3/users"), jSONObject, loginCallback);
        } else {
            ImManager.getInstance().init();
            ImManager.getInstance().signIn();
            // The profile is pushed only while the is_sync_profile_with_server flag is false or
            // absent.
            if (!UserSession.getInstance().preferences.getBoolean("is_sync_profile_with_server", false)) {
                AppHelper.updateProfile(UserSession.getInstance().getProfile().toFullJson());
            }
        }
        SharedPreferences sharedPrefs = session.preferences;
        // The profile JSON is read from the session preferences under "profile". Malformed JSON is
        // printed and leaves userProfile null.
        String jsonString = sharedPrefs.getString(str, null);
        if (jsonString != null) {
            try {
                userProfile = new UserProfile(new JSONObject(jsonString));
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
        }
        boolean hasProfile = false;
        if (userProfile != null) {
            hasProfile = true;
        }
        // With no stored or parseable profile, the session profile takes the device model as its
        // display name and is saved.
        if (!hasProfile) {
            userProfile = session.getProfile();
            userProfile.displayName = Build.MODEL;
            session.saveProfile(userProfile);
        }
    }

    public static class UserSyncTask implements Runnable {
        /**
         * The argument is ignored; the task keeps no state and reads everything fresh in run.
         */
        public UserSyncTask(SyncFlagCallback loginlistener) {
        }

        @Override
        public void run() {
            SdkCore.sessionId = NetworkUtil.getImei();
            if (SdkCore.sessionId != null) {
                // The regex removes all whitespace, so "35 12 34" becomes "351234".
                SdkCore.sessionId = SdkCore.sessionId.replaceAll("\\s*", "");
            }
            SdkCore sdkCore = SdkCore.instance;
            String str = SdkCore.sessionId;
            // The local device record is touched only when an SdkCore instance exists; otherwise
            // only the static fields change.
            if (sdkCore != null) {
                DeviceInfo deviceInfo = DeviceHolder.localDevice.profile;
                if (!TextUtils.isEmpty(str)) {
                    deviceInfo.imei = str;
                }
            }
            SdkCore.setDebug(false);
            UserInfo userInfo = UserSession.getInstance().getUserInfo();
            SdkCore.deviceInfo = userInfo;
            SdkCore sdkCore2 = SdkCore.instance;
            if (sdkCore2 != null) {
                // The user info replaces the whole local profile, including the imei just set
                // above.
                DeviceHolder.localDevice.profile = userInfo;
                sdkCore2.engine.wlanService.setLocalDevice(userInfo);
            }
            String str3 = UserSession.getAvatarPath();
            SdkCore.pendingToken = str3;
            SdkCore sdkCore3 = SdkCore.instance;
            // The fingerprint is initialized only when there is both an instance and an avatar
            // path.
            if (sdkCore3 != null && str3 != null) {
                sdkCore3.engine.initFingerprint(str3);
            }
            UserInfo userInfo2 = UserSession.getInstance().getUserInfo();
            String profileLog = "getUserProfile" + userInfo2;
            // The device id goes into SdkCore.displayName and is then copied into the local
            // profile's mac field.
            SdkCore.displayName = DeviceIdentifier.getDeviceId(AppContext.app);
            SdkCore sdkCore4 = SdkCore.instance;
            if (sdkCore4 != null) {
                String str4 = SdkCore.displayName;
                DeviceHolder.localDevice.profile.mac = str4;
            }
            UserAccount account = UserSession.getInstance().getAccount();
            StringBuilder sb = new StringBuilder();
            sb.append("local user:");
            sb.append(account);
            // With no account, groupName and peerId keep their previous values.
            if (account != null) {
                SdkCore.groupName = account.userId;
                SdkCore sdkCore5 = SdkCore.instance;
                if (sdkCore5 != null) {
                    String str5 = SdkCore.groupName;
                    DeviceHolder.localDevice.peerId = str5;
                }
            }
            String avatarPath = UserSession.getAvatarPath();
        }
    }
}
