/*
 * Keeps the local user's account, profile and avatar in a lazily created singleton backed by the
 * "localUser" SharedPreferences. The account is cached after its first parse, while the profile is
 * reparsed on every getProfile call; saving a profile or avatar pushes the result into SdkCore.
 */
package user.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import app.boot.AppContext;
import app.storage.StorageManager2;
import app.transfer.SdkCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession {
    public static UserSession instance;
    public SharedPreferences preferences;
    public Bitmap avatarBitmap;
    public boolean avatarDirty = false;
    public long lastAvatarLoadTime = 0;
    public UserAccount account = null;
    public SharedPreferences.Editor preferencesEditor;

    /**
     * AppContext.app must be set before the first call, since the preferences are opened from it;
     * the one editor created here serves all later writes.
     */
    public static synchronized UserSession getInstance() {
        if (instance == null) {
            UserSession session = new UserSession();
            instance = session;
            Context context = AppContext.app;
            synchronized (session) {
                session.preferences = context.getSharedPreferences("localUser", 4);
                session.preferencesEditor = session.preferences.edit();
            }
        }
        return instance;
    }


    public static String getAvatarPath() {
        File filesDir = AppContext.app.getFilesDir();
        // Builds a data/data path when getFilesDir returns null; if the internal file does not
        // exist, the cache-directory path is returned even if nothing is there.
        File file = new File(((filesDir != null) ? (filesDir.getAbsolutePath() + File.separator + "avatar.jpg") : ("data/data/" + AppContext.app.getPackageName() + "/files/avatar.jpg")));
        return file.exists() ? file.getAbsolutePath() : (StorageManager2.getInstance().getCacheDir() + File.separator + "avatar.jpg");
    }



    public void saveAvatar(Bitmap bitmap) {
        FileOutputStream fileOutputStream = null;
        try {
            if (bitmap != null) {
                // Mode 0 writes a private internal file, the same one getAvatar reads, as JPEG at
                // quality 75.
                fileOutputStream = AppContext.app.openFileOutput("avatar.jpg", 0);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
                fileOutputStream.flush();
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
        }
        // Runs even when bitmap is null or the write failed: the avatar is marked dirty so the
        // next getAvatar rereads disk, and the path goes to SdkCore.
        this.avatarDirty = true;
        String avatarPath = getAvatarPath();
        SdkCore.pendingToken = avatarPath;
        SdkCore sdkCore = SdkCore.instance;
        if (sdkCore != null && avatarPath != null)
            sdkCore.engine.initFingerprint(avatarPath);
        getAvatarPath();
    }

    public UserAccount getAccount() {
        JSONObject json;
        UserAccount cachedAccount = this.account;
        if (cachedAccount != null)
            return cachedAccount;
        // A missing key, empty string or malformed JSON returns null and leaves the cache empty,
        // so the next call parses again.
        String str = this.preferences.getString("user", (String) null);
        if (str == null)
            return null;
        UserAccount parsedAccount = null;
        if (str.length() > 0) {
            try {
                json = new JSONObject(str);
                parsedAccount = new UserAccount(json);
                this.account = parsedAccount;
            } catch (JSONException e) {
                e.getMessage();
            }
        }
        return parsedAccount;
    }

    public Bitmap getAvatar() {
        if (!this.avatarDirty && this.avatarBitmap != null)
            return this.avatarBitmap;
        // Reload from disk when marked dirty or at most every 5 seconds
        if (this.avatarDirty || System.currentTimeMillis() - this.lastAvatarLoadTime >= 5000L) {
            // Example: with no bitmap and the last load at 1000 ms, a call at 3000 ms skips this
            // block and returns null. A missing file keeps the previous bitmap; a failed decode
            // sets it to null.
            this.lastAvatarLoadTime = System.currentTimeMillis();
            File file = AppContext.app.getFileStreamPath("avatar.jpg");
            if (file.exists())
                this.avatarBitmap = BitmapFactory.decodeFile(AppContext.app.getFileStreamPath("avatar.jpg").getAbsolutePath());
            this.avatarDirty = false;
        }
        return this.avatarBitmap;
    }

    public UserProfile getProfile() {
        UserProfile userProfile = null;
        String str = this.preferences.getString("profile", (String) null);
        if (!TextUtils.isEmpty(str)) {
            try {
                userProfile = new UserProfile(new JSONObject(str));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (userProfile == null) {
            userProfile = new UserProfile(Build.MODEL);
            // apply updates the in-memory preferences at once, so the getProfile call nested
            // inside saveProfile finds this default instead of recursing again.
            saveProfile(userProfile);
        } else {
            if (TextUtils.isEmpty(userProfile.deviceName))
                userProfile.deviceName = Build.MODEL;
            if (TextUtils.isEmpty(userProfile.displayName))
                userProfile.displayName = Build.MODEL;
        }
        return userProfile;
    }

    public String getUsername() {
        UserAccount acc = getAccount();
        // Returns the account's userId, not its username, or an empty string when no account is
        // stored.
        return acc != null ? acc.userId : "";
    }

    public UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo(getProfile());

        UserAccount userAccount = getAccount();
        if (userAccount != null) {
            userInfo.userId = userAccount.userId;
            userInfo.type = String.valueOf(userAccount.type);
        }

        return userInfo;
    }

    public synchronized boolean saveProfile(UserProfile userProfile) {
        String profileJson = null;
        if (userProfile != null)
            profileJson = userProfile.toString();
        this.preferencesEditor.putString("profile", profileJson).apply();

        // Rebuilds UserInfo from the saved profile and publishes it to SdkCore and, when an
        // instance exists, to engine.wlanService; the result is always true.
        UserInfo userInfo = getUserInfo();
        SdkCore.deviceInfo = userInfo;
        if (SdkCore.instance != null)
            SdkCore.instance.engine.wlanService.setLocalDevice(userInfo);
        return true;
    }

    public void markProfileSynced() {
        this.preferencesEditor.putBoolean("is_sync_profile_with_server", true).apply();
    }
}
