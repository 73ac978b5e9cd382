/*
 * Keeps app settings in one private SharedPreferences file through a single enum instance: the
 * language type and a link password with its on/off flag. The password is stored encrypted as
 * Base64 through `CipherHelper` and decrypted on read.
 */
package com.zenbezo.minishare.manager.setting;

import android.content.SharedPreferences;

import device.identity.CipherHelper;
import app.boot.AppContext;

public enum SettingManager {
    INSTANCE;

    /**
     * Mode 0 is `MODE_PRIVATE`. The file is opened when the enum initializes, so `AppContext.app`
     * must already be set.
     */
    public SharedPreferences preferences = AppContext.app.getSharedPreferences("DmSettingPref", 0);

    public String getLanguageType() {
        return this.preferences.getString("pref_key_language_type", "");
    }

    /**
     * Returns an empty string while the flag is off, even if a password is stored.
     */
    public String getLinkPassword() {
        if (!INSTANCE.isLinkPasswordEnabled()) {
            return "";
        }
        return getDecryptedLinkPassword();
    }

    public boolean isLinkPasswordEnabled() {
        return this.preferences.getBoolean("pref_key_setting_link_use_pasword", false);
    }

    public boolean isNetworkNameEnabled() {
        return this.preferences.getBoolean("pref_key_setting_name_network", false);
    }

    public String getDecryptedLinkPassword() {
        String result = this.preferences.getString("pref_key_setting_link_password", "");
        // An empty stored value is returned as it is, without decrypting.
        if (result.length() > 0) {
            return CipherHelper.decryptBase64(result);
        }
        return result;
    }

    /**
     * Saving a password also turns the flag on; both writes use `apply()`, which persists
     * asynchronously.
     */
    public void setLinkPassword(String password) {
        setLinkPasswordEnabled(true);
        String enc = CipherHelper.encryptToBase64(password);
        this.preferences.edit().putString("pref_key_setting_link_password", enc).apply();
    }

    public void setLinkPasswordEnabled(boolean pass) {
        this.preferences.edit().putBoolean("pref_key_setting_link_use_pasword", pass).apply();
    }
}
