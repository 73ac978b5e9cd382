/*
 * Lazily creates one shared store over the default SharedPreferences of AppState.context, which
 * must be set before the first getInstance call; the synchronized getter and a single shared
 * editor serve all callers.
 */
package app.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.context.AppState;

/**
 * SharedPreferences-backed persistent store.
 */
public class SettingsStore {
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public static SettingsStore instance;

    public SettingsStore() {
        preferences = PreferenceManager.getDefaultSharedPreferences(AppState.context);
        editor = preferences.edit();
    }

    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }
}
